/*
 * Stand-in for the repository SDK's upgrade service.
 */
package oracle.odi.setup;

public interface IRepositoryUpgradeService {

    /** Upgrades the master repository, then each of its work repositories, telling the callback. */
    void upgradeRepositories(JdbcProperties masterProperties, IRepositoryUpgradeCallback callback);
}
