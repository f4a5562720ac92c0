/*
 * Stand-in for the upgrade framework's credential entry; the plug-in only declares a field of this type.
 */
package oracle.ias.upgrade;

public class UserNamePassword {
}
