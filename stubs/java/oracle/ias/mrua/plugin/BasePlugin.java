/*
 * Stand-in for the base class of the upgrade framework's plug-ins: it holds the run's settings and the
 * plug-in's logger, and the host calls doPrecheck and then doUpgrade.
 */
package oracle.ias.mrua.plugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLHandler;
import oracle.ias.mrua.MRUAProperties;

public abstract class BasePlugin {

    protected Logger m_logger;

    protected MRUAProperties m_env;

    private final String m_pluginType;

    /**
     * @param logLevel a java.util.logging level name, such as INFO
     */
    public BasePlugin(String pluginName, String displayName, String pluginType, String logLevel,
            MRUAProperties env) {
        m_pluginType = pluginType;
        m_env = env;
        m_logger = ODLHandler.newLogger(Level.parse(logLevel));
    }

    public String getPluginType() {
        return m_pluginType;
    }

    /** @return 0 when the upgrade can go on, 1 when already upgraded, 13 on failure */
    public abstract int doPrecheck(MRUAProperties env);

    /** @return 0 on success, 1 when already upgraded, 13 on failure */
    public abstract int doUpgrade(MRUAProperties env);
}
