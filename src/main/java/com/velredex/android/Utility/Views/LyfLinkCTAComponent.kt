/*
 * Inflates a link call-to-action card; a tap on either its button or its content container plays a
 * chat sound and then calls the hosting activity's openLyfLink. Every constructor casts its
 * context to BaseActivity before init, so any other context throws ClassCastException.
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

class LyfLinkCTAComponent : ConstraintLayout {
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
    private var button :Button? = null

    protected fun init() {
        View.inflate(context, R.layout.component_lyf_link_cta, this)

        contentContainer = findViewById(R.id.content_container)
        button = findViewById(R.id.lyf_link_button)
        button?.setOnClickListener {
            // The safe call skips only the sound when getInstance returns null; openLyfLink still
            // runs.
            AudioManager.getInstance(controllerActivity)?.playSound(R.raw.ui_chaticon)
            controllerActivity?.openLyfLink()
        }

        // The container repeats the button's action so the whole card responds to a tap; keep both
        // handlers in step.
        contentContainer?.setOnClickListener {
            AudioManager.getInstance(controllerActivity)?.playSound(R.raw.ui_chaticon)
            controllerActivity?.openLyfLink()
        }
    }
}
