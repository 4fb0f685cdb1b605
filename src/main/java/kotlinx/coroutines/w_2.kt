package kotlinx.coroutines

/**
 * Completion states: [e] marks a completion still under way; [s] gives a final state's value.
 */
object w_2 {
    @JvmField
    val e = Any()

    @JvmStatic
    fun s(state: Any?): Any? = state
}
