package app.remote.config;

/**
 * The parsed fields of an otpauth URI.
 */
public class StatusInfo extends app.device.StatusInfo {
}
