/*
 * State holding two text labels and an enabled flag; note the constructor takes the flag last.
 */
package app.state2;

public final class Labels extends AppState { public final boolean enabled; public final String first; public final String second; public Labels(String first, String second, boolean enabled) { this.enabled = enabled; this.first = first; this.second = second; } }
