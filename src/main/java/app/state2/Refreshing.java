/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Refreshing extends AppState { public static final Refreshing INSTANCE = new Refreshing(); }
