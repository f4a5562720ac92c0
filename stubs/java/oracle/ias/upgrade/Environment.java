/*
 * Stand-in for the upgrade framework's command environment, over the run's settings (MRUAProperties):
 * target and supervisor credentials, the options, the connection to the master repository, the
 * progress bar and the text that the host prints after the upgrade.
 */
package oracle.ias.upgrade;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.ias.mrua.MRUA;

public class Environment {

    private final Properties m_settings;

    private final UpgradeProgress m_upgradeProgress = new UpgradeProgress();

    private final StringBuffer m_postUpgradeText = new StringBuffer();

    private Connection m_odiTargetConnection;

    public Environment(Properties settings) {
        m_settings = settings;
    }

    public String getTargetType() {
        return m_settings.getProperty("TargetType");
    }

    public String getTargetUserName() {
        return m_settings.getProperty("TargetUserName");
    }

    public String getOdiTargetUserName() {
        return m_settings.getProperty("ODITargetUserName");
    }

    public String getOdiTargetPassword() {
        return m_settings.getProperty("ODITargetPassword");
    }

    public String getOdiSupervisorUserName() {
        return m_settings.getProperty("ODISupervisorUserName");
    }

    public String getOdiSupervisorPassword() {
        return m_settings.getProperty("ODISupervisorPassword");
    }

    public String getOdiUserName() {
        return m_settings.getProperty("ODIUserName");
    }

    public String getOracleHome() {
        return m_settings.getProperty("OracleHome");
    }

    public boolean isOdiKmOption() {
        return Boolean.parseBoolean(m_settings.getProperty("ODIKMOption"));
    }

    public boolean isOdiTopologyoption() {
        return Boolean.parseBoolean(m_settings.getProperty("ODITopologyOption"));
    }

    public boolean isPatchMode() {
        return Boolean.parseBoolean(m_settings.getProperty("PatchMode"));
    }

    public boolean isGUIMode() {
        return Boolean.parseBoolean(m_settings.getProperty("GUIMode"));
    }

    /** The master repository, as the ODI target user; opened once for the run. */
    public Connection getOdiTargetDBConnection() throws SQLException {
        if (m_odiTargetConnection == null || m_odiTargetConnection.isClosed()) {
            m_odiTargetConnection = MRUA.testCustomerDatabaseConnection(getTargetType(), getOdiTargetUserName(),
                    getOdiTargetPassword(), m_settings.getProperty("TargetConnectString"), true);
        }
        return m_odiTargetConnection;
    }

    public UpgradeProgress getUpgradeProgress() {
        return m_upgradeProgress;
    }

    public void appendPostUpgradeText(StringBuffer text) {
        m_postUpgradeText.append(text);
    }

    /** What the plug-ins handed over, for the host to print after the upgrade. */
    public String getPostUpgradeText() {
        return m_postUpgradeText.toString();
    }
}
