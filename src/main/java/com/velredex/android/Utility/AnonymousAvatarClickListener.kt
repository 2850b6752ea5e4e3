/*
 * Click listener that hands its stored avatar to the mask selection interface each time the view
 * is clicked.
 */
package com.velredex.android.Utility

import android.view.View
import com.velredex.android.DataModels.AnonymousAvatar
import com.velredex.android.Util.Interfaces

internal class AnonymousAvatarClickListener(private val iface: Interfaces.MaskSelectionInterface, private val value: AnonymousAvatar) : View.OnClickListener{
    override fun onClick(view: View?) {
        iface.maskSelected(value)
    }
}
