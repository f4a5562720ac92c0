/*
 * Stand-in for one step of the update framework's upgrade plan: per-schema settings, read from a
 * properties file as <schema tag>.<name> (ODI.databaseType, ODI.connectString, ODI.schemaName,
 * ODI.schemaPassword, ODI.newVersion, ODI.dbaUser, ODI.dbaPassword).
 * main(settingsFile) does the host's part: it creates the plug-in, runs examine, then upgrade when
 * examine gave SUCCESS, and prints both statuses.
 */
package oracle.ias.update.plan;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.ias.update.plugin.UpgradePlugin.PluginStatus;
import oracle.ias.update.plugin.odi.ODIPlugin;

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

    public static void main(String[] args) throws Exception {
        ODIPlugin plugin = new ODIPlugin(new PlanStep(args[0]));
        PluginStatus examined = plugin.examine();
        System.out.println("examine: " + examined);
        if (examined == PluginStatus.SUCCESS) {
            System.out.println("upgrade: " + plugin.upgrade());
        }
    }
}
