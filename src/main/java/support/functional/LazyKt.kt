package support.functional

/**
 * Creates a new instance of the [Lazy] that uses the specified initialization function [initializer]
 * and the specified thread-safety [mode].
 *
 * The resulting object [Lazy] implementation depends on the [mode]:
 * * [LazyThreadSafetyMode.SYNCHRONIZED]: [SynchronizedLazyImpl]
 * * [LazyThreadSafetyMode.PUBLICATION]: [SafePublicationLazyImpl]
 * * [LazyThreadSafetyMode.NONE]: [UnsafeLazyImpl]
 */
internal fun <T> lazy(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> = when (mode) {
    // No lock argument is passed, so the instance locks on itself.
    LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazyImpl(initializer)
    // The initializer may run more than once, but only one result is kept.
    LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazyImpl(initializer)
    // Has no locking, so use it from one thread only.
    LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
}

/**
 * Creates a new instance of the [SynchronizedLazyImpl] that uses the specified initialization function [initializer].
 */
internal fun <T> synchronizedLazy(initializer: () -> T): Lazy<T> = SynchronizedLazyImpl(initializer)
