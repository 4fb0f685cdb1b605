/*
 * Turns SVG path text into an android.graphics.Path. The regex splits the text into letters and
 * numbers, and one loop walks them with the cursor i. A letter sets the current command, and
 * numbers with no letter before them repeat the last command, so 'L 1 2 3 4' draws two lines. x
 * and y hold the current point that relative commands add to, and startX, startY hold the last
 * move's point, which Z returns to.
 */
package com.bumptech.glide

import android.graphics.Path

/**
 * Parses SVG path data with the commands M, L, C, Q and Z, absolute or relative.
 */
object d_2 {
    /**
     * A token is one letter, or one number with optional sign, fraction and exponent such as
     * -1.5e-3; commas and spaces match nothing, so they act only as separators, and '10-5' splits
     * into 10 and -5.
     */
    private val TOKEN = Regex("[A-Za-z]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?")

    @JvmStatic
    fun g(pathData: String): Path {
        val tokens = TOKEN.findAll(pathData).map { it.value }.toList()
        val path = Path()
        var i = 0
        var command = 'M'
        var x = 0f
        var y = 0f
        var startX = 0f
        var startY = 0f
        // Reads the next token as a float and advances the cursor; too few numbers for a command
        // end in an index exception, and a letter where a number belongs ends in a
        // NumberFormatException.
        fun number() = tokens[i++].toFloat()
        while (i < tokens.size) {
            if (tokens[i][0].isLetter()) {
                command = tokens[i++][0]
            } else {
                require(command != 'Z' && command != 'z') { "Numbers after Z in $pathData" }
            }
            // Relative commands count from the current point.
            val ox = if (command.isLowerCase()) x else 0f
            val oy = if (command.isLowerCase()) y else 0f
            when (command.uppercaseChar()) {
                'M' -> {
                    // Example: 'm 10 20 5 5' moves to (10, 20) and turns the command into l, so
                    // the pair 5 5 then draws a line to (15, 25).
                    x = ox + number(); y = oy + number()
                    startX = x; startY = y
                    path.moveTo(x, y)
                    // Further pairs after a move are lines.
                    command = if (command == 'm') 'l' else 'L'
                }
                'L' -> {
                    x = ox + number(); y = oy + number()
                    path.lineTo(x, y)
                }
                'C' -> {
                    val x1 = ox + number(); val y1 = oy + number()
                    val x2 = ox + number(); val y2 = oy + number()
                    x = ox + number(); y = oy + number()
                    path.cubicTo(x1, y1, x2, y2, x, y)
                }
                'Q' -> {
                    val x1 = ox + number(); val y1 = oy + number()
                    x = ox + number(); y = oy + number()
                    path.quadTo(x1, y1, x, y)
                }
                'Z' -> {
                    path.close()
                    // After a close the current point is back at the subpath's start, so a
                    // relative command after z counts from there.
                    x = startX; y = startY
                }
                else -> throw IllegalArgumentException("Unsupported path command $command in $pathData")
            }
        }
        return path
    }
}
