/*
 * Stand-in for the repository SDK's instance: JDBC connections to a master repository and, when one is
 * named, to one of its work repositories, with the security manager, the transactions and the finders
 * over them.
 */
package oracle.odi.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.persistence.OdiEntityManager;
import oracle.odi.core.security.OdiSecurityManager;
import oracle.odi.setup.JdbcProperties;

public class OdiInstance {

    private final Connection m_master;

    private final Connection m_work;

    private final OdiSecurityManager m_securityManager;

    private OdiInstance(Connection master, Connection work) {
        m_master = master;
        m_work = work;
        m_securityManager = new OdiSecurityManager(master);
    }

    /** @throws SQLException when a repository cannot be reached, or the master holds no work repository of that name */
    public static OdiInstance createInstance(OdiInstanceConfig config) throws SQLException {
        Connection master = connect(config.getMasterRepositoryDbInfo());
        if (config.getWorkRepositoryDbInfo() == null) {
            return new OdiInstance(master, null);
        }
        try {
            return new OdiInstance(master,
                    connectWorkRepository(master, config.getWorkRepositoryDbInfo().getWorkRepositoryName()));
        } catch (SQLException e) {
            master.close();
            throw e;
        }
    }

    /** Opens a JDBC connection through the named driver class. */
    public static Connection connect(JdbcProperties properties) throws SQLException {
        try {
            Class.forName(properties.getDriverClass().trim());
        } catch (ClassNotFoundException e) {
            throw new SQLException("JDBC driver not found: " + properties.getDriverClass(), e);
        }
        return DriverManager.getConnection(properties.getUrl(), properties.getUser(), new String(properties.getPassword()));
    }

    /**
     * Opens a work repository through the connection that its master holds for it: driver, user and
     * password in SNP_CONNECT, URL in SNP_MTXT.
     */
    public static Connection connectWorkRepository(Connection master, String workRepName) throws SQLException {
        try (PreparedStatement stmt = master.prepareStatement("SELECT C.JAVA_DRIVER, M.FULL_TXT, C.USER_NAME, C.PASS"
                + " FROM SNP_REM_REP R JOIN SNP_CONNECT C ON C.I_CONNECT = R.I_CONNECT"
                + " JOIN SNP_MTXT M ON M.I_TXT = C.I_TXT_JAVA_URL WHERE R.REP_NAME = ?")) {
            stmt.setString(1, workRepName);
            try (ResultSet rset = stmt.executeQuery()) {
                if (!rset.next()) {
                    throw new SQLException("the master repository holds no work repository " + workRepName);
                }
                return connect(new JdbcProperties(rset.getString(2), rset.getString(1), rset.getString(3),
                        rset.getString(4).toCharArray()));
            }
        }
    }

    public OdiSecurityManager getSecurityManager() {
        return m_securityManager;
    }

    /** The connection whose transactions this instance runs: the work repository's, else the master's. */
    public Connection getTransactionManager() {
        return m_work != null ? m_work : m_master;
    }

    public OdiEntityManager getTransactionalEntityManager() {
        return new OdiEntityManager(m_master, m_work);
    }

    public void close() throws SQLException {
        try {
            if (m_work != null) {
                m_work.close();
            }
        } finally {
            m_master.close();
        }
    }
}
