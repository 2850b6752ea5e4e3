/*
 * A full-screen transparent popup that hosts a CustomReactionViewGroup and works as a touch
 * listener for some anchor view. On the first touch it shows itself and starts the group at that
 * event; after that it forwards every touch to the group. The group is built lazily and tied back
 * to the popup's dismiss, so closing the group closes the popup. dismiss closes the group, clears
 * the expecting-reaction flag and then closes the window.
 */
package com.velredex.android.Utility.Views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.github.pgreze.reactions.ReactionsConfig
import com.velredex.android.Util.Interfaces

class CustomReactionPopup @JvmOverloads constructor(context: Context, reactionsConfig: ReactionsConfig, var reactionSelectedListener: ((Int) -> Boolean)? = null) : PopupWindow(context), View.OnTouchListener {

    /**
     * Built on first access, either in onTouch or in dismiss. That access comes after rootView,
     * declared below, has been initialized. The group captures reactionSelectedListener at that
     * moment. NONE gives no thread-safety, so first access must happen on a single thread.
     */
    private val view: CustomReactionViewGroup by lazy(LazyThreadSafetyMode.NONE) {
        val result = CustomReactionViewGroup(context, reactionsConfig)
        result.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        result.reactionSelectedListener = reactionSelectedListener
        rootView.addView(result)
        // A bound reference to this popup's dismiss, so when the group closes itself the whole
        // popup is closed too.
        result.dismissListener = ::dismiss
        result
    }
    var expectationInterface: Interfaces.ExpectingReaction? = null

    private val rootView = FrameLayout(context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    init {
        contentView = rootView

        // Fills the screen so the popup receives touches anywhere, not only on the group.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        // Lets the window take input focus.
        isFocusable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Only the first touch shows the window at the top-left of the anchor's window and opens
        // the group at the touch point.
        if (!isShowing) {
            showAtLocation(v, Gravity.NO_GRAVITY, 0, 0)
            view.show(event, v)
        }
        // This return value tells the touch system whether the anchor view consumed the event.
        return view.onTouchEvent(event)
    }

    override fun dismiss() {
        // Calling dismiss before any touch builds the group just so it can be dismissed.
        view.dismiss()
        expectationInterface?.setExpectingReaction(false)
        super.dismiss()
    }
}
