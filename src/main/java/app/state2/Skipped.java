/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Skipped extends AppState { public static final Skipped INSTANCE = new Skipped(); }
