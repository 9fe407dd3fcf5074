/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Cancelling extends AppState { public static final Cancelling INSTANCE = new Cancelling(); }
