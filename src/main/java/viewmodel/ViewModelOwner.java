/*
 * Holds a MainActivityViewModel so that a BluetoothTransportManager can reach it as its Owner; the
 * field is fixed at construction.
 */
package viewmodel;

import app.firmware2.MainActivityViewModel;
import app.reader.BluetoothTransportManager;

/**
 * The owner of a stand-alone Bluetooth upload: the view model whose state shows the upload's
 * progress and faults.
 */
public final class ViewModelOwner implements BluetoothTransportManager.Owner {
    public final MainActivityViewModel viewModel;

    public ViewModelOwner(MainActivityViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
