/*
 * Walks one source of values behind a single MutableIterator, with b choosing how d is read and c
 * tracking progress. For kinds 0 to 6, c is the index of the next element: hasNext compares it
 * with the source's current size, and next reads at it and advances. For other kinds, d is an
 * iterator and c counts leading elements still to drop, consumed lazily by the first hasNext or
 * next. Only kind 0 supports remove, which takes the last returned child out of its view group.
 */
package androidx.core.view

import android.view.ViewGroup
import java.util.NoSuchElementException

/**
 * Read-only iterator whose source is chosen by [b]: 0 the children of a view group,
 * 1 an int array, 2 a list, 3 a boolean array, 4 a double array, 5 a float array,
 * 6 an object array, otherwise an iterator whose first [c] elements are skipped.
 */
open class g1_2 : MutableIterator<Any?> {
    /**
     * Kind code read on every call. The casts of d in hasNext and next depend on it, so b and d
     * must agree or a ClassCastException follows.
     */
    @JvmField
    val b: Int

    @JvmField
    val d: Any?

    @JvmField
    var c = 0

    /**
     * This is the only constructor for kind 0 (a ViewGroup) and kind 2 (a list), and for a raw
     * iterator under any other code. The source is not checked here.
     */
    constructor(kind: Int, source: Any?) {
        b = kind
        d = source
    }

    constructor(source: Array<out Any?>) {
        b = 6
        d = source
    }

    constructor(source: IntArray) {
        b = 1
        d = source
    }

    constructor(source: FloatArray) {
        b = 5
        d = source
    }

    constructor(source: DoubleArray) {
        b = 4
        d = source
    }

    constructor(source: BooleanArray) {
        b = 3
        d = source
    }

    constructor(source: kotlin.sequences.b_2<*>) {
        b = 7
        d = source.a.iterator()
        c = source.b
    }

    final override fun hasNext(): Boolean {
        when (b) {
            0 -> return c < (d as ViewGroup).childCount
            1 -> return c < (d as IntArray).size
            2 -> return c < (d as kotlin.collections.AbstractList<*>).size
            3 -> return c < (d as BooleanArray).size
            4 -> return c < (d as DoubleArray).size
            5 -> return c < (d as FloatArray).size
            6 -> return c < (d as Array<*>).size
        }
        // Drops the pending leading elements first, counting c down to 0, or stops early if the
        // iterator runs out. For example, c = 2 over x, y, z leaves z next.
        val iterator = d as Iterator<*>
        while (c > 0 && iterator.hasNext()) {
            iterator.next()
            c--
        }
        return iterator.hasNext()
    }

    final override fun next(): Any? {
        when (b) {
            0 -> {
                return (d as ViewGroup).getChildAt(c++)
                    ?: throw IndexOutOfBoundsException()
            }
            1 -> {
                val i = c
                val source = d as IntArray
                if (i >= source.size) {
                    throw NoSuchElementException(c.toString())
                }
                c = i + 1
                // Each Int is reinterpreted as a UInt, so -1 comes out as 4294967295.
                return source[i].toUInt()
            }
            2 -> {
                if (!hasNext()) throw NoSuchElementException()
                return (d as kotlin.collections.AbstractList<*>)[c++]
            }
            3 -> {
                // Past the end, the increment is undone so c stays equal to the size, and the
                // error becomes NoSuchElementException. Kinds 4 to 6 follow the same pattern.
                try {
                    return (d as BooleanArray)[c++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    c--
                    throw NoSuchElementException(e.message)
                }
            }
            4 -> {
                try {
                    return (d as DoubleArray)[c++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    c--
                    throw NoSuchElementException(e.message)
                }
            }
            5 -> {
                try {
                    return (d as FloatArray)[c++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    c--
                    throw NoSuchElementException(e.message)
                }
            }
            6 -> {
                try {
                    return (d as Array<*>)[c++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    c--
                    throw NoSuchElementException(e.message)
                }
            }
        }
        val iterator = d as Iterator<*>
        while (c > 0 && iterator.hasNext()) {
            iterator.next()
            c--
        }
        return iterator.next()
    }

    final override fun remove() {
        when (b) {
            // The pre-decrement targets the child just returned by next and leaves c on the child
            // that slides into its place, so iteration continues without skipping.
            0 -> {
                (d as ViewGroup).removeViewAt(--c)
            }
            else -> throw UnsupportedOperationException(
                "Operation is not supported for read-only collection"
            )
        }
    }
}
