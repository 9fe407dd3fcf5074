/*
 * A callback that requests a restore file source and receives the chosen file.
 */
package app.ui;

import java.io.File;

public interface RestoreCallback {
    void onRequest();

    void onFileSelected(File file);
}
