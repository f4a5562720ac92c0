package oracle.ias.update.plugin.odi;

/**
 * Each constructor fills a different set of fields, and there are no setters, so what an instance
 * reports depends on which constructor built it.
 */
public class ODIConnection {

    private String jdbcDriver;

    private String jdbcUrl;

    private String schemaName;

    private boolean is11g = false;

    private boolean is11gUpgraded = false;

    private String repVersion;
    
    /**
     * Constructs an instance of this class.
     * 
     * @param is11g
     *            is this connection to a 11g odiOracle.
     * @param is11gUpgraded
     *            if this connection is to 11g odiOracle, has it been upgraded
     * @param repVersion the version number of the odi repository
     */
    public ODIConnection(boolean is11g, boolean is11gUpgraded, String repVersion) {
        // This form leaves jdbcDriver, jdbcUrl and schemaName null, so their getters return null.
        this.is11g = is11g;
        this.is11gUpgraded = is11gUpgraded;
        this.repVersion = repVersion;
    }

    /**
     * Constructs an instance of this class.
     * 
     * @param jdbcDriver
     *            the jdbcDriver
     * @param jdbcUrl
     *            the jdbcUrl
     * @param schemaName
     *            the schema name
     * @param repVersion the version number of the odi repository
     */
    public ODIConnection(String jdbcDriver, String jdbcUrl, String schemaName, String repVersion) {
        // This form leaves is11g and is11gUpgraded false, so both getters report false whatever
        // the repository is.
        this.jdbcDriver = jdbcDriver;
        this.jdbcUrl = jdbcUrl;
        this.schemaName = schemaName;
        this.repVersion = repVersion;
    }

    /**
     * @return the jdbcDriver
     */
    public String getJdbcDriver() {
        return jdbcDriver;
    }

    /**
     * @return the jdbcUrl
     */
    public String getJdbcUrl() {
        return jdbcUrl;
    }

    /**
     * @return the schema name
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     * @return is this connection to an 11g odiOracle that needs to be upgraded
     */
    public boolean is11g() {
        return is11g;
    }

    /**
     * @return is this connection to an 11g odiOracle that has been upgraded
     */
    public boolean is11gUpgraded() {
        return is11gUpgraded;
    }

    public String getRepVersion() {
        return repVersion;
    }
}
