/*
 * Stand-in for the repository SDK's upgrade callback: told when the master and each work repository
 * start and finish their upgrade, and with what status.
 */
package oracle.odi.setup;

import java.util.List;

public interface IRepositoryUpgradeCallback {

    enum UpgradeStatus {
        UPGRADED_SUCCESFULLY, ALREADY_UPTODATE, CANNOT_CONNECT, INVALID_STATE,
        /** any other failure, such as an SQL error while the version is changed */
        UPGRADE_FAILED
    }

    void masterRepositoryUpgradeStarted();

    void masterRepositoryUpgradeFinished(UpgradeStatus status, Throwable throwable);

    /** @param workRepositoryNames the names of the work repositories that the master holds */
    void foundWorkrepositoryToProcess(List workRepositoryNames);

    void workRepositoryUpgradeStarted(String workRepName);

    void workRepositoryUpgradeFinished(String workRepName, UpgradeStatus status, Throwable throwable);
}
