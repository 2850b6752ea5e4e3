/*
 * Inflates a support call-to-action card whose button and content container both log analytics,
 * play a chat sound and then call the hosting activity's openLyfSupport. Each constructor casts
 * its context to BaseActivity before init, so any other context throws ClassCastException.
 */
package com.velredex.android.Utility.Views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

class LyfSupportCTAComponent : ConstraintLayout {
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
        View.inflate(context, R.layout.component_lyf_support_cta, this)

        contentContainer = findViewById(R.id.content_container)
        button = findViewById(R.id.lyf_support_button)
        button?.setOnClickListener {
            // Each tap logs two separately named events, one before and one after the sound, both
            // before navigation starts; the !! relies on the activity assigned in the constructor.
            FirebaseAnalytics.getInstance(controllerActivity!!).logEvent("Lyf_Support_CTA", null)
            AudioManager.getInstance(controllerActivity)?.playSound(R.raw.ui_chaticon)
            FirebaseAnalytics.getInstance(controllerActivity!!).logEvent("GetLyfSupport_CTA", null)
            controllerActivity?.openLyfSupport()
        }

        // Identical to the button handler, so a tap on the card body is logged and routed the same
        // way; change both blocks together.
        contentContainer?.setOnClickListener {
            FirebaseAnalytics.getInstance(controllerActivity!!).logEvent("Lyf_Support_CTA", null)
            AudioManager.getInstance(controllerActivity)?.playSound(R.raw.ui_chaticon)
            FirebaseAnalytics.getInstance(controllerActivity!!).logEvent("GetLyfSupport_CTA", null)
            controllerActivity?.openLyfSupport()
        }
    }
}
