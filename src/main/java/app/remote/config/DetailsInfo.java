package app.remote.config;

/**
 * A decrypted managed-token record.
 */
public class DetailsInfo extends app.device.SyncRecord {
}
