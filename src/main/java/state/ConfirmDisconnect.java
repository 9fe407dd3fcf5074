package state;

import app.state2.AppState;

/**
 * The device has unsaved changes: the user is asked before it is disconnected. A single shared instance, because this state carries no data.
 */
public final class ConfirmDisconnect extends AppState { public static final ConfirmDisconnect INSTANCE = new ConfirmDisconnect(); }
