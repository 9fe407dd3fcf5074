/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Loading extends AppState { public static final Loading INSTANCE = new Loading(); }
