/*
 * Position, progress and scale of an item along a measured path.
 */
package core.kit.widget.anim.path

import android.graphics.PathMeasure

class PathState(var x: Float, var y: Float, val size: Int, val measure: PathMeasure) {
    var started = false
    var progress = 0f
    var scale = 1f
}
