/*
 * Shows a bottom sheet of actions on another user's profile: friend request, unfriend, block and
 * report. The host activity and the user arrive through the factory or, after recreation, from the
 * host and the arguments. onCreateView inflates the layout, binds the option rows, and sets which
 * rows are visible and clickable from the user's friend status. Each network action is an Rx call
 * on the host's userManager, added to the host's compositeDisposable. On success the sheet closes
 * and the host either reloads or finishes.
 */
package com.velredex.android.Fragments.BottomSheet

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.User
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants

class ProfileOptionsBottomSheet : BottomSheetDialogFragment() {


    /**
     * These rows are assigned in onCreateView before any listener is set, so reading them earlier
     * throws.
     */
    lateinit var requestToChat: LinearLayout
    lateinit var friendUser: LinearLayout
    lateinit var unfriendUser: LinearLayout
    lateinit var blockUser: LinearLayout
    lateinit var reportUser: LinearLayout

    var myBeats: RecyclerView? = null
    var createBeatButton: TextView? = null
    /**
     * This is the host activity, used as the dialog and toast context and for userManager,
     * compositeDisposable, refreshData, finish and generateReport. It is null after recreation
     * until onCreateView fills it.
     */
    private var sentContext: BaseActivity? = null
    var user: User? = null

    companion object {
        /**
         * The host activity and user are set through this factory, and the user is also kept in
         * the arguments. When the sheet is recreated, onCreateView takes the activity from the
         * host and the user from the arguments. Every click handler depends on both.
         */
        fun newInstance(user: User, context: BaseActivity): ProfileOptionsBottomSheet {
            val fragment = ProfileOptionsBottomSheet()
            fragment.sentContext = context
            fragment.user = user
            fragment.arguments = Bundle().apply { putSerializable("USER_KEY", user) }
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.bottom_sheet_profile_options, container, false)
        // The factory sets these fields only on that instance, so a recreated fragment has to
        // rebuild them. If the host is not a BaseActivity, the field stays null and every
        // sentContext?. call does nothing.
        if (sentContext == null) sentContext = activity as? BaseActivity
        if (user == null) user = arguments?.getSerializable("USER_KEY") as User?

        requestToChat = root.findViewById(R.id.request_to_chat)
        friendUser = root.findViewById(R.id.send_friend_request)
        unfriendUser = root.findViewById(R.id.unfriend_user)
        blockUser = root.findViewById(R.id.block_user)
        reportUser = root.findViewById(R.id.report_user)

        // The slide-in sound plays each time the view is created, including after recreation.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        // A status of 1 swaps the friend row for the unfriend row. Any value other than 1 or 2
        // leaves the friend row clickable to send a request.
        if(user?.friendStatus == 1) {
            friendUser.visibility = View.GONE
            unfriendUser.visibility = View.VISIBLE
        } else {
            // Pending request: dim the friend option and leave it inactive
            if(user?.friendStatus == 2)
                friendUser.alpha = 0.4F
            else
                friendUser.setOnClickListener{
                    // The subscription lives in the host's disposable set, so its result can still
                    // call dismiss and refreshData after the user leaves the sheet.
                    sentContext?.compositeDisposable?.add(
                        sentContext?.userManager!!.requestFriend(user!!.userId)
                            .subscribe(
                                {
                                    dismiss()
                                    sentContext?.refreshData()
                                },
                                {e ->
                                    Toast.makeText(sentContext, "An error occurred. Please try again later.", Toast.LENGTH_LONG).show()
                                    e.printStackTrace()
                                }
                            )
                    )
                }
            // Show friend request or pending icon
            friendUser.visibility = View.VISIBLE
            unfriendUser.visibility = View.GONE
        }

        // Hide chat option
        requestToChat.visibility = View.GONE

        // The row only opens a confirmation dialog. removeFriend runs only from the positive
        // button.
        unfriendUser.setOnClickListener{
            val builder = AlertDialog.Builder(sentContext)
                .setTitle("Are you sure?")

            builder.setMessage(String.format("Once you remove %s as your friend, you will have to send a request if you want to be friends again.", user!!.displayName))
                .setNegativeButton("Cancel") { dialog, _ ->
                    AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_xbutton)
                    dialog.dismiss();
                }
                .setPositiveButton("Remove Friend") { dialog, _ ->
                    dialog.dismiss();
                    sentContext?.compositeDisposable?.add(
                        sentContext?.userManager!!.removeFriend(user!!.userId)
                            .subscribe(
                                {
                                    dismiss()
                                    sentContext?.refreshData()
                                },
                                { e ->
                                    e.printStackTrace()
                                }
                            )
                    )
                }.create().show()

            // This sound plays after show() returns, so it plays together with the dialog opening.
            AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup)
        }

        blockUser.setOnClickListener{
            val builder = AlertDialog.Builder(sentContext)
                .setTitle("Are you sure?")

            builder.setMessage(String.format("Once you block %s, you will no longer be able to see messages, beats, or comments by this user.", user!!.displayName))
                .setNegativeButton("Cancel") { dialog, _ ->
                    AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_xbutton)
                    dialog.dismiss();
                }
                .setPositiveButton("Block User") { dialog, _ ->
                    dialog.dismiss();
                    sentContext?.compositeDisposable?.add(
                        sentContext?.userManager!!.blockUser(user!!.userId)
                            .subscribe(
                                {
                                    dismiss()
                                    // A successful block also finishes the host activity, not only
                                    // this sheet, presumably because it shows the blocked user.
                                    // The unfriend path reloads the host instead.
                                    sentContext?.finish()
                                },
                                { e ->
                                    e.printStackTrace()
                                }
                            )
                    )
                }.create().show()

            AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_popup)
        }

        reportUser.setOnClickListener {
            // The report is passed to the host with the user id as a string. The sheet then closes
            // at once, without waiting for any result from the report.
            sentContext?.generateReport(Constants.ReportType.USER, user!!.userId.toString())
            dismiss()
        }

        return root;
    }

}
