/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Started extends AppState { public static final Started INSTANCE = new Started(); }
