/*
 * Stand-in for the repository SDK's security manager: it authenticates the master repository's
 * supervisors and keeps the current thread's authentication.
 */
package oracle.odi.core.security;

import java.sql.Connection;

import oracle.odi.setup.restricted.RepositorySetupUtil;

public class OdiSecurityManager {

    private final Connection m_master;

    private final ThreadLocal<Authentication> m_currentThreadAuthentication = new ThreadLocal<Authentication>();

    public OdiSecurityManager(Connection master) {
        m_master = master;
    }

    /** @throws SecurityException when the master holds no supervisor with these credentials */
    public Authentication createAuthentication(String user, char[] password) {
        if (!RepositorySetupUtil.checkUserIsSupervisorOnPreviousRepository(m_master, user, password)) {
            throw new SecurityException("invalid credentials for " + user);
        }
        return new Authentication(user);
    }

    public void setCurrentThreadAuthentication(Authentication authentication) {
        m_currentThreadAuthentication.set(authentication);
    }

    public void clearCurrentThreadAuthentication() {
        m_currentThreadAuthentication.remove();
    }

    /** @return the current thread's authentication, or null when there is none or it is closed */
    public Authentication getCurrentThreadAuthentication() {
        Authentication authentication = m_currentThreadAuthentication.get();
        return authentication == null || authentication.isClosed() ? null : authentication;
    }
}
