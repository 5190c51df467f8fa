/*
 * Shares UNSET_VALUE, -1, the sentinel that subclasses use for numbers never received.
 */
package app.device;

public abstract class ResponseBase {

	static long UNSET_VALUE = -1;

}
