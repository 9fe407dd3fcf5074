package app.state2;

/**
 * Base of every UI state the main screen's view model publishes through its uiState.
 */
public abstract class AppState {
}
