/*
 * Wraps an exception as Result.Failure, typed as Any.
 */
package support.functional

internal fun failure(exception: Throwable): Any {
    return Result.Failure(exception)
}
