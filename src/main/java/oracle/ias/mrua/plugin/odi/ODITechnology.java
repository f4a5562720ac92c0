/*
 * Pairs a TechnologyName from the ODI setup library with a JDBC driver and URL, set once by the
 * constructor and then only read back.
 */
package oracle.ias.mrua.plugin.odi;

import oracle.odi.setup.TechnologyName;

public class ODITechnology {

    private TechnologyName technologyName;

    private String jdbcDriver;

    private String jdbcUrl;

    /**
     * Stores the arguments as given, with no null checks.
     */
    public ODITechnology(TechnologyName technologyName, String jdbcDriver, String jdbcUrl) {
        this.technologyName = technologyName;
        this.jdbcDriver = jdbcDriver;
        this.jdbcUrl = jdbcUrl;
    }

    public TechnologyName getTechnologyName() {
        return technologyName;
    }

    public String getJdbcDriver() {
        return jdbcDriver;
    }

    public String getJdbcUrl() {
        return jdbcUrl;
    }
}
