/*
 * Stand-in for the repository SDK's description of a work repository, as its master holds it.
 */
package oracle.odi.domain.topology;

public class OdiWorkRepositoryInfo {

    /** A design work repository holds projects and knowledge modules; a runtime one only runs them. */
    public enum WorkRepType { DESIGN, RUNTIME }

    private final WorkRepType m_type;

    public OdiWorkRepositoryInfo(WorkRepType type) {
        m_type = type;
    }

    public WorkRepType getType() {
        return m_type;
    }
}
