/*
 * Data-free state, exposed as one shared INSTANCE for comparison and reuse.
 */
package app.state2;

public final class Done extends AppState { public static final Done INSTANCE = new Done(); }
