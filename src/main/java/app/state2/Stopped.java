/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Stopped extends AppState { public static final Stopped INSTANCE = new Stopped(); }
