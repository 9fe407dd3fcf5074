/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Idle extends AppState { public static final Idle INSTANCE = new Idle(); }
