package function

/**
 * A suspending block, called with its receiver and its completion.
 */
fun interface CoroutineBlock {
    fun invoke(receiver: Any?, completion: Any?): Any?
}
