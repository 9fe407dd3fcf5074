/*
 * PickerState subtype that carries one Uri, fixed at construction.
 */
package app.ui.watch;

import android.net.Uri;

public final class UriState extends PickerState {
    public final Uri uri;

    public UriState(Uri uri) {
        this.uri = uri;
    }
}
