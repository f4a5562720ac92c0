/*
 * Stand-in for the repository SDK's project of a design work repository.
 */
package oracle.odi.domain.project;

public class OdiProject {

    private final String m_name;

    public OdiProject(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
