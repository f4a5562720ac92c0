/*
 * Stand-in for the repository SDK's import service.
 */
package oracle.odi.impexp;

import java.io.IOException;
import java.sql.SQLException;

import oracle.odi.domain.project.OdiKM;

public interface IImportService {

    /** Replaces the module's stored text with the content of that file. */
    void importReplaceProcedure(OdiKM km, String file, boolean keepIds) throws IOException, SQLException;

    /** Reloads the topology's reference data into the master repository; needs a current authentication. */
    void reimportTopologyReferenceData();
}
