/*
 * State value holding one text string, set once at construction.
 */
package app.state2;

public final class Message2 extends AppState { public final String text; public Message2(String text) { this.text = text; } }
