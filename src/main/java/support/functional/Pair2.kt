/*
 * Serializable holder of two values, printed as "(first, second)".
 */
package support.functional

import java.io.Serializable

internal data class Pair2<A, B>(val first: A, val second: B) : Serializable {

    override fun toString(): String = "($first, $second)"
}
