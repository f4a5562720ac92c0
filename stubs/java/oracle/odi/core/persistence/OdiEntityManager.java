/*
 * Stand-in for the repository SDK's entity manager: the finders of work repository descriptions (in
 * the master) and of knowledge modules (in the work repository: SNP_KM and SNP_PROJECT, this stand-in's own).
 */
package oracle.odi.core.persistence;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;
import oracle.odi.domain.topology.finder.IOdiWorkRepositoryInfoFinder;

public class OdiEntityManager {

    private final Connection m_master;

    private final Connection m_work;

    public OdiEntityManager(Connection master, Connection work) {
        m_master = master;
        m_work = work;
    }

    /** @return the finder of that entity class: IOdiWorkRepositoryInfoFinder or IOdiKMFinder */
    public Object getFinder(Class<?> entityClass) {
        if (entityClass == OdiWorkRepositoryInfo.class) {
            return (IOdiWorkRepositoryInfoFinder) this::findWorkRepositoryInfo;
        }
        if (entityClass == OdiKM.class) {
            return (IOdiKMFinder) this::findKMs;
        }
        throw new IllegalArgumentException("no finder for " + entityClass.getName());
    }

    /** @return the work repository of that name in SNP_REM_REP (REP_TYPE R: runtime), or null */
    private OdiWorkRepositoryInfo findWorkRepositoryInfo(String name) {
        try (PreparedStatement stmt = m_master.prepareStatement("SELECT REP_TYPE FROM SNP_REM_REP WHERE REP_NAME = ?")) {
            stmt.setString(1, name);
            try (ResultSet rset = stmt.executeQuery()) {
                if (!rset.next()) {
                    return null;
                }
                return new OdiWorkRepositoryInfo("R".equals(rset.getString(1))
                        ? OdiWorkRepositoryInfo.WorkRepType.RUNTIME : OdiWorkRepositoryInfo.WorkRepType.DESIGN);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** @return the knowledge modules of exactly that name: global ones and those of every project */
    private Collection<OdiKM> findKMs(String name) {
        List<OdiKM> kms = new ArrayList<OdiKM>();
        try (PreparedStatement stmt = m_work.prepareStatement("SELECT K.I_KM, P.PROJECT_NAME FROM SNP_KM K"
                + " LEFT JOIN SNP_PROJECT P ON P.I_PROJECT = K.I_PROJECT WHERE K.KM_NAME = ? ORDER BY K.I_KM")) {
            stmt.setString(1, name);
            try (ResultSet rset = stmt.executeQuery()) {
                while (rset.next()) {
                    BigDecimal id = rset.getBigDecimal(1);
                    String projectName = rset.getString(2);
                    kms.add(new OdiKM(id, name, projectName == null ? null : new OdiProject(projectName)));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return kms;
    }
}
