/*
 * Helpers for views. dp rounds half up with the system density, so 3 dp at density 1.5 gives 5 px.
 * cancelAnimator drops update listeners before cancelling.
 */
package com.landetia.common

import android.animation.ValueAnimator
import android.content.res.Resources

fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun ValueAnimator.cancelAnimator() {
    removeAllUpdateListeners()
    cancel()
}
