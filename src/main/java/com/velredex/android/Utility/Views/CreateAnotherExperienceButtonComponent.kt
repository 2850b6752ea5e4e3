/*
 * A button component that plays a sound when tapped and then asks the hosting BaseActivity to open
 * a new experience. Each constructor casts the context to BaseActivity and then calls init, which
 * inflates the layout, binds the views and attaches the click listener.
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

class CreateAnotherExperienceButtonComponent : ConstraintLayout {
    private var controllerActivity: BaseActivity? = null
    private var button: Button? = null
    private var contentContainer: ConstraintLayout? = null
    constructor(context: Context) : super(context) {
        // Kotlin's as-cast throws ClassCastException for any context that is not a BaseActivity;
        // every constructor relies on this cast.
        controllerActivity = context as BaseActivity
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
        inflate(context, R.layout.component_create_another_experience_button, this)
        contentContainer = findViewById(R.id.content_container)
        // If the layout has no view with this id, the button stays null and no click listener is
        // set.
        button = findViewById(R.id.explore_all_beats)
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The sound starts before the new experience is opened.
                AudioManager.getInstance(controllerActivity).playSound(R.raw.ui_creatingexperience)
                controllerActivity?.openNewExperience()
            }
        })
    }
}
