/*
 * Stand-in for the repository SDK's JDBC settings of a master repository.
 */
package oracle.odi.core.config;

public class MasterRepositoryDbInfo {

    private final String m_jdbcUrl;
    private final String m_jdbcDriverClassName;
    private final String m_jdbcUserName;
    private final char[] m_jdbcPassword;

    /** @param pooling connection pool options; this stand-in opens plain connections and ignores them */
    public MasterRepositoryDbInfo(String jdbcUrl, String jdbcDriverClassName, String jdbcUserName, char[] jdbcPassword,
            Object pooling) {
        m_jdbcUrl = jdbcUrl;
        m_jdbcDriverClassName = jdbcDriverClassName;
        m_jdbcUserName = jdbcUserName;
        m_jdbcPassword = jdbcPassword;
    }

    public String getJdbcUrl() {
        return m_jdbcUrl;
    }

    public String getJdbcDriverClassName() {
        return m_jdbcDriverClassName;
    }

    public String getJdbcUserName() {
        return m_jdbcUserName;
    }

    public char[] getJdbcPassword() {
        return m_jdbcPassword;
    }
}
