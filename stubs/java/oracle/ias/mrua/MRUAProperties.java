/*
 * Stand-in for the upgrade framework's run settings, read from a properties file whose keys are the
 * names below (the labels that the plug-in prints). getCmdEnv() gives the command environment over
 * the same settings.
 */
package oracle.ias.mrua;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.ias.upgrade.Environment;

public class MRUAProperties extends Properties {

    private final Environment m_cmdEnv = new Environment(this);

    public MRUAProperties(String settingsFile) throws IOException {
        try (InputStream in = new FileInputStream(settingsFile)) {
            load(in);
        }
    }

    public Environment getCmdEnv() {
        return m_cmdEnv;
    }

    public void putTargetMrc(String mrcName) {
        setProperty("TargetMRC", mrcName);
    }

    public String getOdiTargetUserName() {
        return m_cmdEnv.getOdiTargetUserName();
    }

    public String getTargetType() {
        return m_cmdEnv.getTargetType();
    }

    public String getTargetUserName() {
        return m_cmdEnv.getTargetUserName();
    }

    public String getOracleHome() {
        return m_cmdEnv.getOracleHome();
    }

    public String getSYSPassword() {
        return getProperty("SYSPassword");
    }

    public String getTypeOfUpgrade() {
        return getProperty("TypeOfUpgrade");
    }

    public String getDBConnectString() {
        return getProperty("DBConnectString");
    }

    public String getHostPortSid() {
        return getProperty("HostPortSid");
    }

    public String getOracleSid() {
        return getProperty("OracleSid");
    }

    public String getRepcaOracleHome() {
        return getProperty("RepcaOracleHome");
    }

    public String getOIDAdministrator() {
        return getProperty("OIDAdministrator");
    }

    public String getOIDHost() {
        return getProperty("OIDHost");
    }

    public String getOIDSSLPort() {
        return getProperty("OIDSSLPort");
    }

    public String getDBGlobalName() {
        return getProperty("DBGlobalName");
    }

    public String getSYSUserName() {
        return getProperty("SYSUserName");
    }

    public String getDBConnectAlias() {
        return getProperty("DBConnectAlias");
    }

    public String getTempDir() {
        return getProperty("TmpDir");
    }

    public String getDBVersion() {
        return getProperty("DBVersion");
    }

    public String getVersioningPackage() {
        return getProperty("VersioningPackage");
    }

    public String getMainLogPath() {
        return getProperty("MainLogPath");
    }

    public String getOutLogPath() {
        return getProperty("OutLogPath");
    }

    public String getMRCDir() {
        return getProperty("MRCDir");
    }

    public String getMrcVersion() {
        return getProperty("MRCVersion");
    }

    public String getSourceMrc() {
        return getProperty("SourceMRC");
    }

    public String getTargetMrc() {
        return getProperty("TargetMRC");
    }

    public String getErrorMode() {
        return getProperty("ErrorMode");
    }

    public String getCheckMode() {
        return getProperty("CheckMode");
    }

    public String getUpgradeMode() {
        return getProperty("UpgradeMode");
    }

    public String getXmlFileName() {
        return getProperty("XMLFileName");
    }

    public String getDatabaseProductName() {
        return getProperty("DatabaseProductName");
    }

    public String getDatabaseProductVersion() {
        return getProperty("DatabaseProductVersion");
    }

    public String getDriverName() {
        return getProperty("DriverName");
    }

    public String getDriverVersion() {
        return getProperty("DriverVersion");
    }

    public String getSourceType() {
        return getProperty("SourceType");
    }

    public String getSourceConnectString() {
        return getProperty("SourceConnectString");
    }

    public String getSourceUserName() {
        return getProperty("SourceUserName");
    }

    public String getSourceDatabaseProductName() {
        return getProperty("SourceDatabaseProductName");
    }

    public String getSourceDatabaseProductVersion() {
        return getProperty("SourceDatabaseProductVersion");
    }

    public String getSourceDriverName() {
        return getProperty("SourceDriverName");
    }

    public String getSourceDriverVersion() {
        return getProperty("SourceDriverVersion");
    }

    public String getSourceCharacterSet() {
        return getProperty("SourceCharacterSet");
    }

    public String getTargetConnectString() {
        return getProperty("TargetConnectString");
    }

    public String getTargetDatabaseProductName() {
        return getProperty("TargetDatabaseProductName");
    }

    public String getTargetDatabaseProductVersion() {
        return getProperty("TargetDatabaseProductVersion");
    }

    public String getTargetDriverName() {
        return getProperty("TargetDriverName");
    }

    public String getTargetDriverVersion() {
        return getProperty("TargetDriverVersion");
    }

    public String getTargetCharacterSet() {
        return getProperty("TargetCharacterSet");
    }
}
