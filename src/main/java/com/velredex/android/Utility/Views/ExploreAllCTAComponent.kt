/*
 * Inflates a call-to-action card and sends taps to the hosting activity's explore-all page. The
 * inner button and the surrounding content container run the same action, so a tap anywhere on the
 * card navigates, and no sound is played. Every constructor requires a BaseActivity context.
 */
package com.velredex.android.Utility.Views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R

class ExploreAllCTAComponent : ConstraintLayout {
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

    protected fun init() {
        View.inflate(context, R.layout.component_explore_all_cta, this)

        contentContainer = findViewById(R.id.content_container)
        button = findViewById(R.id.lyf_support_button)
        button?.setOnClickListener {
            controllerActivity?.showExploreAllPage()
        }

        // The container listener makes the whole card respond, not only the button; a tap that the
        // button consumes does not also reach this listener.
        contentContainer?.setOnClickListener {
            controllerActivity?.showExploreAllPage()
        }
    }
}
