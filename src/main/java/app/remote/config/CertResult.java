package app.remote.config;

public class CertResult {
}
