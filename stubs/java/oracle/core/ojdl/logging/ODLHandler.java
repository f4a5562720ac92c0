/*
 * Stand-in for the hosts' log format: prints each record to the standard output as its level, its
 * message key, its arguments and its throwable. The hosts print keys, not texts.
 */
package oracle.core.ojdl.logging;

import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ODLHandler extends Handler {

    /** A plug-in's own logger: at the given level, printed by this handler alone. */
    public static Logger newLogger(Level level) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new ODLHandler());
        logger.setLevel(level);
        return logger;
    }

    @Override
    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        StringBuilder line = new StringBuilder(record.getLevel().getName()).append(": ").append(record.getMessage());
        if (record.getParameters() != null) {
            line.append(' ').append(Arrays.toString(record.getParameters()));
        }
        if (record.getThrown() != null) {
            line.append(" (").append(record.getThrown()).append(')');
        }
        System.out.println(line);
    }

    @Override
    public void flush() {
        System.out.flush();
    }

    @Override
    public void close() {
    }
}
