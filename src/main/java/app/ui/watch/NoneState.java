/*
 * Data-free PickerState subtype shared through a single INSTANCE, in contrast to the Uri-carrying
 * state.
 */
package app.ui.watch;

public final class NoneState extends PickerState {
    public static final NoneState INSTANCE = new NoneState();
}
