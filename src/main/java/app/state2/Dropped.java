/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Dropped extends AppState { public static final Dropped INSTANCE = new Dropped(); }
