/*
 * State value carrying one int count, set once at construction.
 */
package app.state2;

public final class Count extends AppState { public final int count; public Count(int count) { this.count = count; } }
