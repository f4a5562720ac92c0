/*
 * Stand-in for the repository SDK's description of a work repository, as its master holds it.
 */
package oracle.odi.domain.topology;

public class OdiWorkRepositoryInfo {

    /** A design work repository holds projects and knowledge modules; a runtime one only runs them. */
    public enum WorkRepType { DESIGN, RUNTIME }

    private final String m_name;

    private final WorkRepType m_type;

    public OdiWorkRepositoryInfo(String name, WorkRepType type) {
        m_name = name;
        m_type = type;
    }

    public String getName() {
        return m_name;
    }

    public WorkRepType getType() {
        return m_type;
    }
}
