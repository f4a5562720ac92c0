/*
 * Stand-in for the repository SDK's export service: a knowledge module's stored text (SNP_KM.KM_TXT),
 * read in the instance's transaction, written as it is to a file.
 */
package oracle.odi.impexp.support;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.odi.core.OdiInstance;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.IExportService;

public class ExportServiceImpl implements IExportService {

    private final OdiInstance m_odiInstance;

    public ExportServiceImpl(OdiInstance odiInstance) {
        m_odiInstance = odiInstance;
    }

    /** @param recursive a knowledge module has no children here, so this is ignored */
    @Override
    public void exportToXml(OdiKM km, String directory, boolean overwrite, boolean recursive, EncodingOptions options)
            throws IOException, SQLException {
        String text;
        try (PreparedStatement stmt = m_odiInstance.getTransactionManager().prepareStatement(
                "SELECT KM_TXT FROM SNP_KM WHERE I_KM = ?")) {
            stmt.setBigDecimal(1, km.getInternalId());
            try (ResultSet rset = stmt.executeQuery()) {
                if (!rset.next()) {
                    throw new SQLException("no knowledge module " + km);
                }
                text = rset.getString(1);
            }
        }
        Path file = Files.createDirectories(Path.of(directory)).resolve("KM_" + km.getName() + ".xml");
        if (overwrite) {
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } else {
            Files.writeString(file, text, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        }
    }
}
