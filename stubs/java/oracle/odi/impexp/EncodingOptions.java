/*
 * Stand-in for the repository SDK's export encodings; this stand-in writes UTF-8 alone.
 */
package oracle.odi.impexp;

public class EncodingOptions {
}
