/*
 * Lazy value whose initializer may run on several threads at once. Only the first result is kept,
 * through a compare-and-set on the volatile field d. Later reads return that stored value
 * directly.
 */
package support.functional

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

internal class SafePublicationLazyImpl<out T>(initializer: () -> T) : Lazy<T>, Serializable {

    companion object {
        // Looks up the value field below by its name
        private val UPDATER: AtomicReferenceFieldUpdater<SafePublicationLazyImpl<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                SafePublicationLazyImpl::class.java,

                Any::class.java,

                "d"
            )
    }

    @Volatile
    private var initializer: (() -> T)? = initializer

    @Volatile
    private var d: Any? = UNINITIALIZED_VALUE

    override val value: T
        get() {
            val v: Any? = d
            if (v !== UNINITIALIZED_VALUE) {
                @Suppress("UNCHECKED_CAST")
                return v as T
            }

            val initializerValue = this.initializer

            // A null initializer means another thread already won the swap and cleared it after
            // storing d, so d is already set.
            if (initializerValue != null) {
                val newValue: T = initializerValue()
                // Only the thread whose swap succeeds returns its own result; the others drop
                // theirs and return the stored value.
                if (UPDATER.compareAndSet(this, UNINITIALIZED_VALUE, newValue)) {
                    this.initializer = null

                    return newValue
                }
            }

            @Suppress("UNCHECKED_CAST")
            return d as T
        }

    override fun isInitialized(): Boolean {
        // Only reads d and never runs the initializer.
        return d !== UNINITIALIZED_VALUE
    }

    override fun toString(): String {
        return if (isInitialized()) {
            value.toString()
        } else {
            "Lazy value not initialized yet."
        }
    }
}
