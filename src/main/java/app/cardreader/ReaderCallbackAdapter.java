package app.cardreader;

import app.mailrequest.Device;
import commands.SignalCommand;
import org.valleria.BluetoothFrame;
import signal.ReaderSignal;

/**
 * Bridges SignalCommand completion to a ReaderSignal. The stored listener is cast back to
 * ReaderSignal on each signal.
 */
public final class ReaderCallbackAdapter implements SignalCommand.SignalListener {
    public final Device.Callback listener;

    public ReaderCallbackAdapter(ReaderSignal listener){
        this.listener = listener;
    }

    @Override public final void onUpdate(BluetoothFrame task, int progress) {}
    @Override public final void onSignal() { ((ReaderSignal) this.listener).complete(); }
}
