/*
 * Shows a bottom sheet of actions for one chat thread: delete it after a confirmation alert, or
 * report it through the host activity. The host activity and the thread come from newInstance, or
 * after recreation from the activity and the fragment arguments. Both must be present before any
 * button is tapped, because the click handlers force-unwrap them. A successful delete refreshes
 * the host's data, closes the sheet and opens a dialog asking why the conversation ended. The
 * chosen reason is then sent with endConversation through the same disposable container, and most
 * steps play a UI sound through AudioManager.
 */
package com.velredex.android.Fragments.BottomSheet

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants

import io.reactivex.functions.Consumer

class ThreadOptionsBottomSheet : BottomSheetDialogFragment() {

    /**
     * The host activity supplies the dialogs' context, the sounds, the network managers,
     * refreshData and generateReport, so it must outlive the sheet's own views.
     */
    private var sentContext: BaseActivity? = null
    var thread: ChatThread? = null

    var myBeats: RecyclerView? = null
    var createBeatButton: TextView? = null
    /**
     * Assigned in onCreateView; reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var reportConvo: LinearLayout
    lateinit var endConvo: LinearLayout

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.bottom_sheet_thread_options, container, false)
        // Fields set by newInstance win; after recreation they are null and are restored here, and
        // a host that is not a BaseActivity leaves sentContext null.
        if (sentContext == null) sentContext = activity as? BaseActivity
        // A missing key yields null, leaving thread null for the handlers below.
        if (thread == null) thread = arguments?.getSerializable("THREAD_KEY") as ChatThread?

        reportConvo = rootView.findViewById(R.id.report_convo)
        endConvo = rootView.findViewById(R.id.end_conversation)

        endConvo.setOnClickListener {
            // The alert is built on the activity, not the sheet, so it is a separate window, and
            // the popup sound below plays as it opens.
            AlertDialog.Builder(sentContext!!)
                .setTitle("Delete Conversation")
                .setMessage("Are you sure you want to delete this conversation? This cannot be undone.")
                .setPositiveButton("End Now"
                ) { _, _ ->
                    if (sentContext!!.compositeDisposable != null) {
                        // The request is tied to the activity's disposable container. The sheet
                        // refreshes data, closes and asks why the conversation ended only on
                        // success; on error nothing happens and the sheet stays open.
                        sentContext?.compositeDisposable?.add(
                            sentContext?.userManager!!.deleteThread(thread)
                                .subscribe(Consumer {
                                        sentContext?.refreshData()
                                        dismiss()
                                        // This runs after dismiss, which is workable because the
                                        // feedback dialog uses the activity as its context rather
                                        // than the sheet.
                                        showFeedbackDialog()
                                }, Consumer {})
                        )
                    }
                }
                .setNegativeButton("Cancel") { _, _ ->
                    AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_xbutton)
                    // Cancel closes both the alert and the sheet.
                    dismiss()
                }
                .show()
            AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup)
        }

        reportConvo.setOnClickListener {
            // The sheet closes first, and then the report is started for this thread's id, which
            // must be non-null.
            dismiss()
            sentContext?.generateReport(Constants.ReportType.THREAD, thread!!.threadId!!)
        }

        // Plays each time the view is created, so a recreated sheet plays it again.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)
        return rootView
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun showFeedbackDialog() {
        // getActivityInfo can throw NameNotFoundException, which the annotation above declares for
        // Java callers.
        val activityInfo = sentContext!!.packageManager.getActivityInfo(
                sentContext!!.componentName,
                0
        )
        activityInfo.themeResource
        // The window background is made transparent below so that only the layout's own drawing
        // shows around the content.
        val dialog = Dialog(sentContext!!, R.style.TransparentStatusBar)
        dialog.setContentView(R.layout.dialog_end_reason)
        // Back and outside taps are ignored, so only a wired reason row or the dismiss button
        // closes the dialog.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val feedback1: ConstraintLayout = dialog.findViewById(R.id.feedback1)
        val feedback2: ConstraintLayout = dialog.findViewById(R.id.feedback2)
        val feedback3: ConstraintLayout = dialog.findViewById(R.id.feedback3)
        val feedback4: ConstraintLayout = dialog.findViewById(R.id.feedback4)

        val reason1: TextView = dialog.findViewById(R.id.reason1)
        val reason2: TextView = dialog.findViewById(R.id.reason2)
        val reason3: TextView = dialog.findViewById(R.id.reason3)
        val reason4: TextView = dialog.findViewById(R.id.reason4)

        val button: Button = dialog.findViewById(R.id.dismiss)

        // Example: a flag of null or 0 wires only the first row, which sends reason 1; a flag of 1
        // wires rows two to four, which send 2, 3 and 4. Rows left unwired have no listener, so
        // taps on them do nothing.
        val hasReplies = thread!!.has_replies_flag
        if (hasReplies == null || hasReplies != 1) {
            //thread has no replies: only the first reason is selectable
            reason1.setTextColor(ContextCompat.getColor(sentContext!!, R.color.bright_mint))
            feedback1.setOnClickListener {
                dialog.dismiss()
                // The dialog closes before the request; success only refreshes the host's data,
                // and errors are just printed.
                sentContext?.compositeDisposable!!.add(
                    sentContext?.userManager!!.endConversation(thread, 1)
                        .subscribe(
                            Consumer { data ->
                                sentContext?.refreshData()
                            },
                            Consumer {
                                it.printStackTrace()
                            }
                        )
                )
            }

            // Grey text marks the rows that got no listener in this branch.
            reason2.setTextColor(ContextCompat.getColor(sentContext!!, R.color.hint_grey))
            reason3.setTextColor(ContextCompat.getColor(sentContext!!, R.color.hint_grey))
            reason4.setTextColor(ContextCompat.getColor(sentContext!!, R.color.hint_grey))
        } else {
            //thread has replies: reasons two to four are selectable
            reason1.setTextColor(ContextCompat.getColor(sentContext!!, R.color.hint_grey))
            reason2.setTextColor(ContextCompat.getColor(sentContext!!, R.color.bright_mint))
            // Each row sends the same number as its position, so reordering rows in the layout
            // changes which reason a tap reports.
            feedback2.setOnClickListener {
                dialog.dismiss()
                sentContext?.compositeDisposable!!.add(
                    sentContext?.userManager!!.endConversation(thread, 2)
                        .subscribe(
                            Consumer { data ->
                                sentContext?.refreshData()
                            },
                            Consumer {
                                it.printStackTrace()
                            }
                        )
                )
            }

            reason3.setTextColor(ContextCompat.getColor(sentContext!!, R.color.bright_mint))
            feedback3.setOnClickListener {
                dialog.dismiss()
                sentContext?.compositeDisposable!!.add(
                    sentContext?.userManager!!.endConversation(thread, 3)
                        .subscribe(
                            Consumer { data ->
                                sentContext?.refreshData()
                            },
                            Consumer {
                                it.printStackTrace()
                            }
                        )
                )
            }

            reason4.setTextColor(ContextCompat.getColor(sentContext!!, R.color.bright_mint))
            feedback4.setOnClickListener {
                dialog.dismiss()
                sentContext?.compositeDisposable!!.add(
                    sentContext?.userManager!!.endConversation(thread, 4)
                        .subscribe(
                            Consumer { data ->
                                sentContext?.refreshData()
                            },
                            Consumer {
                                it.printStackTrace()
                            }
                        )
                )
            }
        }

        // Closes the dialog without sending any reason.
        button.setOnClickListener {
            AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_xbutton)
            dialog.dismiss()
        }

        dialog.show()
        // The popup sound plays once the dialog is on screen.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup)
    }

    companion object {

        /**
         * sentContext and thread are set here, by direct assignment, and thread is also kept in the
         * arguments. When the sheet is recreated, onCreateView takes sentContext from the host
         * activity and thread from the arguments.
         */
        fun newInstance(
                thread: ChatThread,
                context: BaseActivity
        ): ThreadOptionsBottomSheet {
            val fragmentThreadOptions = ThreadOptionsBottomSheet()
            fragmentThreadOptions.sentContext = context
            fragmentThreadOptions.thread = thread
            // putSerializable requires ChatThread to be Serializable; this copy in the arguments
            // is the only one that survives recreation.
            fragmentThreadOptions.arguments = Bundle().apply { putSerializable("THREAD_KEY", thread) }
            return fragmentThreadOptions
        }
    }
}
