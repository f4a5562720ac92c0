/*
 * Stand-in for the schema version registry: the table SCHEMA_VERSION_REGISTRY, reached through a DBA
 * connection, one row per MRC namespace and component id, with the component's version and status
 * (LOADED, UPGRADING, UPGRADED, VALID).
 */
package oracle.ias.version;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.ias.mrua.MRUA;

public class SchemaVersion {

    private static final String REGISTRY_TABLE = "SCHEMA_VERSION_REGISTRY";

    private final Connection m_connection;

    private String m_mrcNamespace;

    private String m_mrNamespace;

    private String m_mrType;

    public SchemaVersion(String user, String password, String connectString, String type) throws SQLException {
        this(MRUA.testCustomerDatabaseConnection(type, user, password, connectString, true));
    }

    public SchemaVersion(Connection dbaConnection) {
        m_connection = dbaConnection;
    }

    /** @throws SQLException when no row of the registry names that owner */
    public String getMrcNameForSchema(String owner) throws SQLException {
        try (PreparedStatement stmt = m_connection.prepareStatement(
                "SELECT MRC_NAME FROM " + REGISTRY_TABLE + " WHERE OWNER = ?")) {
            stmt.setString(1, owner);
            try (ResultSet rset = stmt.executeQuery()) {
                if (!rset.next()) {
                    throw new SQLException("no registry entry for the schema " + owner);
                }
                return rset.getString(1);
            }
        }
    }

    public void setMRCNamespace(String mrcNamespace) {
        m_mrcNamespace = mrcNamespace;
    }

    public String getMRCNamespace() {
        return m_mrcNamespace;
    }

    public void setMRNamespace(String mrNamespace, String mrType) {
        m_mrNamespace = mrNamespace;
        m_mrType = mrType;
    }

    public String getMRNamespace() {
        return m_mrNamespace;
    }

    public String getMRType() {
        return m_mrType;
    }

    public String getRegistryTableName() {
        return REGISTRY_TABLE;
    }

    public boolean registryTableExists() {
        try (Statement stmt = m_connection.createStatement()) {
            stmt.executeQuery("SELECT 1 FROM " + REGISTRY_TABLE + " WHERE 1 = 0").close();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public void createRegistryTable() throws SQLException {
        try (Statement stmt = m_connection.createStatement()) {
            stmt.executeUpdate("CREATE TABLE " + REGISTRY_TABLE + " (COMP_ID VARCHAR(100), COMP_NAME VARCHAR(255),"
                    + " MRC_NAME VARCHAR(255), MR_NAME VARCHAR(255), MR_TYPE VARCHAR(100), OWNER VARCHAR(255),"
                    + " VERSION VARCHAR(30), STATUS VARCHAR(20), UPGRADED CHAR(1) DEFAULT 'N',"
                    + " PRIMARY KEY (MRC_NAME, COMP_ID))");
        }
    }

    public void grantRegistryAccess(String user) throws SQLException {
        try (Statement stmt = m_connection.createStatement()) {
            stmt.executeUpdate("GRANT SELECT ON " + REGISTRY_TABLE + " TO \"" + user.replace("\"", "\"\"") + "\"");
        }
    }

    public boolean hasRegistryEntry(String compId) throws SQLException {
        return readEntry("COMP_ID", compId) != null;
    }

    public String getVersionFromRegistry(String compId) throws SQLException {
        return readEntry("VERSION", compId);
    }

    public String getStatusFromRegistry(String compId) throws SQLException {
        return readEntry("STATUS", compId);
    }

    public void createRegistryEntry(String compId, String compName, String mrcName, String mrName, String mrType,
            String owner, String version, String status) throws SQLException {
        try (PreparedStatement stmt = m_connection.prepareStatement("INSERT INTO " + REGISTRY_TABLE
                + " (COMP_ID, COMP_NAME, MRC_NAME, MR_NAME, MR_TYPE, OWNER, VERSION, STATUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            String[] values = { compId, compName, mrcName, mrName, mrType, owner, version, status };
            for (int i = 0; i < values.length; i++) {
                stmt.setString(i + 1, values[i]);
            }
            stmt.executeUpdate();
        }
    }

    public void setComponentUpgrading(String compId, String user) throws SQLException {
        updateEntry(compId, "STATUS = 'UPGRADING', OWNER = ?", user);
    }

    public void setComponentUpgraded(String compId, String version) throws SQLException {
        updateEntry(compId, "STATUS = 'UPGRADED', UPGRADED = 'Y', VERSION = ?", version);
    }

    public void setComponentValid(String compId) throws SQLException {
        updateEntry(compId, "STATUS = 'VALID'");
    }

    /** @return the column of this namespace's entry for the component, or null when there is none */
    private String readEntry(String column, String compId) throws SQLException {
        try (PreparedStatement stmt = m_connection.prepareStatement(
                "SELECT " + column + " FROM " + REGISTRY_TABLE + " WHERE MRC_NAME = ? AND COMP_ID = ?")) {
            stmt.setString(1, m_mrcNamespace);
            stmt.setString(2, compId);
            try (ResultSet rset = stmt.executeQuery()) {
                return rset.next() ? rset.getString(1) : null;
            }
        }
    }

    private void updateEntry(String compId, String assignments, String... values) throws SQLException {
        try (PreparedStatement stmt = m_connection.prepareStatement(
                "UPDATE " + REGISTRY_TABLE + " SET " + assignments + " WHERE MRC_NAME = ? AND COMP_ID = ?")) {
            int index = 1;
            for (String value : values) {
                stmt.setString(index++, value);
            }
            stmt.setString(index++, m_mrcNamespace);
            stmt.setString(index, compId);
            stmt.executeUpdate();
        }
    }
}
