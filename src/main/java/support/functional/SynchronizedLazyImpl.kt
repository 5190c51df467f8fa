package support.functional

import java.io.Serializable

/**
 * Lazy value whose initializer runs under a lock, using double-checked locking. The lock is the
 * one passed in, or the instance itself when none is given.
 */
internal class SynchronizedLazyImpl<out T>(initializer: () -> T, lock: Any? = null) : Lazy<T>, Serializable {

    private var initializer: (() -> T)? = initializer
    @Volatile
    private var cachedValue: Any? = UNINITIALIZED_VALUE
    private val lock = lock ?: this

    override val value: T
        get() {
            // Fast path: a value set earlier is returned without taking the lock.
            val result: Any? = cachedValue

            if (result !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return result as T
            }

            return synchronized<T>(lock) {

                // Read again inside the lock, because another thread may have set the value while
                // this one waited.
                val result1: Any? = cachedValue

                if (result1 !== UNINITIALIZED_VALUE) {
                    @Suppress("UNCHECKED_CAST")
                    result1 as T
                } else {
                    val typedValue: T = initializer!!()

                    cachedValue = typedValue
                    // Cleared after the value is stored, which lets the lambda and what it
                    // captures be collected; nothing reads it again.
                    initializer = null

                    typedValue
                }
            }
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
