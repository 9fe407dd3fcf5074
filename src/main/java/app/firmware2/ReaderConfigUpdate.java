/*
 * Binds firmware bytes to the view model so the NFC upload can start later from a frame callback.
 * UpdateFrame keeps an instance and calls complete only after the reader accepts its request.
 */
package app.firmware2;

/**
 * Handed to a device that needs NFC for its firmware: once the device has answered the request,
 * complete() starts the NFC upload of the firmware bytes.
 */
public final class ReaderConfigUpdate {
    public final MainActivityViewModel viewModel;

    public final byte[] data;

    public ReaderConfigUpdate(MainActivityViewModel viewModel, byte[] data) {
        this.viewModel = viewModel;
        this.data = data;
    }

    /**
     * Starts the upload with the default chunk size and the view model's upload listener.
     */
    public final void complete() {
        // The bytes are passed on as given, with no check here.
        MainActivityViewModel.startFirmwareUpgrade$default(this.viewModel, this.data, 0, 6);
    }
}
