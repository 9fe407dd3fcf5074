/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Paused extends AppState { public static final Paused INSTANCE = new Paused(); }
