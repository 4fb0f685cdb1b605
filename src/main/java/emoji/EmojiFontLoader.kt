/*
 * Pairs a context with a font request and has no behaviour of its own.
 */
package emoji

import android.content.Context
import font.FontRequest

class EmojiFontLoader(val context: Context, val request: FontRequest)
