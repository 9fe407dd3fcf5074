/*
 * State value carrying one int retry count, set once at construction.
 */
package app.state2;

public final class Retries extends AppState { public final int count; public Retries(int count) { this.count = count; } }
