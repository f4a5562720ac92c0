/*
 * Stand-in for one step of the update framework's upgrade plan: per-schema settings, read from a
 * properties file as <schema tag>.<name> (ODI.databaseType, ODI.connectString, ODI.schemaName,
 * ODI.schemaPassword, ODI.newVersion, ODI.dbaUser, ODI.dbaPassword).
 */
package oracle.ias.update.plan;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PlanStep {

    private final Properties m_settings = new Properties();

    public PlanStep(String settingsFile) throws IOException {
        try (InputStream in = new FileInputStream(settingsFile)) {
            m_settings.load(in);
        }
    }

    public String getSchemaSetting(String schemaTag, String name) {
        return m_settings.getProperty(schemaTag + "." + name);
    }
}
