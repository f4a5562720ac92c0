/*
 * Stand-in for the repository SDK's setup utility: the supervisor check against the master
 * repository's user table (SNP_USER, this stand-in's own: USER_NAME, PASS, IS_SUPERVISOR).
 */
package oracle.odi.setup.restricted;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RepositorySetupUtil {

    /** @return true when the master holds that user, with that password, as a supervisor; never throws */
    public static boolean checkUserIsSupervisorOnPreviousRepository(Connection master, String user, char[] password) {
        try (PreparedStatement stmt = master.prepareStatement(
                "SELECT 1 FROM SNP_USER WHERE USER_NAME = ? AND PASS = ? AND IS_SUPERVISOR = '1'")) {
            stmt.setString(1, user);
            stmt.setString(2, new String(password));
            try (ResultSet rset = stmt.executeQuery()) {
                return rset.next();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
