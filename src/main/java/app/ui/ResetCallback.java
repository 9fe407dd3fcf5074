/*
 * A callback that requests a reset file source and receives the chosen file.
 */
package app.ui;

import java.io.File;

public interface ResetCallback {
    void onRequest();

    void onFileSelected(File file);
}
