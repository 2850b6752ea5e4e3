/*
 * Shows a bottom sheet of actions for one chat thread: ending it, viewing the other user's
 * profile, deleting it, opening a help page in a browser, and reporting it. onCreateView restores
 * the host activity and the thread when they are missing, binds the five option rows, and wires
 * each one to a confirmation dialog or a direct action. For threads that have not expired, ending
 * goes through an AlertDialog whose positive button opens showFeedbackDialog. In that dialog,
 * picking a reason sends endConversation with the reason's number through the host's userManager,
 * and the subscription is added to the host's compositeDisposable. AudioManager sounds accompany
 * each popup, each cancel and the sheet sliding in.
 */
package com.velredex.android.Fragments.BottomSheet

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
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
import com.velredex.android.Activities.LyfLinkDetailActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.DataModels.ThreadUser
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants

import io.reactivex.functions.Consumer

/**
 * Thread and sentContext are plain fields set by newInstance, which also keeps the thread in the
 * arguments. When the sheet is recreated, onCreateView takes sentContext from the host activity
 * and thread from the arguments. Every handler below relies on both being non-null.
 */
class LyfLinkOptionsBottomSheet : BottomSheetDialogFragment() {

    /**
     * The five option rows are lateinit and are assigned only in onCreateView, so reading one
     * before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var reportConvo: LinearLayout
    lateinit var endConvo: LinearLayout
    lateinit var viewProfile: LinearLayout
    lateinit var faqs: LinearLayout
    lateinit var deleteConvo: LinearLayout
    var myBeats: RecyclerView? = null
    var sentContext: BaseActivity? = null
    var thread: ChatThread? = null
    var createBeatButton: TextView? = null

    companion object {
        /**
         * This is the only entry point that sets thread and sentContext; the thread also goes into
         * the arguments, so a recreated sheet has it again.
         */
        fun newInstance(thread: ChatThread, context: BaseActivity): LyfLinkOptionsBottomSheet {
            val fragment = LyfLinkOptionsBottomSheet()
            fragment.sentContext = context
            fragment.thread = thread
            // The key here must match the one read in onCreateView.
            fragment.arguments = Bundle().apply { putSerializable("THREAD_KEY", thread) }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Use the layout for the bottom sheet
        val rootView = inflater.inflate(R.layout.bottom_sheet_lyf_link_options, container, false)
        // The as? cast yields null instead of throwing when the host is not a BaseActivity.
        if (sentContext == null) sentContext = activity as? BaseActivity
        // The arguments are read only when the field is still null, so a thread set by newInstance
        // takes priority over the stored copy.
        if (thread == null) thread = arguments?.getSerializable("THREAD_KEY") as ChatThread?

        reportConvo = rootView.findViewById<LinearLayout>(R.id.report_convo)
        endConvo = rootView.findViewById<LinearLayout>(R.id.end_conversation)
        viewProfile = rootView.findViewById<LinearLayout>(R.id.view_profile)
        faqs = rootView.findViewById<LinearLayout>(R.id.faqs)
        deleteConvo = rootView.findViewById<LinearLayout>(R.id.delete_convo)

        // When expired_flag is 1, End Conversation gets no listener and is dimmed instead. Only
        // threads that have not expired can be ended from this sheet.
        if (thread!!.expired_flag != 1) {
            endConvo.setOnClickListener(object : android.view.View.OnClickListener{
                override fun onClick(view: View?) {
                    // The positive path does not dismiss this sheet, so it stays under the
                    // feedback dialog; only Cancel closes it.
                    val alertDialogBuilder = AlertDialog.Builder(sentContext!!)
                    alertDialogBuilder
                        .setTitle("Not in the mood?")
                        .setMessage("If you end this conversation now, before any messages are sent, you " +
                                "will be able to start another conversation later today.\nRemember " +
                                "you are limited to one conversation per day!")
                        .setPositiveButton("End Now", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Confirming does not end the thread yet; no request is sent until
                                // a reason is picked in the feedback dialog.
                                showFeedbackDialog()
                            }
                        })
                        .setNegativeButton("Cancel", object : DialogInterface.OnClickListener{
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                val audio = AudioManager.getInstance(sentContext)
                                audio?.playSound(R.raw.ui_xbutton)
                                // Cancel closes the alert and this sheet together.
                                dismiss()
                            }
                        })

                    alertDialogBuilder.show()

                    val audio = AudioManager.getInstance(sentContext)
                    audio?.playSound(R.raw.ui_popup)
                }
            })
        } else {
            // The row stays visible at 40% opacity but does nothing when tapped.
            endConvo.alpha = 0.4f
        }

        // Only the first entry of users is read, here and in the profile handler. users must be
        // non-null and non-empty, and its first element must be a ThreadUser, or this line throws.
        val user = thread!!.users!![0] as ThreadUser

        // The profile row appears only when identity_shared_flag is exactly 1. Any other value
        // hides it with GONE, so it takes no space in the layout.
        if (user.identity_shared_flag != 1) {
            viewProfile.visibility = View.GONE
        } else {
            viewProfile.visibility = View.VISIBLE
            viewProfile.setOnClickListener(object : android.view.View.OnClickListener{
                override fun onClick(view: View?) {
                    // The sheet closes before the profile activity starts. The intent carries the
                    // first user's userId under "USER_ID".
                    this@LyfLinkOptionsBottomSheet.dismiss()
                    val intent = Intent(sentContext, ProfileActivityRework::class.java)
                    intent.putExtra("USER_ID", ((this@LyfLinkOptionsBottomSheet.thread as ChatThread).users!![0] as ThreadUser).userId)
                    sentContext?.startActivity(intent)
                }
            })
        }

        // Unlike End and View Profile, Delete is wired whatever the thread's flags are.
        deleteConvo.setOnClickListener(object : android.view.View.OnClickListener{
            override fun onClick(view: View?) {
                val alertDialogBuilder = AlertDialog.Builder(sentContext!!)
                alertDialogBuilder
                    .setTitle("Delete Conversation")
                    .setMessage("Are you sure you want to delete this conversation? This cannot be undone.")
                    .setPositiveButton("Delete Now", object : DialogInterface.OnClickListener{
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            // If compositeDisposable is null, the safe call skips its whole
                            // argument, so deleteThread is not called at all.
                            val compositeDisposable = (sentContext as BaseActivity).compositeDisposable
                            compositeDisposable?.add((sentContext as BaseActivity).userManager!!.deleteThread(thread)
                                .subscribe(object : Consumer<MessageResponse>{
                                    override fun accept(data: MessageResponse) {
                                        // On success the host reloads its data and then the sheet
                                        // closes.
                                        sentContext?.refreshData()
                                        dismiss()
                                    }
                                }, object : Consumer<Throwable> {
                                    override fun accept(e: Throwable) {
                                    }
                                }))
                        }
                    })
                    .setNegativeButton("Cancel", object : DialogInterface.OnClickListener{
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            val audio = AudioManager.getInstance(sentContext)
                            audio?.playSound(R.raw.ui_xbutton)
                            dismiss()
                        }
                    })

                alertDialogBuilder.show()

                val audio = AudioManager.getInstance(sentContext)
                audio?.playSound(R.raw.ui_popup)
            }
        })

        faqs.setOnClickListener(object : android.view.View.OnClickListener{
            override fun onClick(view: View?) {

                val webPage = Uri.parse("https://www.example-app.example/lyflink-faqs?nativeAppHeader=false")
                // ACTION_VIEW hands the page to whatever app handles web URIs. This uses the
                // fragment's startActivity, while the profile handler uses the host's.
                val webIntent = Intent(Intent.ACTION_VIEW, webPage)
                startActivity(webIntent)
            }
        })

        // Reporting is handed to the host's generateReport with the THREAD type and the thread's
        // id. The sheet stays open.
        reportConvo.setOnClickListener(object : android.view.View.OnClickListener{
            override fun onClick(view: View?) {
                (sentContext as? BaseActivity)?.generateReport(Constants.ReportType.THREAD, thread!!.threadId)
            }
        })

        // The slide-in sound plays each time onCreateView runs.
        val audio = AudioManager.getInstance(sentContext)
        audio?.playSound(R.raw.ui_menuslidefrombottom)

        return rootView
    }

    /**
     * Builds a dialog of four end reasons; which reasons respond depends on has_replies_flag. Each
     * active row dismisses the dialog and calls endConversation with a fixed number from 1 to 4,
     * so the number sent depends on which row is tapped, not on its text. sentContext must be set,
     * as the !! on the first line enforces.
     */
    fun showFeedbackDialog() {
        val pm: PackageManager = sentContext!!.getPackageManager()
        val ai = pm.getActivityInfo(sentContext!!.getComponentName(), 0)

        val theme = ai.themeResource

        // The dialog uses the TransparentStatusBar style. The window background is cleared just
        // below so that only the layout's own drawing shows.
        val dialog = Dialog(sentContext!!, R.style.TransparentStatusBar)
        dialog.setContentView(R.layout.dialog_end_reason)
        // Back presses and outside taps do not close the dialog; only an active reason or the
        // dismiss button does.
        dialog.setCancelable(false)

        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }

        val reason1 = dialog.findViewById<TextView>(R.id.reason1)

        val reason2 = dialog.findViewById<TextView>(R.id.reason2)

        val reason3 = dialog.findViewById<TextView>(R.id.reason3)

        val reason4 = dialog.findViewById<TextView>(R.id.reason4)

        val val1 = dialog.findViewById<ConstraintLayout>(R.id.feedback1)

        val val2 = dialog.findViewById<ConstraintLayout>(R.id.feedback2)

        val val3 = dialog.findViewById<ConstraintLayout>(R.id.feedback3)

        val val4 = dialog.findViewById<ConstraintLayout>(R.id.feedback4)

        val dismiss = dialog.findViewById<Button>(R.id.dismiss)

        // Without replies only the first reason can be picked; with replies only the other three
        if (thread!!.has_replies_flag != 1) {
            // Active reasons are colored bright_mint and inactive ones hint_grey. Inactive rows
            // get no listener, so the color is the only cue that they cannot be picked.
            reason1.setTextColor(ContextCompat.getColor((this.sentContext as BaseActivity), R.color.bright_mint))

            val1.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                    // The dialog closes before the request is sent, and the subscription goes into
                    // the host's compositeDisposable. The other three handlers follow the same
                    // pattern and differ only in the reason number.
                    sentContext?.compositeDisposable!!.add(sentContext!!.userManager!!.endConversation(thread, 1)
                        .subscribe(object : Consumer<MessageResponse> {
                            override fun accept(data: MessageResponse) {

                                // After success, a host that is LyfLinkDetailActivity is finished,
                                // since its conversation has ended; any other host refreshes its
                                // data. This sheet is not dismissed here.
                                if (sentContext is LyfLinkDetailActivity) {
                                    sentContext?.finish()
                                } else {
                                    sentContext?.refreshData()
                                }

                            }
                        }, object : Consumer<Throwable>{
                            override fun accept(e: Throwable) {
                                // Failures are only printed. The dialog has already closed, so
                                // nothing is shown to the user.
                                e.printStackTrace()
                            }
                        }))
                }
            })
            reason2.setTextColor(ContextCompat.getColor((this.sentContext as BaseActivity), R.color.hint_grey))
            reason3.setTextColor(ContextCompat.getColor((this.sentContext as BaseActivity), R.color.hint_grey))
            reason4.setTextColor(ContextCompat.getColor((this.sentContext as BaseActivity), R.color.hint_grey))

        } else {

            // With replies, reasons 2 to 4 are active. For example, tapping the third row sends
            // endConversation(thread, 3).
            reason1.setTextColor(ContextCompat.getColor((this.sentContext as BaseActivity), R.color.hint_grey))

            reason2.setTextColor(ContextCompat.getColor((this.sentContext as BaseActivity), R.color.bright_mint))

            val2.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                    sentContext?.compositeDisposable!!.add(sentContext!!.userManager!!.endConversation(thread, 2)
                        .subscribe(object : Consumer<MessageResponse> {
                            override fun accept(data: MessageResponse) {

                                if (sentContext is LyfLinkDetailActivity) {
                                    sentContext?.finish()
                                } else {
                                    sentContext?.refreshData()
                                }

                            }
                        }, object : Consumer<Throwable>{
                            override fun accept(e: Throwable) {
                                e.printStackTrace()
                            }
                        }))
                }
            })

            reason3.setTextColor(ContextCompat.getColor((this.sentContext as BaseActivity), R.color.bright_mint))

            val3.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                    sentContext?.compositeDisposable!!.add(sentContext!!.userManager!!.endConversation(thread, 3)
                        .subscribe(object : Consumer<MessageResponse> {
                            override fun accept(data: MessageResponse) {

                                if (sentContext is LyfLinkDetailActivity) {
                                    sentContext?.finish()
                                } else {
                                    sentContext?.refreshData()
                                }

                            }
                        }, object : Consumer<Throwable>{
                            override fun accept(e: Throwable) {
                                e.printStackTrace()
                            }
                        }))
                }
            })

            reason4.setTextColor(ContextCompat.getColor((this.sentContext as BaseActivity), R.color.bright_mint))

            val4.setOnClickListener(object : android.view.View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                    sentContext?.compositeDisposable!!.add(sentContext!!.userManager!!.endConversation(thread, 4)
                        .subscribe(object : Consumer<MessageResponse> {
                            override fun accept(data: MessageResponse) {

                                if (sentContext is LyfLinkDetailActivity) {
                                    sentContext?.finish()
                                } else {
                                    sentContext?.refreshData()
                                }

                            }
                        }, object : Consumer<Throwable>{
                            override fun accept(e: Throwable) {
                                e.printStackTrace()
                            }
                        }))
                }
            })

        }

        // This button closes only the feedback dialog. The thread is not ended, and the sheet
        // underneath stays open.
        dismiss.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(view: View?) {

                val audio = AudioManager.getInstance(sentContext)
                audio?.playSound(R.raw.ui_xbutton)

                dialog.dismiss()
            }
        })

        dialog.show()

        // The popup sound plays right after the dialog is shown.
        val audio = AudioManager.getInstance(sentContext)
        audio?.playSound(R.raw.ui_popup)
    }
}
