/*
 * On click, opens a fixed terms web address through an ACTION_VIEW intent started from the
 * activity.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.net.Uri
import android.view.View

internal class ShorthandTermsListener(private val activity: BaseActivity) : View.OnClickListener {

  override fun onClick(v: View?) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/support-terms/")))
  }
}
