/*
 * Stand-in for the framework's message lookup: its own texts in oracle/ias/mrua/FrameworkStrings.properties
 * (stubs/resources), the plug-ins' texts in oracle/ias/mrua/PluginsStrings.properties (src/main/resources).
 * A missing key gives the key itself.
 */
package oracle.ias.mrua;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleManager {

    private static final String FRAMEWORK_STRINGS = "oracle.ias.mrua.FrameworkStrings";
    private static final String PLUGINS_STRINGS = "oracle.ias.mrua.PluginsStrings";

    public static String getFrameworkString(String key) {
        return lookUp(FRAMEWORK_STRINGS, key);
    }

    public static String getPluginsString(String key) {
        return lookUp(PLUGINS_STRINGS, key);
    }

    public static String getPluginsString(String key, Object[] arguments) {
        return MessageFormat.format(getPluginsString(key), arguments);
    }

    private static String lookUp(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
