/*
 * Stand-in for the repository SDK's logger: a java.util.logging.Logger under the same name.
 */
package oracle.odi.internal.util;

import java.util.logging.Logger;

public class OdiLogger {

    private final Logger m_javaLogger;

    private OdiLogger(Logger javaLogger) {
        m_javaLogger = javaLogger;
    }

    public static OdiLogger getLogger(String name) {
        return new OdiLogger(Logger.getLogger(name));
    }

    public Logger getJavaLogger() {
        return m_javaLogger;
    }
}
