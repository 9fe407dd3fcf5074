/*
 * Declares a final class that adds nothing to its superclass.
 */
package app.ext;

public final class ExtensionBase extends a2.l_2 {
}
