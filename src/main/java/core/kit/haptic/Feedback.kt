/*
 * Holds a shared vibrator that may be unset. only_tick plays a predefined tick, and does nothing
 * while the vibrator is null.
 */
package core.kit.haptic

import android.os.VibrationEffect
import android.os.Vibrator

object Feedback {
    var vibrator: Vibrator? = null

    fun only_tick() {
        vibrator?.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK))
    }
}
