package upload;

import org.altalio.command.NfcCommandException;

/**
 * Reports the course of an NFC upload to the screen that started it.
 */
public interface UploadListener {
    /** The reader came into the field and began the exchange. */
    void onStart();

    /** Share of the data the device confirmed, 0 to 100. */
    void onProgress(int progress);

    /** The device confirmed all data. */
    void onComplete();

    /** The step of the given type failed; the upload is over. */
    void onError(NfcCommandException.CommandType commandType);
}
