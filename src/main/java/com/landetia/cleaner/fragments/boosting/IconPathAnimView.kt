/*
 * Flies a list of drawables along curved paths into the view's center, each drawn over a filled
 * ring and shrinking as it travels. onMeasure places four anchor points around the center, builds
 * a quadratic curve from each anchor to the center, and wraps each curve in a PathMeasure.
 * startAnimation needs those measures: it hands the drawables round-robin to the curves and
 * staggers their start times. A repeating linear 0..1 ValueAnimator drives a shared update that
 * moves items by wall-clock time, reports progress and stops itself once every item is done, and
 * draw paints the items from their PathState.
 */
package com.landetia.cleaner.fragments.boosting

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.landetia.cleaner.R
import com.landetia.common.cancelAnimator
import com.landetia.common.dp
import core.kit.widget.anim.path.AnimItem
import core.kit.widget.anim.path.PathState
import core.kit.haptic.Feedback

class IconPathAnimView(context: Context, attributeSet: AttributeSet?) : View(context, attributeSet) {

    companion object {
        /**
         * Item timing comes from System.currentTimeMillis, not the animator fraction. An item is
         * active only while the current time is strictly inside its window, from startTime to
         * startTime + animDuration.
         */
        private fun onAnimatorUpdate(
            pathAnimView: IconPathAnimView,
            onAnimFinished: () -> Unit,
            onAnimProgress: (Float) -> Unit,
            animator: ValueAnimator
        ) {
            val progress = animator.animatedValue as Float

            val currentTime = System.currentTimeMillis()
            val pos = FloatArray(2)
            val tan = FloatArray(2)
            var animOver = true
            for (item in pathAnimView.items) {
                val animEnd = item.startTime + pathAnimView.animDuration
                if (currentTime > item.startTime && currentTime < animEnd) {
                    // A progress of -1 means the item has not started yet. On its first active
                    // frame the item records the animator's current value as its own zero point.
                    if (item.progress < 0f) {
                        item.state.started = true
                        item.progress = progress
                    }
                    val startProgress = item.progress
                    // Progress relative to the animator value at which this item started, wrapped into [0, 1]
                    val curProgress = if (progress <= startProgress) progress - startProgress + 1.0f else progress - startProgress
                    item.state.apply {
                        this.progress = curProgress
                        // Scale falls from 1 to 0 as the item nears the center, where the curve
                        // ends.
                        this.scale = 1f - curProgress
                    }

                    val measure = item.state.measure
                    // If getPosTan fails, x and y keep their previous values for this frame.
                    if (measure.getPosTan(measure.length * curProgress, pos, tan)) {
                        item.state.x = pos[0]
                        item.state.y = pos[1]
                    }
                    // animIndex only increases, so each drawable index is reported at most once.
                    // With 8 items, item 3 reports 3/8 = 0.375. The last item reports (n-1)/n,
                    // never 1, and onAnimFinished marks the end.
                    if (pathAnimView.animIndex < item.index) {
                        pathAnimView.animIndex = item.index
                        Feedback.only_tick()
                        onAnimProgress(pathAnimView.animIndex * 1.0f / pathAnimView.items.size)
                    }
                }

                // done is never cleared, so a finished item stays hidden until the next
                // startAnimation.
                if (currentTime > item.startTime + pathAnimView.animDuration) {
                    item.done = true
                }
                if (!item.done) {
                    animOver = false
                }
            }
            // With no items, for example when startAnimation ran before onMeasure, animOver stays
            // true and the run finishes on the first frame.
            if (animOver) {
                pathAnimView.stopAnimator()
                onAnimFinished()
            }
            pathAnimView.invalidate()
        }
    }

    /**
     * These stay null until onMeasure has run. startAnimation reads them to build its curve pool.
     */
    var leftTopMeasure: PathMeasure? = null
    var rightTopMeasure: PathMeasure? = null
    var rightBottomMeasure: PathMeasure? = null
    var leftBottomMeasure: PathMeasure? = null
    var animator: ValueAnimator? = null
    val leftTopPath = Path()
    val rightTopPath = Path()
    val rightBottomPath = Path()
    val leftBottomPath = Path()
    val paint = Paint()
    /**
     * animDuration is both each item's flight window and the animator's period, so an item that
     * starts mid-cycle wraps once.
     */
    val animDuration = 500 // ms
    /**
     * Item k starts startDelay + k * itemStagger ms after startAnimation; the fourth item (k = 3)
     * starts at 475 ms.
     */
    val itemStagger = 125 // ms
    val startDelay = 100 // ms

    private val iconSize = dp(60)
    private val smallIconSize = dp(48)
    private val ringWidth = dp(4).toFloat()
    private val ringColor = ContextCompat.getColor(context, R.color.color_def0ff)
    /**
     * These starting coordinates are replaced in onMeasure, relative to the measured center.
     */
    val centerPoint = Point(dp(180), dp(306))
    val leftTopPoint = Point(dp(46), dp(285))
    val rightTopPoint = Point(dp(122), dp(432))
    val rightBottomPoint = Point(dp(262), dp(154))
    val leftBottomPoint = Point(dp(293), dp(461))

    private val items = ArrayList<AnimItem>()

    init {
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.textSize = 18 * Resources.getSystem().displayMetrics.scaledDensity
        paint.strokeWidth = 5.0f
    }

    /**
     * Highest drawable index reported through onAnimProgress so far. The value is -1 before any
     * report.
     */
    var animIndex = -1

    /**
     * Nulling the field makes later calls do nothing. The method is called on restart, on finish
     * and on detach.
     */
    fun stopAnimator() {
        animator?.cancelAnimator()
        animator = null
    }

    fun startAnimation(
        drawables: List<Drawable>,
        onAnimProgress: (Float) -> Unit,
        onAnimFinished: () -> Unit
    ) {
        // The old animator is cancelled first so its listener, with the old callbacks, never
        // touches the rebuilt items.
        stopAnimator()

        items.clear()
        animIndex = -1

        var pointIndex = 0
        // The pool order is rightBottom (with the smaller icon), leftBottom, leftTop, rightTop.
        // Drawable i takes pool[i % 4], so the fifth drawable reuses rightBottom.
        val pointPool = arrayOf(
            rightBottomMeasure?.run { PathState(rightBottomPoint.x.toFloat(), rightBottomPoint.y.toFloat(), smallIconSize, this) },
            leftBottomMeasure?.run { PathState(leftBottomPoint.x.toFloat(), leftBottomPoint.y.toFloat(), iconSize, this) },
            leftTopMeasure?.run { PathState(leftTopPoint.x.toFloat(), leftTopPoint.y.toFloat(), iconSize, this) },
            rightTopMeasure?.run { PathState(rightTopPoint.x.toFloat(), rightTopPoint.y.toFloat(), iconSize, this) },
        )
        val startTime = System.currentTimeMillis()
        var delayTime = startDelay
        drawables.forEachIndexed { index, drawable ->
            val pointState = pointPool[pointIndex % pointPool.size]
            if (pointState != null) {
                items.add(
                    AnimItem(
                        index = index,
                        drawable = drawable,
                        state = pointState.run { PathState(x, y, size, measure) },
                        startTime = startTime + delayTime,
                        progress = -1f,
                        done = false)
                )
                delayTime += itemStagger
                pointIndex++
            }
        }

        // The animator repeats forever and ends only through stopAnimator.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animDuration.toLong()
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { onAnimatorUpdate(this@IconPathAnimView, onAnimFinished, onAnimProgress, it) }
        }
        animator?.start()

    }

    /**
     * Only items that have started, are not done and have a non-negative scale are painted. The
     * ring is drawn first, with radius size/2 + ringWidth in ringColor, and the icon is drawn on
     * top.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // This replaces the black set in init on every draw.
        paint.color = ringColor
        items.forEach {
            if (it.state.started && !it.done && it.state.scale >= 0f) {
                canvas.save()
                canvas.translate(it.state.x, it.state.y)
                canvas.scale(it.state.scale, it.state.scale)
                canvas.drawCircle(0f, 0f, it.state.size / 2f + ringWidth, paint)
                val d = it.drawable
                if (d != null) {
                    // The bounds are centered on the origin, so the translate and scale above
                    // place and shrink the icon. An iconSize of 60dp gives bounds from -30dp to
                    // 30dp.
                    d.setBounds(- (it.state.size / 2f).toInt(), (- it.state.size / 2f).toInt(), (it.state.size / 2f).toInt(), (it.state.size / 2f).toInt())
                    // An exception thrown while the drawable draws is swallowed, and the remaining
                    // items are still painted.
                    runCatching {
                        d.draw(canvas)
                    }
                }
                canvas.restore()
            }
        }
    }

    /**
     * Stopping here keeps update callbacks from running after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimator()
    }

    /**
     * The anchors and curves are rebuilt on every measure pass, so they follow the view's size.
     * Items created earlier keep the PathMeasure they were built with.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        centerPoint.x = measuredWidth / 2
        centerPoint.y = measuredHeight / 2

        // For example, the leftTop anchor sits 23dp left of and 237dp above the measured center.
        leftTopPoint.x = centerPoint.x - dp(23)
        leftTopPoint.y = centerPoint.y - dp(237)
        rightTopPoint.x = centerPoint.x + dp(117)
        rightTopPoint.y = centerPoint.y - dp(145)
        rightBottomPoint.x = centerPoint.x + dp(96)
        rightBottomPoint.y = centerPoint.y + dp(193)
        leftBottomPoint.x = centerPoint.x - dp(102)
        leftBottomPoint.y = centerPoint.y + dp(123)

        leftTopPath.reset()
        leftTopPath.moveTo(leftTopPoint.x.toFloat(), leftTopPoint.y.toFloat())
        leftTopPath.quadTo(centerPoint.x + dp(80).toFloat(), centerPoint.y - dp(80).toFloat(), centerPoint.x.toFloat(), centerPoint.y.toFloat())
        rightTopPath.reset()
        rightTopPath.moveTo(rightTopPoint.x.toFloat(), rightTopPoint.y.toFloat())
        rightTopPath.quadTo(centerPoint.x + dp(120).toFloat(), centerPoint.y - dp(30).toFloat(), centerPoint.x.toFloat(), centerPoint.y.toFloat())
        rightBottomPath.reset()
        rightBottomPath.moveTo(rightBottomPoint.x.toFloat(), rightBottomPoint.y.toFloat())
        rightBottomPath.quadTo(centerPoint.x - dp(40).toFloat(), centerPoint.y + dp(120).toFloat(), centerPoint.x.toFloat(), centerPoint.y.toFloat())
        leftBottomPath.reset()
        leftBottomPath.moveTo(leftBottomPoint.x.toFloat(), leftBottomPoint.y.toFloat())
        leftBottomPath.quadTo(centerPoint.x - dp(130).toFloat(), centerPoint.y - dp(20).toFloat(), centerPoint.x.toFloat(), centerPoint.y.toFloat())

        // With forceClosed false, the length covers only the open curve, so distance 0 is the
        // anchor and the full length is the center.
        leftTopMeasure = PathMeasure(leftTopPath, false)
        rightTopMeasure = PathMeasure(rightTopPath, false)
        rightBottomMeasure = PathMeasure(rightBottomPath, false)
        leftBottomMeasure = PathMeasure(leftBottomPath, false)
    }

}
