/*
 * Declares one lookup of a named boolean parameter, with a default fallback.
 */
package http

interface HttpParams {
    fun getBooleanParameter(name: String, defaultValue: Boolean): Boolean
}
