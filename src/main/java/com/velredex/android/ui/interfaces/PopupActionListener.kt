package com.velredex.android.ui.interfaces

/**
 * Callback pair for a popup's positive and negative choices.
 */
interface PopupActionListener {

    fun onPositiveSelected()
    fun onNegativeSelected()


}
