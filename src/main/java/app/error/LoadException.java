package app.error;

import app.sdk.core.engine.resource.ResourceException;

public class LoadException extends ResourceException {
}
