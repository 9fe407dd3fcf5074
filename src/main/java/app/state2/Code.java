/*
 * State value carrying one int code, set once at construction.
 */
package app.state2;

public final class Code extends AppState { public final int code; public Code(int code) { this.code = code; } }
