/*
 * Returns obj unchanged when it is non-null, otherwise throws NullPointerException with message.
 */
package util

object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(message: String, obj: T?): T = obj ?: throw NullPointerException(message)
}
