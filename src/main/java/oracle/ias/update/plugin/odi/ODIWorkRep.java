/*
 * Carries a work repository's name, schema, JDBC driver and connect string, set only by the
 * constructor.
 */
package oracle.ias.update.plugin.odi;

public class ODIWorkRep {

    private String workRepName;

    private String schemaName;

    private String driver;

    private String connectString;

    public String getWorkRepName() {
        return workRepName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getDriver() {
        return driver;
    }

    public String getConnectString() {
        return connectString;
    }

    /**
     * The connect string comes before the driver in the arguments, the reverse of the field order;
     * swapping them goes unnoticed because both are Strings.
     */
    public ODIWorkRep(String workRepName, String schemaName, String connectString, String driver) {
        this.workRepName = workRepName;
        this.schemaName = schemaName;
        this.connectString = connectString;
        this.driver = driver;
    }
}
