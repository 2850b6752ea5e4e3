/*
 * Plays the close sound if an AudioManager instance exists, then dismisses the Dialog held in the
 * shared Ref.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.view.View

import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import kotlin.jvm.internal.Ref

internal class NewPurchaseCloseListener(private val activity: BaseActivity,
                               private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

  /**
   * The Ref is read at click time, not at construction.
   */
  override fun onClick(v: View?) {
    (AudioManager.getInstance(activity))?.playSound(R.raw.ui_xbutton)
      (dialog.element as Dialog).dismiss()
  }
}
