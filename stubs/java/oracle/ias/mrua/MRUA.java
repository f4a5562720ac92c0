/*
 * Stand-in for the upgrade framework's host. main(settingsFile) does what the host does around the
 * plug-in: it builds the run's settings, creates the plug-in, prints the pages that it shows before the
 * upgrade (or why one could not be read), sets the progress total, runs the precheck, then the upgrade
 * when the precheck gave 0, and prints both statuses and the text that the plug-in handed over.
 */
package oracle.ias.mrua;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

import oracle.ias.mrua.plugin.odi.ODIPlugin;
import oracle.ias.upgrade.Environment;

public class MRUA {

    /**
     * Opens a JDBC connection to a database of the given type ("PostgreSQL", ...), at the URL
     * jdbc:<type in lower case>:<connect string>.
     */
    public static Connection testCustomerDatabaseConnection(String type, String user, String password,
            String connectString, boolean autoCommit) throws SQLException {
        Connection connection = DriverManager.getConnection("jdbc:" + type.toLowerCase() + ":" + connectString,
                user, password);
        connection.setAutoCommit(autoCommit);
        return connection;
    }

    public static void main(String[] args) throws Exception {
        MRUAProperties settings = new MRUAProperties(args[0]);
        Environment env = settings.getCmdEnv();
        ODIPlugin plugin = new ODIPlugin("ODI", "ODI repositories", "ODI", "INFO", settings);

        Connection master = env.getOdiTargetDBConnection();
        System.out.println("isSupervisorUserValid: " + ODIPlugin.isSupervisorUserValid(master,
                env.getOdiSupervisorUserName(), env.getOdiSupervisorPassword().toCharArray()));
        List<String> workRepositories = List.of();
        try {
            workRepositories = ODIPlugin.getWorkRepositoryInfo(master, env.getOdiTargetUserName());
        } catch (RuntimeException e) {
            // The page shows what could not be read; the precheck gives the verdict.
            System.out.println("getWorkRepositoryInfo: " + e);
        }
        for (String summary : workRepositories) {
            System.out.println(summary);
        }
        env.getUpgradeProgress().setTotalCount(ODIPlugin.getNumberOfExtraSteps(workRepositories.size(), settings));

        int precheck = plugin.doPrecheck(settings);
        System.out.println("doPrecheck: " + precheck);
        if (precheck == 0) {
            System.out.println("doUpgrade: " + plugin.doUpgrade(settings));
        }
        System.out.print(env.getPostUpgradeText());
    }
}
