package app.biometric.callback;

import app.biometric.error.BiometricException;

/**
 * In the shown implementation, authenticate returns true once a prompt or dialog has started. The
 * outcome arrives later through AuthCallback.
 */
public interface BiometricAuthenticator {

    /**
     * Starts listening for fingerprint events.
     * @throws BiometricException exception thrown if system is at an invalid state.
     */
    boolean authenticate(AuthCallback callback, String title, String subtitle, String description) throws BiometricException;

    /**
     * Indicates whether fingerprint supported by the hardware and user has enrolled at least one
     * fingerprint.
     *
     * @return {@code true} if the user has enrolled fingerprints, {@code false} if fingerprint not supported
     * or user has no enrolled fingerprints.
     */
    boolean isAvailable();

    /**
     * Stops listening for fingerprints.
     */
    void cancel();

    /**
     * Indicates whether the hardware supports fingerprint.
     *
     * @return {@code true} if the hardware supports fingerprint, {@code false} otherwise
     */
    boolean isHardwareAvailable();

}
