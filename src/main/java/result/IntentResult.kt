/*
 * Holds one value of any type, possibly null, in a field read directly from Java.
 */
package result

class IntentResult(@JvmField val value: Any?)
