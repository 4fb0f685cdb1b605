package util

import android.content.Context
import android.util.TypedValue

object ThemeAttrUtils {
    /**
     * The theme's value for [attr], or null when the theme does not define it.
     */
    @JvmStatic
    fun resolve(context: Context, attr: Int): TypedValue? {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value else null
    }
}
