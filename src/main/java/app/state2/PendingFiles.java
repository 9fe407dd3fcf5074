/*
 * State wrapping the given list of files, kept as the same list object.
 */
package app.state2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PendingFiles extends AppState { public final List<File> files; public PendingFiles(ArrayList files) { this.files = files; } }
