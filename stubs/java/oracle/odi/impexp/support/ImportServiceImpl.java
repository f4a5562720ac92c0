/*
 * Stand-in for the repository SDK's import service. importReplaceProcedure really replaces a knowledge
 * module's stored text (SNP_KM.KM_TXT) in the instance's transaction. reimportTopologyReferenceData is a
 * plain stand-in: the reference data it reloads ships only with the product, so it checks the current
 * authentication and logs who ran it.
 */
package oracle.odi.impexp.support;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.impexp.IImportService;
import oracle.odi.internal.util.OdiLogger;

public class ImportServiceImpl implements IImportService {

    private static final Logger LOGGER = OdiLogger.getLogger("oracle.odi.impexp").getJavaLogger();

    private final OdiInstance m_odiInstance;

    public ImportServiceImpl(OdiInstance odiInstance) {
        m_odiInstance = odiInstance;
    }

    /** @param keepIds the module keeps its row here whatever this says, so it is ignored */
    @Override
    public void importReplaceProcedure(OdiKM km, String file, boolean keepIds) throws IOException, SQLException {
        String text = Files.readString(Path.of(file), StandardCharsets.UTF_8);
        try (PreparedStatement stmt = m_odiInstance.getTransactionManager().prepareStatement(
                "UPDATE SNP_KM SET KM_TXT = ? WHERE I_KM = ?")) {
            stmt.setString(1, text);
            stmt.setBigDecimal(2, km.getInternalId());
            stmt.executeUpdate();
        }
    }

    @Override
    public void reimportTopologyReferenceData() {
        Authentication authentication = m_odiInstance.getSecurityManager().getCurrentThreadAuthentication();
        if (authentication == null) {
            throw new SecurityException("the topology reimport needs a current authentication");
        }
        LOGGER.log(Level.INFO, "TOPOLOGY_REFERENCE_DATA_REIMPORTED", authentication.getUserName());
    }
}
