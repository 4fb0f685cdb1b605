package kotlinx.coroutines

/**
 * A completion that failed with [a].
 */
class n_2(@JvmField val a: Throwable, @JvmField val handled: Boolean)
