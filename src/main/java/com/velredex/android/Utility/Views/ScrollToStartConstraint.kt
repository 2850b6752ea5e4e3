package com.velredex.android.Utility.Views

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.velredex.android.Activities.BaseActivity

/**
 * A home section whose own list can be sent back to its first item. MainActivityRework calls
 * scrollToStart on each such section when the home page scrolls to the top. Subclasses set
 * controllerActivity from the context they are built with, which must be a BaseActivity.
 */
abstract class ScrollToStartConstraint : ConstraintLayout {

    protected var controllerActivity: BaseActivity? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    abstract fun scrollToStart()
}
