/*
 * Stand-in for the repository SDK's work repository settings: the work repository is named, and
 * reached through the connection that its master holds for it.
 */
package oracle.odi.core.config;

public class WorkRepositoryDbInfo {

    private final String m_workRepositoryName;

    /** @param pooling connection pool options; this stand-in opens plain connections and ignores them */
    public WorkRepositoryDbInfo(String workRepositoryName, Object pooling) {
        m_workRepositoryName = workRepositoryName;
    }

    public String getWorkRepositoryName() {
        return m_workRepositoryName;
    }
}
