/*
 * Stand-in for the repository SDK's registry helper: the MRC name of a repository schema that the
 * schema version registry does not know yet.
 */
package oracle.odi.setup.support;

public class SchemaVersionUtil {

    /** @return the same name for the same schema name */
    public static String generateUniqueOdiMrcName(String schemaName) {
        return "ODI_" + schemaName.toUpperCase();
    }
}
