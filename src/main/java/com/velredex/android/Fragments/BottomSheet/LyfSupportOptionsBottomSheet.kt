/*
 * Shows a bottom sheet with three options for one chat thread: reporting it, ending it, or opening
 * an FAQ web page. newInstance sets the host activity and thread directly and also stores the
 * thread in the arguments. onCreateView restores whichever of the two is missing, wires each
 * option to the host activity or a view intent, and plays a slide-in sound. The thread must arrive
 * by one of these routes before onCreateView runs, because it is dereferenced with !!.
 */
package com.velredex.android.Fragments.BottomSheet

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants

import java.util.Date

class LyfSupportOptionsBottomSheet : BottomSheetDialogFragment() {

    private var sentContext: BaseActivity? = null

    lateinit var reportConvo: LinearLayout
    lateinit var endConvo: LinearLayout
    lateinit var faqs: LinearLayout

    var thread: ChatThread? = null

    companion object {
        /**
         * Fields are set directly, and the thread is also kept in the arguments. When the sheet is
         * recreated, onCreateView takes sentContext from the host activity and thread from the
         * arguments.
         */
        fun newInstance(thread: ChatThread, context: BaseActivity): LyfSupportOptionsBottomSheet {
            val fragment = LyfSupportOptionsBottomSheet()
            fragment.sentContext = context
            fragment.thread = thread
            fragment.arguments = Bundle().apply { putSerializable("THREAD_KEY", thread) }

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_support_options,
                container, false)
        // After recreation the directly set field is gone, so the host activity is used instead.
        // If the host is not a BaseActivity the field stays null, and the report and end taps then
        // do nothing.
        if (sentContext == null) sentContext = activity as? BaseActivity
        if (thread == null) thread = arguments?.getSerializable("THREAD_KEY") as ChatThread?

        reportConvo = view.findViewById(R.id.report_convo)
        endConvo = view.findViewById(R.id.end_conversation)
        faqs = view.findViewById(R.id.faqs)

        reportConvo.setOnClickListener {
            // The report is filed against the thread's id with the THREAD report type.
            sentContext?.generateReport(Constants.ReportType.THREAD, thread!!.threadId)
        }

        // An expired conversation can no longer be ended, so the option is only dimmed
        if ((Date()).time >= thread!!.expirationDate) {
            endConvo.alpha = 0.4f
        } else {
            // Expiry is checked once, against the current epoch milliseconds, when the view is
            // built. A sheet opened one second before expiry therefore keeps a working end option
            // after the thread expires.
            endConvo.setOnClickListener {
                sentContext?.endLyfSupportThread(thread!!)
            }
        }

        // The slide-in sound plays on every view creation, including after recreation.
        val audioManager = AudioManager.getInstance(sentContext)
        audioManager?.playSound(R.raw.ui_menuslidefrombottom)

        faqs.setOnClickListener {
            // The page opens in whichever app handles a view intent for this URL, and the launch
            // is started from the fragment itself.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.support-app.example/lyfsupport-faqs?nativeAppHeader=false"))
            startActivity(intent)
        }

        return view
    }
}
