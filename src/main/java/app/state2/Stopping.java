/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Stopping extends AppState { public static final Stopping INSTANCE = new Stopping(); }
