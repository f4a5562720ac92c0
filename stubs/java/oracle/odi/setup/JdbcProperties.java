/*
 * Stand-in for the repository SDK's JDBC settings of a master repository.
 */
package oracle.odi.setup;

/**
 * Holds the four JDBC settings passed to the constructor and returns each unchanged.
 */
public class JdbcProperties {

    private final String m_url;
    private final String m_driverClass;
    private final String m_user;
    private final char[] m_password;

    public JdbcProperties(String url, String driverClass, String user, char[] password) {
        m_url = url;
        m_driverClass = driverClass;
        m_user = user;
        m_password = password;
    }

    public String getUrl() {
        return m_url;
    }

    public String getDriverClass() {
        return m_driverClass;
    }

    public String getUser() {
        return m_user;
    }

    public char[] getPassword() {
        return m_password;
    }
}
