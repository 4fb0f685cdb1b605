package androidx.appcompat.app

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Alert dialog builder: fill the params in [a], then create the dialog with [a].
 */
class h_2(private val context: Context) {

    class Params {
        /** Title. */
        @JvmField
        var e: CharSequence? = null

        /** Message. */
        @JvmField
        var g: CharSequence? = null

        /** Positive button text. */
        @JvmField
        var h: CharSequence? = null

        /** Positive button listener. */
        @JvmField
        var i: DialogInterface.OnClickListener? = null

        /** Whether back and outside taps cancel the dialog. */
        @JvmField
        var l = true
    }

    @JvmField
    val a = Params()

    fun a(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(a.e)
        .setMessage(a.g)
        .setCancelable(a.l)
        .setPositiveButton(a.h, a.i)
        .create()
}
