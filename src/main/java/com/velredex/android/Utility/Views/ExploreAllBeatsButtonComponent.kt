/*
 * Inflates a layout holding a button and, when that button is tapped, plays a navigation sound and
 * opens the hosting activity's explore-all page. Every constructor casts its context to
 * BaseActivity before init runs, so the view must be created within such an activity or
 * construction fails with ClassCastException.
 */
package com.velredex.android.Utility.Views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class ExploreAllBeatsButtonComponent : ConstraintLayout {
    private var controllerActivity: BaseActivity? = null

    constructor(context: Context) : super(context) {
        this.controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        this.controllerActivity = context as BaseActivity
        init()
    }

    private var contentContainer : ConstraintLayout? = null
    private var button : Button? = null

    /**
     * Called from each constructor after controllerActivity is assigned, so the click listener
     * below always has an activity to reach when it fires.
     */
    protected fun init() {
        View.inflate(context, R.layout.component_explore_beats_button, this)

        contentContainer = findViewById(R.id.content_container)
        button = findViewById(R.id.explore_all_beats)
        button?.setOnClickListener {
            AudioManager.getInstance(controllerActivity).playSound(R.raw.ui_navigation_tab)
            controllerActivity?.showExploreAllPage()
        }
    }
}
