package app.biometric.error;

public class BiometricException extends Exception {
    /**
     * Exception thrown on invalid authenticater errors.
     */

    public BiometricException(String errorCode) {
        // The code is not passed to super, so getMessage() returns null.
        setErrorCode(errorCode);
    }

    public void setErrorCode(String errorCode) {
        // No-op.
    }
}
