/*
 * A callback that takes a File for each of two file actions.
 */
package app.ui;

import java.io.File;

public interface FileActionCallback {
    void onFileSaved(File file);

    void onFileShared(File file);
}
