package support.functional

import java.io.Serializable

/**
 * Lazy value with no locking. The first read runs the initializer, caches the result and clears
 * the initializer. Nothing orders concurrent first reads.
 */
internal class UnsafeLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer
    private var cachedValue: Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            // UNINITIALIZED_VALUE is the marker, so a null result still counts as set.
            if (cachedValue === UNINITIALIZED_VALUE) {
                cachedValue = initializer!!()
                initializer = null
            }

            @Suppress("UNCHECKED_CAST")
            return cachedValue as T
        }

    override fun isInitialized(): Boolean {
        return cachedValue !== UNINITIALIZED_VALUE
    }

    override fun toString(): String {
        return if (isInitialized()) {
            value.toString()
        } else {
            "Lazy value not initialized yet."
        }
    }
}
