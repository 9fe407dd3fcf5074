/*
 * Runs on the ResultHandler to finish an upload. It clears the shared handler slot, so later
 * results are no longer posted to this handler. It then sets the owner's MainActivityViewModel
 * uiState to an ErrorInfo holding the fault message, or to Cleared when the fault is null, which
 * means success.
 */
package app.reader;

import app.firmware2.MainActivityViewModel;
import org.valleria.Transport;
import app.state2.Cleared;
import app.state2.ErrorInfo;
import viewmodel.ViewModelOwner;

import java.util.UUID;

public final class ConnectionFaultTask implements Runnable {
    public final BluetoothTransportManager.ResultHandler handler;
    public final Transport.Fault fault;

    public ConnectionFaultTask(BluetoothTransportManager.ResultHandler resultHandler, Transport.Fault fault) {
        this.handler = resultHandler;
        this.fault = fault;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BluetoothTransportManager.ResultHandler resultHandler = this.handler;
        Transport.Fault fault = this.fault;
        int what = BluetoothTransportManager.ResultHandler.WHAT_RESULT;
        resultHandler.getClass();
        BluetoothTransportManager.InstanceHolder.INSTANCE.handler = null;
        // The owner must be a ViewModelOwner whose viewModel is a MainActivityViewModel; any other
        // type throws ClassCastException.
        MainActivityViewModel viewModel = (MainActivityViewModel) ((ViewModelOwner) resultHandler.owner).viewModel;
        UUID serviceUuid = MainActivityViewModel.serviceUuid;
        // String.valueOf turns a null message into the text "null".
        viewModel.uiState.setValue(fault != null ? new ErrorInfo(String.valueOf(fault.getMessage()), null) : Cleared.INSTANCE);
    }
}
