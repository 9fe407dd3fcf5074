/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Failed extends AppState { public static final Failed INSTANCE = new Failed(); }
