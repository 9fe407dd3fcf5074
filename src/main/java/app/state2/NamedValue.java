/*
 * State value pairing a name string with a value string.
 */
package app.state2;

public final class NamedValue extends AppState { public final String name; public final String value; public NamedValue(String name, String value) { this.name = name; this.value = value; } }
