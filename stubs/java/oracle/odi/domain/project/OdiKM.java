/*
 * Stand-in for the repository SDK's knowledge module: a row of the work repository's SNP_KM, global
 * (no project) or in a project.
 */
package oracle.odi.domain.project;

import java.math.BigDecimal;

public class OdiKM {

    private final BigDecimal m_internalId;

    private final String m_name;

    private final OdiProject m_project;

    public OdiKM(BigDecimal internalId, String name, OdiProject project) {
        m_internalId = internalId;
        m_name = name;
        m_project = project;
    }

    /** The key of the module's row in SNP_KM. */
    public BigDecimal getInternalId() {
        return m_internalId;
    }

    public String getName() {
        return m_name;
    }

    /** @return the module's project, or null for a global module */
    public OdiProject getProject() {
        return m_project;
    }

    @Override
    public String toString() {
        return m_name + (m_project == null ? " (global)" : " (project " + m_project.getName() + ")");
    }
}
