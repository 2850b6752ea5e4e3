/*
 * Shows a blurred, centred dialog with one button that opens a support link through an ACTION_VIEW
 * intent. onCreateView removes the window's title and background, inflates the layout, and records
 * through the activity's userManager that the dialog was shown. It also makes the button log two
 * analytics events, play a sound and start the intent. onResume sets the window to 80% of the
 * display width, and blurConfig supplies a translucent black overlay for the blur.
 */
package com.velredex.android.Fragments.Dialogs

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.ms_square.etsyblur.BlurConfig
import com.ms_square.etsyblur.BlurDialogFragment

class LyfSupportAppDialog : BlurDialogFragment() {

    lateinit var dialogView: View
    lateinit var background: ImageView
    lateinit var btnDownload: Button


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // requestFeature must run before any content is set, so the no-title flag is applied here,
        // before the view is inflated and returned.
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.requestFeature(Window.FEATURE_NO_TITLE)
            }
        }

        dialogView = inflater.inflate(R.layout.fragment_lyf_support_app_dialog, container, false)
        background = dialogView.findViewById(R.id.background)
        btnDownload = dialogView.findViewById(R.id.btnDownload)

        // The cast needs the host to be a BaseActivity, or it throws ClassCastException; when
        // userManager is null, nothing is recorded.
        val userManager = (requireActivity() as BaseActivity).userManager
        userManager?.setKeyIsShowedLyfSupportDialog()

        btnDownload.setOnClickListener {
            FirebaseAnalytics.getInstance(requireActivity()).logEvent("Lyf_Support_CTA", null)
            AudioManager.getInstance(requireActivity() as BaseActivity).playSound(R.raw.ui_chaticon)
            FirebaseAnalytics.getInstance(requireActivity()).logEvent("GetLyfSupport_CTA", null)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("https://links.example/support")
            startActivity(intent)
        }

        return dialogView
    }

    /**
     * Looks up a drawable id by name; getIdentifier returns 0 when no drawable has that name.
     */
    fun getImage(imageName: String): Int {
        return resources.getIdentifier(imageName, "drawable", requireActivity().packageName)
    }

    @SuppressLint("WrongConstant")
    override fun onResume() {
        super.onResume()
        // This runs on each resume. On a display 1080 pixels wide, the dialog becomes 864 pixels
        // wide and as tall as its content.
        val dialog = dialog!!
        val window = dialog.window
        val size = Point()
        val display = window!!.windowManager.defaultDisplay
        display.getSize(size)
        val width = (size.x * 0.8).toInt()
        window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setGravity(Gravity.CENTER)
    }

    override fun blurConfig(): BlurConfig {
        return BlurConfig.Builder()
                .overlayColor(Color.parseColor("#99000000"))
                .debug(false)
                .build()
    }
}
