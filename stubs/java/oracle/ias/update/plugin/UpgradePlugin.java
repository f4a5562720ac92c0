/*
 * Stand-in for the base class of the update framework's plug-ins: the schema settings of the plan
 * step, connections as the schema user and as the DBA, the progress, and the plug-in's logger.
 */
package oracle.ias.update.plugin;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLHandler;
import oracle.ias.mrua.MRUA;
import oracle.ias.update.plan.PlanStep;

public abstract class UpgradePlugin {

    public enum PluginStatus { SUCCESS, FAILURE, ALREADY_UPGRADED }

    protected Logger m_logger = ODLHandler.newLogger(Level.INFO);

    private final PlanStep m_planStep;

    public UpgradePlugin(PlanStep planStep) {
        m_planStep = planStep;
    }

    public String getDatabaseType(String schemaTag) {
        return m_planStep.getSchemaSetting(schemaTag, "databaseType");
    }

    public String getSchemaConnectionString(String schemaTag) {
        return m_planStep.getSchemaSetting(schemaTag, "connectString");
    }

    public String getSchemaName(String schemaTag) {
        return m_planStep.getSchemaSetting(schemaTag, "schemaName");
    }

    public String getSchemaPassword(String schemaTag) {
        return m_planStep.getSchemaSetting(schemaTag, "schemaPassword");
    }

    public String getNewVersion(String schemaTag) {
        return m_planStep.getSchemaSetting(schemaTag, "newVersion");
    }

    public Connection getSchemaConnection(String schemaTag) throws SQLException {
        return MRUA.testCustomerDatabaseConnection(getDatabaseType(schemaTag), getSchemaName(schemaTag),
                getSchemaPassword(schemaTag), getSchemaConnectionString(schemaTag), true);
    }

    public Connection getDBAConnection(String schemaTag) throws SQLException {
        return MRUA.testCustomerDatabaseConnection(getDatabaseType(schemaTag),
                m_planStep.getSchemaSetting(schemaTag, "dbaUser"), m_planStep.getSchemaSetting(schemaTag, "dbaPassword"),
                getSchemaConnectionString(schemaTag), true);
    }

    public void setProgressPercent(int percent) {
        System.out.println("Progress: " + percent + "%");
    }

    public abstract PluginStatus examine();

    public abstract PluginStatus upgrade();
}
