/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Empty extends AppState { public static final Empty INSTANCE = new Empty(); }
