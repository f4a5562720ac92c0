/*
 * Stand-in for the upgrade framework's host.
 */
package oracle.ias.mrua;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MRUA {

    /**
     * Opens a JDBC connection to a database of the given type ("PostgreSQL", ...), at the URL
     * jdbc:<type in lower case>:<connect string>.
     */
    public static Connection testCustomerDatabaseConnection(String type, String user, String password,
            String connectString, boolean autoCommit) throws SQLException {
        Connection connection = DriverManager.getConnection("jdbc:" + type.toLowerCase() + ":" + connectString,
                user, password);
        connection.setAutoCommit(autoCommit);
        return connection;
    }
}
