package app.remote.config;

/**
 * A decrypted bundle.
 */
public class ResponseHolder extends app.device.KeyBundle {
}
