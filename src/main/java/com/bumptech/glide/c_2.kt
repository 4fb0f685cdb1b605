/*
 * Holds static helpers of several kinds in a companion object, plus an abstract contract for an
 * intent-based permission request. The helpers compare, hex-encode, decode, join and bounds-check
 * byte arrays, clone by reflection and find a system emoji font provider. They also align a
 * progression end to its step, read theme attributes into integers, resource ids or interpolators,
 * and run a coroutine block to completion. s relies on m to recognize easing syntax and on h to
 * parse each control point. On the instance side, q shows its explanation dialog only while k() is
 * false.
 */
package com.bumptech.glide

import android.animation.TimeInterpolator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.q61491.rajtelecom.R
import com.elvalio.itelmobiledialer.dialer.StartUpActivtiy

import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.regex.Pattern

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.internal.o_2
import kotlinx.coroutines.n_2
import kotlinx.coroutines.w_2

import emoji.Api28SignatureHelper
import emoji.EmojiFontLoader
import emoji.EmojiFontResult
import signature.LegacySignatureHelper
import font.FontRequest
import util.Preconditions
import util.ThemeAttrUtils
import interpolator.BezierInterpolators
import function.CoroutineBlock
import result.IntentResult
import http.HttpParams
import validation.Arguments
import permission.AllowClickListener
import permission.CancelClickListener
import permission.OkClickListener
import permission.PermissionCallback

/**
 * A subclass supplies intent building (g), result reading (o), the granted check (k) and the
 * request itself (p). q builds the dialog whose allow button receives this object, the activity
 * and the callback.
 */
abstract class c_2 {
    companion object {
        @JvmField
        var a_3: Field? = null

        @JvmField
        var b = false

        @JvmField
        var c: Class<*>? = null

        @JvmField
        var d = false

        @JvmField
        var e: Field? = null

        @JvmField
        var f = false

        @JvmField
        var g_2: Field? = null

        @JvmField
        var h = false

        /**
         * Compares length bytes of thisA from thisStart with otherA from other, and is true when
         * length is 0. A range past either end throws ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        fun a(
            thisStart: Int, other: Int, length: Int, thisA: kotlin.ByteArray, otherA: kotlin.ByteArray
        ): Boolean {
            for (i in 0 until length)
                if (thisA[thisStart + i] != otherA[other + i])
                    return false
            return true
        }

        /**
         * Returns a hex string of `bytes`.
         */
        @JvmStatic
        fun b(bytes: kotlin.ByteArray): String {
            val result = StringBuilder()
            for (byte in bytes) {
                // %02x on a Byte prints its unsigned value in two digits, so -1 gives ff and 10
                // gives 0a.
                result.append(java.lang.String.format("%02x", byte))
            }
            return result.toString()
        }

        @JvmStatic
        fun c(arrayLength: Long, offset: Long, count: Long) {
            // offset or count is negative exactly when either has its sign bit set. With size 10,
            // offset 4 and count 7, 10 - 4 = 6 < 7, so it throws; count 6 passes. Subtracting
            // rather than adding offset + count keeps large values from overflowing.
            if (offset or count < 0 || offset > arrayLength || arrayLength - offset < count) {
                throw ArrayIndexOutOfBoundsException(
                    "size=" + arrayLength + " offset=" + offset + " byteCount=" + count
                )
            }
        }

        /**
         * Calls a public clone() through reflection. null gives null, and an object that is not
         * Cloneable gets CloneNotSupportedException. getMethod sees only public methods, so a
         * class relying on the protected Object.clone ends in NoSuchMethodError. A
         * CloneNotSupportedException from clone itself passes through unchanged.
         */
        @JvmStatic
        @Throws(CloneNotSupportedException::class)
        fun d(toClone: Any?): Any? {
            if (toClone == null) {
                return null
            } else if (toClone is Cloneable) {
                val announcedMethod = try {
                    toClone.javaClass.getMethod("clone")
                } catch (e: NoSuchMethodException) {
                    throw NoSuchMethodError(e.message)
                }
                try {
                    return announcedMethod.invoke(toClone)
                } catch (e: InvocationTargetException) {
                    val cause = e.cause
                    if (cause is CloneNotSupportedException) {
                        throw cause
                    } else {
                        throw Error("Unexpected exception", cause)
                    }
                } catch (e: IllegalAccessException) {
                    throw IllegalAccessError(e.message)
                }
            } else {
                throw CloneNotSupportedException()
            }
        }

        /**
         * Returns an array containing the concatenation of `a` and `b`.
         */
        @JvmStatic
        fun e(a: ByteArray, b: ByteArray): ByteArray {
            val result = ByteArray(a.size + b.size)
            System.arraycopy(a, 0, result, 0, a.size)
            System.arraycopy(b, 0, result, a.size, b.size)
            return result
        }

        /**
         * Returns null when no provider for the emoji font action carries the system flag, or when
         * its signatures cannot be read. Otherwise it wraps a FontRequest for that provider in a
         * loader.
         */
        @JvmStatic
        fun f(context: Context): EmojiFontResult? {
            val signatureHelper: LegacySignatureHelper
            signatureHelper = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Use new API
                Api28SignatureHelper()
            } else {
                LegacySignatureHelper()
            }

            val packageManager: PackageManager = context.packageManager
            Preconditions.checkNotNull(
                "Package manager required to locate emoji font provider",
                packageManager
            )

            // Query the system to find all providers that were registered with the action
            // and pick the first one with a system install.
            val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
            val providers = packageManager.queryIntentContentProviders(intent, 0)

            var providerInfo: ProviderInfo? = null
            // The first system-installed match in query order wins, and later ones are ignored.
            for (resolveInfo in providers) {
                val info = resolveInfo.providerInfo ?: continue

                if (info.applicationInfo != null &&
                    (info.applicationInfo!!.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                ) {
                    providerInfo = info
                    break
                }
            }

            var fontRequest: FontRequest? = null

            if (providerInfo != null) {
                try {
                    val signatures = signatureHelper.getSignatures(packageManager, providerInfo.packageName)
                    val certificates = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        certificates.add(signature.toByteArray())
                    }
                    // All signature byte arrays form one certificate set, which is the single
                    // entry of the outer list.
                    fontRequest = FontRequest(
                        providerInfo.authority,
                        providerInfo.packageName, "emojicompat-emoji-font",
                        Collections.singletonList(certificates)
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                }
            }

            return fontRequest?.let { databaseFontRequest ->
                EmojiFontResult(EmojiFontLoader(context, databaseFontRequest))
            }
        }

        /**
         * Parse a control point and throw an exception if it's out of bounds
         *
         * @param controlPoints String array of 4 control points
         * @param index         The index of the control point we are looking at
         * @return the parsed control point
         */
        @JvmStatic
        fun h(controlPoints: Array<String>, index: Int): Float {
            // Non-numeric text throws NumberFormatException; 0 and 1 themselves are accepted.
            val controlPoint = controlPoints[index].toFloat()
            if (controlPoint < 0 || controlPoint > 1) {
                throw IllegalArgumentException(
                    "Motion easing control point value must be between 0 and 1; instead got: $controlPoint"
                )
            }
            return controlPoint
        }

        /**
         * Returns the last value, not beyond `start`, that is reached from `base`
         * in steps of `step`.
         */
        @JvmStatic
        fun i(base: Int, start: Int, step: Int): Int {
            // Remainders are kept non-negative so negative inputs align too. With step 3, base 0
            // and start 10: 10 % 3 = 1, 0 % 3 = 0, adjust 1, giving 9, the last of 0, 3, 6, 9.
            // With step -3, base 10 and start 0: adjust (1 - 0) % 3 = 1, giving 1, the last of 10,
            // 7, 4, 1. If base is not before start in the step's direction, start comes back
            // unchanged.
            return when {
                step > 0 -> {
                    when {
                        base < start -> {
                            var originAlign = start % step
                            if (originAlign < 0) originAlign += step
                            var aAlign = base % step
                            if (aAlign < 0) aAlign += step
                            var adjust = (originAlign - aAlign) % step
                            if (adjust < 0) adjust += step
                            start - adjust
                        }
                        else -> start
                    }
                }
                step < 0 -> {
                    when {
                        base > start -> {
                            var originAlign = start % -step
                            if (originAlign < 0) originAlign += -step
                            var aAlign = base % -step
                            if (aAlign < 0) aAlign += -step
                            var adjust = (aAlign - originAlign) % -step
                            if (adjust < 0) adjust += -step
                            start + adjust
                        }
                        else -> start
                    }
                }
                else -> {
                    throw IllegalArgumentException("Step is zero.")
                }
            }
        }

        @JvmStatic
        fun l(hexString: String): ByteArray {
            // Each pair of characters forms one byte, high digit first, so "0aff" gives 10 and -1.
            // An odd length makes the last step read one index past the end and throw.
            val len = hexString.length
            val data = ByteArray(len / 2)

            for (i in 0 until len step 2) data[i / 2] = (((Character.digit(
                hexString[i], 16
            ) shl 4) + Character.digit(hexString[i + 1], 16)).toByte())

            return data
        }

        @JvmStatic
        fun m(easingString: String, name: String): Boolean {
            // True for call syntax such as "path(M 0,0 L 1,1)" with name path. The arguments are
            // not examined.
            return easingString.startsWith("$name(") && easingString.endsWith(")")
        }

        @JvmStatic
        fun n(params: HttpParams): Boolean {
            // Reads the stale-connection check flag, which is true when the parameters do not set
            // it.
            Arguments.notNull("HTTP parameters", params)
            return params.getBooleanParameter(
                "http.connection.stalecheck",
                true
            )
        }

        @JvmStatic
        fun r(context: Context, attributeId: Int, defaultValue: Int): Int {
            val tmpValue = ThemeAttrUtils.resolve(context, attributeId)
            var value = defaultValue
            // Only a decimal integer counts. A hex integer, any other type or a null result leaves
            // defaultValue.
            if (tmpValue != null && tmpValue.type == TypedValue.TYPE_INT_DEC) {
                value = tmpValue.data
            }
            return value
        }

        @JvmStatic
        fun s(
            context: Context, attributeId: Int, fallbackInterpolator: TimeInterpolator
        ): TimeInterpolator {
            val value = TypedValue()
            // resolveRefs is true, so references are followed to their final value. An attribute
            // absent from the theme yields the fallback.
            if (!context.theme.resolveAttribute(attributeId, value, true)) {
                return fallbackInterpolator
            }
            // A reference to an interpolator resource also resolves to the string type, so it
            // passes this check and reaches loadInterpolator through its resourceId.
            if (value.type != TypedValue.TYPE_STRING) {
                throw IllegalArgumentException(
                    "Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes."
                )
            }
            val easing = java.lang.String.valueOf(value.string)
            return if (m(easing, "cubic-bezier") || m(
                    easing, "path"
                )
            ) {
                // Parse cubic-bezier or path function syntax
                when {
                    m(easing, "cubic-bezier") -> {
                        // 13 is the length of "cubic-bezier(" and the closing parenthesis is
                        // dropped. For example, "cubic-bezier(0.4,0,0.2,1)" splits into 0.4, 0,
                        // 0.2 and 1, each then checked by h.
                        val controlPoints =
                            Pattern.compile(",").split(easing.substring(13, easing.length - 1))
                        if (controlPoints.size != 4) {
                            throw IllegalArgumentException(
                                "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: ${controlPoints.size}"
                            )
                        }
                        BezierInterpolators.create(
                            h(controlPoints, 0),
                            h(controlPoints, 1),
                            h(controlPoints, 2),
                            h(controlPoints, 3)
                        )
                    }
                    m(easing, "path") -> {
                        // 5 skips "path(". The text between the parentheses goes to d_2.g, and its
                        // result goes to createFromPath.
                        BezierInterpolators.createFromPath(d_2.g(easing.substring(5, easing.length - 1)))
                    }
                    else -> {
                        throw IllegalArgumentException("Invalid motion easing type: $easing")
                    }
                }
            } else {
                AnimationUtils.loadInterpolator(context, value.resourceId)
            }
        }

        /**
         * Runs `block` with `receiver` and completes `coroutine` with its result,
         * unless the block or the completion suspends.
         */
        @JvmStatic
        fun <T, R> t(
            coroutine: o_2<R>, receiver: o_2<T>, block: CoroutineBlock
        ): Any? {
            // A throw from block is captured as n_2(e, false) and handed to coroutine.M like any
            // result, instead of escaping.
            val result = try {
                block.invoke(receiver, coroutine)
            } catch (e: Throwable) {
                n_2(e, false)
            }
            if (result === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
            // If M returns w_2.e, the coroutine still has to wait. An n_2 state has its throwable
            // a rethrown to the caller, and any other state goes through w_2.s to give the
            // returned value.
            val state = coroutine.M(result)
            return if (state === w_2.e) {
                COROUTINE_SUSPENDED
            } else if (state is n_2) {
                throw state.a
            } else {
                w_2.s(state)
            }
        }

        @JvmStatic
        fun u(context: Context, attributeId: Int): Int {
            // Reads the attribute as the platform's Animation_Activity style defines it; -1 means
            // the style does not set it.
            val attributes: TypedArray = context.obtainStyledAttributes(
                android.R.style.Animation_Activity,
                intArrayOf(attributeId)
            )
            val resourceId = attributes.getResourceId(0, -1)
            // resourceId is already copied out, so recycling the pooled TypedArray here loses
            // nothing.
            attributes.recycle()
            return resourceId
        }
    }

    open fun j(context: Context, intent: Intent): IntentResult? {
        return null
    }

    abstract fun g(context: Context, intent: Intent): Intent

    abstract fun o(resultCode: Int, data: Intent): Any?

    abstract fun k(): Boolean

    abstract fun p(activtiy: Activity, callback: PermissionCallback)

    /**
     * Calls onGranted at once when k() is true. Otherwise it shows a custom dialog with allow and
     * cancel handlers. If building or showing that dialog throws, k() is checked again, and either
     * a plain alert with the message and an OK button appears or onGranted is called.
     */
    open fun q(
        activtiy: StartUpActivtiy,
        callback: PermissionCallback, message: String
    ) {
        if (!k()) {
            try {
                val builder =
                    androidx.appcompat.app.h_2(activtiy)
                val dialog = builder.a()
                val dialogLayout: View =
                    LayoutInflater.from(activtiy)
                        .inflate(R.layout.activity_permission_dialog_layout, null)

                dialog.setView(dialogLayout)
                try {
                    val appIcon =
                        activtiy.packageManager.getApplicationIcon(activtiy.packageName)
                    dialogLayout.findViewById<View>(com.karumi.dexter.R.id.icon).background = appIcon
                } catch (e: PackageManager.NameNotFoundException) {
                    // Without an app icon, the icon view is hidden and the message loses its
                    // margins. INVISIBLE still keeps the icon's space in the layout.
                    e.printStackTrace()
                    var params: ViewGroup.MarginLayoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    params.setMargins(0, 0, 0, 0) //substitute parameters for left, top, right, bottom
                    dialogLayout.findViewById<View>(com.karumi.dexter.R.id.message).layoutParams = params
                    dialogLayout.findViewById<View>(com.karumi.dexter.R.id.icon).setVisibility(
                        View.INVISIBLE
                    )
                }

                (dialogLayout.findViewById<TextView>(com.karumi.dexter.R.id.message))
                    .movementMethod = ScrollingMovementMethod()
                (dialogLayout.findViewById<TextView>(com.karumi.dexter.R.id.message)).text =
                    message
                dialogLayout.findViewById<View>(R.id.allowPermission)
                    .setOnClickListener(AllowClickListener(this, dialog, activtiy, callback))
                dialogLayout.findViewById<View>(R.id.cancel)
                    .setOnClickListener(CancelClickListener(dialog, callback))
                // The transparent window background lets the inflated layout draw its own
                // background.
                dialog.getWindow().setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Back presses and outside touches are ignored, so the dialog ends only through
                // allow or cancel.
                dialog.setCancelable(false)
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
                if (!k()) {
                    val builder =
                        androidx.appcompat.app.h_2(activtiy)
                    // Fills the builder's parameter fields directly: the message into g, the OK
                    // text and OkClickListener into h and i, false into l and null into e.
                    val alertParams = builder.a
                    alertParams.e = null
                    alertParams.g = message
                    alertParams.l = false
                    val okText = activtiy.getString(R.string.ok_button)
                    val okListener = OkClickListener(this, activtiy, callback)
                    alertParams.h = okText
                    alertParams.i = okListener
                    builder.a().show()
                } else callback.onGranted()
            }
        } else callback.onGranted()
    }
}
