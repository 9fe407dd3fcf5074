/*
 * A callback that requests a license file source and receives the chosen file.
 */
package app.ui;

import java.io.File;

public interface LicenseCallback {
    void onRequest();

    void onFileSelected(File file);
}
