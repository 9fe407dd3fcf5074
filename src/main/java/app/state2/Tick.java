/*
 * State carrying the milliseconds remaining in a countdown, created on each ExpiryTimer tick.
 */
package app.state2;

public final class Tick extends AppState { public final long millisRemaining; public Tick(long millisRemaining) { this.millisRemaining = millisRemaining; } }
