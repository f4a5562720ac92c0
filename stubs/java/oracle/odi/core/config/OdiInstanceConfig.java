/*
 * Stand-in for the repository SDK's instance settings: a master repository and, optionally, one of its
 * work repositories.
 */
package oracle.odi.core.config;

public class OdiInstanceConfig {

    private final MasterRepositoryDbInfo m_masterRepositoryDbInfo;

    private final WorkRepositoryDbInfo m_workRepositoryDbInfo;

    /** @param workRepositoryDbInfo null for an instance on the master repository alone */
    public OdiInstanceConfig(MasterRepositoryDbInfo masterRepositoryDbInfo, WorkRepositoryDbInfo workRepositoryDbInfo) {
        m_masterRepositoryDbInfo = masterRepositoryDbInfo;
        m_workRepositoryDbInfo = workRepositoryDbInfo;
    }

    public MasterRepositoryDbInfo getMasterRepositoryDbInfo() {
        return m_masterRepositoryDbInfo;
    }

    public WorkRepositoryDbInfo getWorkRepositoryDbInfo() {
        return m_workRepositoryDbInfo;
    }
}
