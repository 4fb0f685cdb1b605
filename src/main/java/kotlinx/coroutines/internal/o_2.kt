package kotlinx.coroutines.internal

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.n_2

/**
 * A continuation that can be completed once; a failure is kept as n_2.
 */
open class o_2<T> : Continuation<T> {
    private val completed = AtomicBoolean()

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    /**
     * Completes with [state] and returns it; a second completion throws.
     */
    fun M(state: Any?): Any? {
        check(completed.compareAndSet(false, true)) { "Already completed" }
        return state
    }

    override fun resumeWith(result: Result<T>) {
        M(result.exceptionOrNull()?.let { n_2(it, false) } ?: result.getOrNull())
    }
}
