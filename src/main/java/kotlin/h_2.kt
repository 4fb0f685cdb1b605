package kotlin

/**
 * An unsigned int, boxed; equal by value.
 */
data class h_2(@JvmField val a: Int) {
    override fun toString(): String = (a.toLong() and 0xFFFFFFFFL).toString()
}
