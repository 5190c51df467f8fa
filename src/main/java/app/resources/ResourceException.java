package app.resources;

import app.error.LoadException;

public class ResourceException extends LoadException {
}
