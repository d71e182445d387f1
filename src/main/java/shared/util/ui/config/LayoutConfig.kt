/*
 * True only when the system font scale is exactly 1.0, meaning the default text size.
 */
package shared.util.ui.config

import android.content.res.Resources

object LayoutConfig {
    fun isDefaultTextSize() = Resources.getSystem().configuration.fontScale == 1.0f
}
