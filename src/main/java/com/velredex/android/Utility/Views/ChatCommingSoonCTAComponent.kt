/*
 * Custom ConstraintLayout that inflates the component_join_chat_cta layout into itself and keeps
 * its context as a BaseActivity. Each of the three constructors casts the context and stores it
 * before calling init, so building this view from any context that is not a BaseActivity throws
 * ClassCastException.
 */
package com.velredex.android.Utility.Views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R

public class ChatCommingSoonCTAComponent : ConstraintLayout {


    private  var contentContainer:ConstraintLayout? = null
    private  var button: Button? = null
    /**
     * Lateinit is safe to read after construction because every constructor assigns it first.
     */
    private  lateinit var controllerActivity: BaseActivity



    public constructor(context: Context) : super(context) {
        controllerActivity = context as BaseActivity
        init()
    }

    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        controllerActivity = context as BaseActivity
        init()
    }

    public constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        controllerActivity = context as BaseActivity
        init()
    }


    protected fun init() {
        // Passing this as the root attaches the inflated views directly as children of this
        // component.
        inflate(context, R.layout.component_join_chat_cta, this)


    }


}
