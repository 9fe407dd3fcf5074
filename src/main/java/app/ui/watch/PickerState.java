package app.ui.watch;

/**
 * Result of a file pick handed back to a suspended caller: a Uri, or none.
 */
public abstract class PickerState {
}
