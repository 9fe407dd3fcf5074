/*
 * A callback that asks for a file source and then receives the chosen file.
 */
package app.ui;

import java.io.File;

public interface FileRequestCallback {
    void onRequest();

    void onFileSelected(File file);
}
