package kotlin.collections

import androidx.core.view.g1_2

/**
 * A read-only list iterated by index through g1_2.
 */
abstract class e_2<E> : AbstractList<E>() {
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<E> = g1_2(2, this) as Iterator<E>
}
