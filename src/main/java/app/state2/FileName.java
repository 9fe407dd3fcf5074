/*
 * State value holding one file name string, set once at construction.
 */
package app.state2;

public final class FileName extends AppState { public final String fileName; public FileName(String fileName) { this.fileName = fileName; } }
