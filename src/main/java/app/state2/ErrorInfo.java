/*
 * State carrying an error message and a cause, both held as strings.
 */
package app.state2;

public final class ErrorInfo extends AppState {
    public final String message;
    public final String cause;
    public ErrorInfo(String message, String cause) { this.message = message; this.cause = cause; }
    public ErrorInfo() { throw null; }
}
