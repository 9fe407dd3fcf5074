/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Finished extends AppState { public static final Finished INSTANCE = new Finished(); }
