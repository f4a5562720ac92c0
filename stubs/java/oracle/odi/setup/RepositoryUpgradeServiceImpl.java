/*
 * Stand-in for the repository SDK's upgrade service, on JDBC. A repository is upgraded by bringing the
 * version in its SNP_LOC_REP (master) or SNP_LOC_REPW (work repository) row to RepositoryVersions.CURRENT;
 * this stand-in carries no other schema change. The work repositories are reached through the
 * connections that the master holds for them.
 */
package oracle.odi.setup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import com.sunopsis.repository.manager.RepositoryVersions;

import oracle.odi.core.OdiInstance;
import oracle.odi.setup.IRepositoryUpgradeCallback.UpgradeStatus;

public class RepositoryUpgradeServiceImpl implements IRepositoryUpgradeService {

    @Override
    public void upgradeRepositories(JdbcProperties masterProperties, IRepositoryUpgradeCallback callback) {
        callback.masterRepositoryUpgradeStarted();
        Connection master;
        try {
            master = OdiInstance.connect(masterProperties);
        } catch (SQLException e) {
            callback.masterRepositoryUpgradeFinished(UpgradeStatus.CANNOT_CONNECT, e);
            return;
        }
        try (master) {
            UpgradeStatus masterStatus = upgrade(master, "SNP_LOC_REP", null, callback);
            if (masterStatus != UpgradeStatus.UPGRADED_SUCCESFULLY && masterStatus != UpgradeStatus.ALREADY_UPTODATE) {
                return;
            }
            List<String> workRepNames = new ArrayList<String>();
            try (Statement stmt = master.createStatement();
                    ResultSet rset = stmt.executeQuery("SELECT REP_NAME FROM SNP_REM_REP ORDER BY REP_NAME")) {
                while (rset.next()) {
                    workRepNames.add(rset.getString(1));
                }
            }
            callback.foundWorkrepositoryToProcess(workRepNames);
            for (String workRepName : workRepNames) {
                callback.workRepositoryUpgradeStarted(workRepName);
                Connection work;
                try {
                    work = OdiInstance.connectWorkRepository(master, workRepName);
                } catch (SQLException e) {
                    callback.workRepositoryUpgradeFinished(workRepName, UpgradeStatus.CANNOT_CONNECT, e);
                    continue;
                }
                try (work) {
                    upgrade(work, "SNP_LOC_REPW", workRepName, callback);
                }
            }
        } catch (SQLException e) {
            // the master has finished: the work repositories could not be listed, or a connection not closed
            throw new IllegalStateException("the work repositories could not be processed", e);
        }
    }

    /**
     * Upgrades one repository and tells the callback how it finished.
     *
     * @param workRepName the work repository's name, or null for the master repository
     */
    private static UpgradeStatus upgrade(Connection conn, String versionTable, String workRepName,
            IRepositoryUpgradeCallback callback) {
        UpgradeStatus status;
        Throwable throwable = null;
        try (Statement stmt = conn.createStatement();
                ResultSet rset = stmt.executeQuery("SELECT REP_VERSION FROM " + versionTable)) {
            if (!rset.next()) {
                status = UpgradeStatus.INVALID_STATE;
                throwable = new IllegalStateException(versionTable + " holds no repository version");
            } else if (RepositoryVersions.CURRENT.equals(rset.getString(1))) {
                status = UpgradeStatus.ALREADY_UPTODATE;
            } else {
                try (PreparedStatement update = conn.prepareStatement("UPDATE " + versionTable + " SET REP_VERSION = ?")) {
                    update.setString(1, RepositoryVersions.CURRENT);
                    update.executeUpdate();
                }
                status = UpgradeStatus.UPGRADED_SUCCESFULLY;
            }
        } catch (SQLException e) {
            status = UpgradeStatus.UPGRADE_FAILED;
            throwable = e;
        }
        if (workRepName == null) {
            callback.masterRepositoryUpgradeFinished(status, throwable);
        } else {
            callback.workRepositoryUpgradeFinished(workRepName, status, throwable);
        }
        return status;
    }
}
