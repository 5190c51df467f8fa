package app.device;

/**
 * Holds only DELETE, so values() has a single element.
 */
public enum ActionType {
	DELETE
}
