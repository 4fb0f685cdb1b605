/*
 * Returns obj when non-null, otherwise throws IllegalArgumentException naming the argument.
 */
package validation

object Arguments {
    @JvmStatic
    fun <T> notNull(name: String, obj: T?): T = obj ?: throw IllegalArgumentException("$name may not be null")
}
