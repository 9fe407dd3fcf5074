/*
 * Callback whose only work is to pass the device's completion on to the view model's readiness
 * check; it keeps a reference to the view model and no other state.
 */
package app.signal;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.Device;

/**
 * Sent to the connected device from the disconnect confirmation: once the device has
 * restored its settings, the view model checks again whether it can disconnect.
 */
public final class ReaderSignal implements Device.Callback
{
    public final MainActivityViewModel viewModel;

    public ReaderSignal(final MainActivityViewModel viewModel)
    {
        this.viewModel = viewModel;
    }

    public void complete()
    {
        this.viewModel.checkDeviceReady();
    }
}
