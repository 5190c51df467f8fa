package app.loader.impl;

/**
 * Concrete subclass of SecureGateway.
 */
public class DefaultFetcher extends SecureGateway {

    // no additional behaviour

}
