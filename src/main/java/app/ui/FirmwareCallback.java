/*
 * A callback that requests a firmware file source and receives the chosen file.
 */
package app.ui;

import java.io.File;

public interface FirmwareCallback {
    void onRequest();

    void onFileSelected(File file);
}
