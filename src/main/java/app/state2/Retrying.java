/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Retrying extends AppState { public static final Retrying INSTANCE = new Retrying(); }
