/*
 * Adds no members of its own; it is ConfigBackend under another name.
 */
package app.config;

public interface ConfigStore extends ConfigBackend {}
