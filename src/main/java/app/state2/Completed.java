/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Completed extends AppState { public static final Completed INSTANCE = new Completed(); }
