/*
 * Inline wrapper around any value. Failure holds an exception and equals another Failure only when
 * their exceptions are equal.
 */
package support.functional

import java.io.Serializable

@JvmInline
internal value class Result<out T> private constructor(
    private val value: Any?
) : Serializable {

    companion object

    class Failure(@JvmField val exception: Throwable) : Serializable {

        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception

        override fun hashCode(): Int = exception.hashCode()

        override fun toString(): String = "Failure($exception)"

    }
}
