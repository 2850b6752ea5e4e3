/*
 * A call-to-action card that plays a sound and asks the hosting BaseActivity to open a new
 * experience. Both the button and the whole container trigger this same action. The another flag
 * changes the button label, but only when it is set before init runs, which only the two-argument
 * constructor does.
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

class CreateExperienceCTAComponent : ConstraintLayout {
    private var controllerActivity: BaseActivity? = null
    private var button: Button? = null
    private var contentContainer: ConstraintLayout? = null
    /**
     * init reads this only once, so setting it after construction does not relabel the button.
     */
    var another: Boolean = false

    constructor(context: Context) : super(context) {
        controllerActivity = context as BaseActivity
        init()
    }
    constructor(context: Context, another: Boolean) : super(context) {
        controllerActivity = context as BaseActivity
        // This must be assigned before init, because init reads it to pick the label.
        this.another = another
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        controllerActivity = context as BaseActivity
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        controllerActivity = context as BaseActivity
        init()
    }

    protected fun init() {
        inflate(context, R.layout.component_create_experience, this)
        contentContainer = findViewById(R.id.content_container)
        button = findViewById(R.id.new_experience_button)
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AudioManager.getInstance(controllerActivity)?.playSound(R.raw.ui_chaticon)
                controllerActivity?.openNewExperience()
            }
        })
        // When the flag is false, the button keeps the text set in the layout.
        if(another){
            button?.text = "Create Another Experience"
        }
        // Tapping anywhere on the container, not only on the button, opens a new experience.
        contentContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AudioManager.getInstance(controllerActivity)?.playSound(R.raw.ui_chaticon)
                controllerActivity?.openNewExperience()
            }
        })
    }
}
