/*
 * Receives the outcome of one attempt: success, failure, error or retry.
 */
package app.biometric.callback;

public interface AuthCallback {
    /**
     * Authentication call back.
     */
    void onSuccess();

    void onFailed();

    void onError(int errorCode, CharSequence errString);

    void onRetry();
}
