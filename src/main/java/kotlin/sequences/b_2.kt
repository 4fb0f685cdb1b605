package kotlin.sequences

import androidx.core.view.g1_2

/**
 * The sequence [a] without its first [b] elements.
 */
class b_2<T>(@JvmField val a: Sequence<T>, @JvmField val b: Int) : Sequence<T> {
    @Suppress("UNCHECKED_CAST")
    override fun iterator(): Iterator<T> = g1_2(this) as Iterator<T>
}
