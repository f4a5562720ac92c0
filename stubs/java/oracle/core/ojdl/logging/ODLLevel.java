/*
 * Stand-in for the framework's log levels: the plug-ins log at these levels through java.util.logging.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

    public static final ODLLevel NOTIFICATION = new ODLLevel("NOTIFICATION", Level.INFO.intValue());
    public static final ODLLevel WARNING = new ODLLevel("WARNING", Level.WARNING.intValue());
    public static final ODLLevel ERROR = new ODLLevel("ERROR", Level.SEVERE.intValue());
    public static final ODLLevel INCIDENT_ERROR = new ODLLevel("INCIDENT_ERROR", Level.SEVERE.intValue() + 100);

    protected ODLLevel(String name, int value) {
        super(name, value);
    }
}
