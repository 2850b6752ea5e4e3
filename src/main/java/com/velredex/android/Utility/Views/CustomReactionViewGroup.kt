package com.velredex.android.Utility.Views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.github.pgreze.reactions.PopupGravity
import com.github.pgreze.reactions.ReactionsConfig
import kotlin.Pair

/**
 * The bar that CustomReactionPopup shows: the configured reactions in a row on a rounded
 * background, placed against the touch that opened it. Sliding over a reaction enlarges it and
 * shows its text; lifting the finger on it hands its index to reactionSelectedListener. A release
 * off the bar keeps it open on the gesture that opened it, and on any later one reports -1.
 * When the listener returns anything but false, dismissListener closes the popup.
 */
@SuppressLint("ViewConstructor")
class CustomReactionViewGroup(context: Context, private val config: ReactionsConfig) : ViewGroup(context) {

    var reactionSelectedListener: ((Int) -> Boolean)? = null
    var dismissListener: (() -> Unit)? = null

    private val count = config.reactions.size
    private val size = config.reactionSize
    private val largeSize = size * 3 / 2
    // The others shrink so that the row keeps its width while one is enlarged.
    private val smallSize = if (count > 1) (count * size - largeSize) / (count - 1) else size
    private val dialogWidth = count * size + (count + 1) * config.horizontalMargin
    private val dialogHeight = size + 2 * config.verticalMargin

    private val reactionViews = config.reactions.map { reaction ->
        ImageView(context).apply {
            setImageDrawable(reaction.image)
            scaleType = reaction.scaleType
            layoutParams = LayoutParams(size, size)
        }
    }
    private val label = TextView(context).apply {
        setTextColor(config.textColor)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, config.textSize)
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        val padding = config.verticalMargin
        setPadding(padding * 2, padding, padding * 2, padding)
        visibility = View.GONE
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = config.popupColor }
    private val dialogRect = RectF()

    // Where the bar sits, in screen coordinates.
    private var dialogScreenX = 0
    private var dialogScreenY = 0
    private var hovered = -1
    private var openingGesture = true
    private var animator: ValueAnimator? = null

    init {
        setWillNotDraw(false)
        reactionViews.forEach { addView(it) }
        addView(label)
    }

    /**
     * Places the bar for the touch event that opened the popup on parent, following the
     * configured gravity, and starts tracking that gesture.
     */
    fun show(event: MotionEvent, parent: View) {
        val metrics = resources.displayMetrics
        val location = IntArray(2)
        parent.getLocationOnScreen(location)
        dialogScreenX = (event.rawX.toInt() - dialogWidth / 2).coerceIn(0, maxOf(0, metrics.widthPixels - dialogWidth))
        val aboveTouch = event.rawY.toInt() - dialogHeight - config.popupMargin
        dialogScreenY = when (config.popupGravity) {
            PopupGravity.PARENT_TOP -> location[1] - dialogHeight - config.popupMargin
            PopupGravity.PARENT_BOTTOM -> location[1] + parent.height + config.popupMargin
            PopupGravity.SCREEN_TOP -> config.popupMargin
            PopupGravity.SCREEN_BOTTOM -> metrics.heightPixels - dialogHeight - config.popupMargin
            PopupGravity.CENTER -> (metrics.heightPixels - dialogHeight) / 2
            // Above the finger, or below it where there is no room above.
            else -> if (aboveTouch >= 0) aboveTouch else event.rawY.toInt() + config.popupMargin
        }
        openingGesture = true
        visibility = View.VISIBLE
        requestLayout()
    }

    /** Puts the bar back to its resting state; the popup calls this as it closes. */
    fun dismiss() {
        animator?.cancel()
        hovered = -1
        forEach { if (it is ImageView) it.layoutParams.size = size }
        label.visibility = View.GONE
        visibility = View.GONE
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Events come from the view that opened the popup as well as from the popup itself, so
        // they are placed by their screen coordinates.
        val location = IntArray(2)
        getLocationOnScreen(location)
        val index = indexAt(event.rawX - location[0], event.rawY - location[1])
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> hover(index)
            MotionEvent.ACTION_UP -> {
                if (index >= 0 || !openingGesture) select(index) else hover(-1)
                openingGesture = false
            }
            MotionEvent.ACTION_CANCEL -> hover(-1)
        }
        return true
    }

    private fun select(index: Int) {
        if (reactionSelectedListener?.invoke(index) != false) dismissListener?.invoke()
    }

    // The reaction under the point, or -1. An enlarged reaction rises above the bar, so the space
    // above it counts too.
    private fun indexAt(x: Float, y: Float): Int {
        if (y < dialogRect.top - (largeSize - size) || y > dialogRect.bottom) return -1
        return reactionViews.indexOfFirst { x >= it.left - config.horizontalMargin / 2 && x < it.right + config.horizontalMargin / 2 }
    }

    // Enlarges the reaction at index (none for -1) and shows its text, animating the sizes.
    private fun hover(index: Int) {
        if (index == hovered) return
        hovered = index
        val text = if (index >= 0) config.reactionTextProvider.textAt(index) else null
        label.text = text
        label.visibility = if (text != null) View.VISIBLE else View.GONE
        val moves = reactionViews.mapIndexed { i, view ->
            Pair(view.layoutParams.size, if (index < 0) size else if (i == index) largeSize else smallSize)
        }
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 100
            addUpdateListener { animation ->
                reactionViews.forEachIndexed { i, view -> view.layoutParams.size = moves[i].progressMove(animation.animatedFraction) }
                requestLayout()
            }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        reactionViews.forEach {
            val spec = MeasureSpec.makeMeasureSpec(it.layoutParams.size, MeasureSpec.EXACTLY)
            it.measure(spec, spec)
        }
        label.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST))
        // The bar can be placed anywhere on the screen, so the view takes all the room it gets.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val location = IntArray(2)
        getLocationOnScreen(location)
        val left = dialogScreenX - location[0]
        val top = dialogScreenY - location[1]
        dialogRect.set(left.toFloat(), top.toFloat(), (left + dialogWidth).toFloat(), (top + dialogHeight).toFloat())
        // Reactions stand on the bar's bottom line, so an enlarged one grows upward.
        val bottom = top + dialogHeight - config.verticalMargin
        var x = left + config.horizontalMargin
        reactionViews.forEach {
            val viewSize = it.layoutParams.size
            it.layout(x, bottom - viewSize, x + viewSize, bottom)
            x += viewSize + config.horizontalMargin
        }
        if (hovered >= 0) {
            val view = reactionViews[hovered]
            val labelLeft = (view.left + view.right - label.measuredWidth) / 2
            val labelBottom = view.top - config.verticalMargin
            label.layout(labelLeft, labelBottom - label.measuredHeight, labelLeft + label.measuredWidth, labelBottom)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val radius = config.popupCornerRadius.toFloat()
        canvas.drawRoundRect(dialogRect, radius, radius, backgroundPaint)
    }
}

// Square size: reading returns the width, writing sets both width and height.
internal var ViewGroup.LayoutParams.size: Int
    get() = width
    set(value) {
        width = value
        height = value
    }

private fun ViewGroup.forEach(action: (View) -> Unit) {
    for (childIndex in 0 until this.childCount) {
        val child = this.getChildAt(childIndex)
        action(child)
    }
}

/**
 * Linear interpolation between the pair's first and second values; see progressMove below.
 */
internal fun Pair<Int, Int>.progressMove(progress: Float) = progressMove(first, second, progress)

/**
 * e.g. from 10 to 15 at progress 0.5 gives 12, because toInt truncates 2.5 toward zero.
 */
private fun progressMove(from: Int, to: Int, progress: Float) = from + ((to - from) * progress).toInt()
