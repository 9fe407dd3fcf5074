/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Restarting extends AppState { public static final Restarting INSTANCE = new Restarting(); }
