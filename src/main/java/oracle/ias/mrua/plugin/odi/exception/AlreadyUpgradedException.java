/*
 * Checked exception with no message or fields; callers must catch or declare it.
 */
package oracle.ias.mrua.plugin.odi.exception;

public class AlreadyUpgradedException extends Exception {

}
