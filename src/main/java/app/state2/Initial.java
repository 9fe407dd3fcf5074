/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Initial extends AppState { public static final Initial INSTANCE = new Initial(); }
