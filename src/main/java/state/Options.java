package state;

import app.state2.AppState;

/**
 * The device's options are to be shown. A single shared instance, because this state carries no data.
 */
public final class Options extends AppState { public static final Options INSTANCE = new Options(); }
