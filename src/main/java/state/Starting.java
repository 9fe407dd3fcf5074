package state;

import app.state2.AppState;

/**
 * A device command is being started; a countdown follows. A single shared instance, because this state carries no data.
 */
public final class Starting extends AppState { public static final Starting INSTANCE = new Starting(); }
