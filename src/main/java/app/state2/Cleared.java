/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Cleared extends AppState { public static final Cleared INSTANCE = new Cleared(); }
