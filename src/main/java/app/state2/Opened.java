/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Opened extends AppState { public static final Opened INSTANCE = new Opened(); }
