/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Ready extends AppState { public static final Ready INSTANCE = new Ready(); }
