/*
 * Keeps the loader it was built with; it holds nothing else.
 */
package emoji

class EmojiFontResult(val loader: EmojiFontLoader)
