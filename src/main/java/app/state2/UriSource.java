/*
 * State value holding a single Android Uri, fixed at construction.
 */
package app.state2;

import android.net.Uri;

public final class UriSource extends AppState { public final Uri uri; public UriSource(Uri uri) { this.uri = uri; } }
