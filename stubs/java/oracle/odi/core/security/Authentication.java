/*
 * Stand-in for the repository SDK's authentication: a user whose credentials the master accepted.
 */
package oracle.odi.core.security;

public class Authentication {

    private final String m_userName;

    private boolean m_closed;

    Authentication(String userName) {
        m_userName = userName;
    }

    public String getUserName() {
        return m_userName;
    }

    public boolean isClosed() {
        return m_closed;
    }

    public void close() {
        m_closed = true;
    }
}
