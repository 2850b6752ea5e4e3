/*
 * On click, sends a report: it vibrates for 500 ms, dismisses the dialog, then sends the typed
 * text with the report type and id through the user manager. Success goes to
 * ReportReceivedConsumer and errors to ReportErrorConsumer.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.velredex.android.Util.Constants

import kotlin.jvm.internal.Ref

class ReportSubmitListener(val activity: BaseActivity,
                           private val dialog: Ref.ObjectRef<*>,
                           private val type: Constants.ReportType,
                           private val id: String,
                           private val reportContent: Ref.ObjectRef<*>
) : View.OnClickListener {
    override fun onClick(v: View) {
        val v = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect needs API 26. Older devices use the plain duration overload for the same
        // 500 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(500)
        }

        (dialog.element as Dialog).dismiss()
        // The text is read at click time, so reportContent must hold a TextInputEditText. If
        // compositeDisposable is null, the safe call skips the whole report request.
        activity.compositeDisposable?.add(activity.userManager!!.report(type, id, (reportContent.element as TextInputEditText).text.toString())
                .subscribe(
                        ReportReceivedConsumer(this),
                        ReportErrorConsumer
                )
        )
    }
}
