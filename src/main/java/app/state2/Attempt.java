/*
 * State value carrying one int attempt number, set once at construction.
 */
package app.state2;

public final class Attempt extends AppState { public final int number; public Attempt(int number) { this.number = number; } }
