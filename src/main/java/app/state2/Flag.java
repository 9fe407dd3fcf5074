/*
 * State value carrying one boolean flag, set once at construction.
 */
package app.state2;

public final class Flag extends AppState { public final boolean value; public Flag(boolean value) { this.value = value; } }
