package oracle.ias.mrua.plugin.odi;

/**
 * Fields are set only by the constructors and have no setters, so an instance never changes after
 * construction.
 */
public class ODIConnection {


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
        this.is11g = is11g;
        this.is11gUpgraded = is11gUpgraded;
        this.repVersion = repVersion;
    }

    /**
     * Constructs an instance of this class.
     *
     *
     * @param repVersion the version number of the odi repository
     */
    public ODIConnection(String repVersion) {
        // This form leaves is11g and is11gUpgraded false, so both getters report false.
        this.repVersion = repVersion;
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
