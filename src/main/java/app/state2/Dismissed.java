/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Dismissed extends AppState { public static final Dismissed INSTANCE = new Dismissed(); }
