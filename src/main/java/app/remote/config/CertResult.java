package app.remote.config;

/**
 * The service URLs of an activation QR code.
 */
public class CertResult extends app.device.ServiceUrls {
}
