/*
 * State value carrying one int progress count, set once at construction.
 */
package app.state2;

public final class ProgressCount extends AppState { public final int count; public ProgressCount(int count) { this.count = count; } }
