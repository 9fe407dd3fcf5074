/*
 * State value holding a single Android Uri, fixed at construction.
 */
package app.state2;

import android.net.Uri;

public final class ContentUri extends AppState { public final Uri uri; public ContentUri(Uri uri) { this.uri = uri; } }
