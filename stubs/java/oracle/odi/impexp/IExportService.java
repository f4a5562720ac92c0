/*
 * Stand-in for the repository SDK's export service.
 */
package oracle.odi.impexp;

import java.io.IOException;
import java.sql.SQLException;

import oracle.odi.domain.project.OdiKM;

public interface IExportService {

    /** Writes the module's stored text to directory/KM_<name>.xml, creating the directory. */
    void exportToXml(OdiKM km, String directory, boolean overwrite, boolean recursive, EncodingOptions options)
            throws IOException, SQLException;
}
