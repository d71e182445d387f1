/*
 * Immutable record of one item's index, drawable, path state and start time, with mutable progress
 * and completion.
 */
package core.kit.widget.anim.path

import android.graphics.drawable.Drawable

class AnimItem(
    val index: Int,
    val drawable: Drawable?,
    val state: PathState,
    val startTime: Long,
    var progress: Float,
    var done: Boolean
)
