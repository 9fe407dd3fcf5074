/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Reset extends AppState { public static final Reset INSTANCE = new Reset(); }
