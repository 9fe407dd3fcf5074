/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Closed extends AppState { public static final Closed INSTANCE = new Closed(); }
