/*
 * Receives the result of a code prompt: the entered code, or a cancel.
 */
package app.ui;

public interface AuthCallback {
    void onAuthorized(String authorizeCode);

    void onCancel();
}
