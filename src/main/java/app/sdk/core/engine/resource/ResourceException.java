package app.sdk.core.engine.resource;

/**
 * Loading a Fetcher's object failed.
 */
public class ResourceException extends Exception {
}
