/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Waiting extends AppState { public static final Waiting INSTANCE = new Waiting(); }
