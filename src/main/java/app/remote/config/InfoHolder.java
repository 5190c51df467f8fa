package app.remote.config;

/**
 * A decrypted third-party token record.
 */
public class InfoHolder extends app.device.ConfigRecord {
}
