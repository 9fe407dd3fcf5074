/*
 * State value holding one string record id, set once at construction.
 */
package app.state2;

public final class RecordId extends AppState { public final String id; public RecordId(String id) { this.id = id; } }
