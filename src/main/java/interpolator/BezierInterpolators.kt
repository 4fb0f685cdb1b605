package interpolator

import android.graphics.Path
import android.view.animation.PathInterpolator

/**
 * Interpolators along a cubic Bezier curve or a path from (0, 0) to (1, 1).
 */
object BezierInterpolators {
    @JvmStatic
    fun create(x1: Float, y1: Float, x2: Float, y2: Float) = PathInterpolator(x1, y1, x2, y2)

    @JvmStatic
    fun createFromPath(path: Path) = PathInterpolator(path)
}
