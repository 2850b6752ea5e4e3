/*
 * Shows a bottom sheet that deletes one comment through the host activity's user manager.
 * newInstance keeps the comment in a field and in the fragment arguments. onCreateView restores
 * the comment and the activity when those fields are empty, wires the delete row and plays an
 * opening sound. A successful delete refreshes the host's data and closes the sheet. A failure is
 * only printed. The delete subscription is held by the host's composite disposable.
 */
package com.velredex.android.Fragments.BottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Comment
import com.velredex.android.R
import com.velredex.android.Room.DraftEntity
import com.velredex.android.Util.AudioManager

class DeleteCommentBottomSheet : BottomSheetDialogFragment() {

    lateinit var completeBeat: LinearLayout
    lateinit var inviteFriends: LinearLayout
    lateinit var shareBeat: LinearLayout
    lateinit var deleteBeat: LinearLayout
    var sentContext: BaseActivity? = null

    var myBeats: RecyclerView? = null
    var beat: DraftEntity? = null
    var createBeatButton: TextView? = null
    var comment: Comment? = null

    companion object {
        /**
         * Use this to create the sheet: it also keeps the comment in the arguments. When the sheet
         * is recreated, onCreateView takes the comment from the arguments and sentContext from the
         * host, which the click handler dereferences with !!.
         */
        fun newInstance(
            comment: Comment,
            context: BaseActivity
        ): DeleteCommentBottomSheet {
            val fragment = DeleteCommentBottomSheet()
            fragment.sentContext = context
            fragment.comment = comment
            fragment.arguments = Bundle().apply { putSerializable("COMMENT_KEY", comment) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.bottom_sheet_delete_comment, container, false)
        // After recreation the fields set by newInstance are empty, so the host activity is used
        // if it is a BaseActivity; otherwise sentContext stays null and the click handler's !!
        // throws.
        if (sentContext == null) sentContext = activity as? BaseActivity
        if (comment == null) comment = arguments?.getSerializable("COMMENT_KEY") as Comment?

        deleteBeat = view.findViewById(R.id.delete_beat)
        deleteBeat.setOnClickListener {
            // Because of the safe call, when compositeDisposable is null Kotlin does not evaluate
            // the argument, so deleteComment is never called and nothing is subscribed.
            sentContext!!.compositeDisposable?.add(
                sentContext!!.userManager!!.deleteComment(comment)
                    .subscribe({ result ->
                        sentContext?.refreshData()
                        // Runs only on success; on error the sheet stays open so the user can try
                        // again.
                        dismiss()
                    }, { e ->
                        e.printStackTrace()
                    })
            )
        }

        // Runs on every view creation, so a recreated sheet plays the slide-in sound again.
        val audioManager: AudioManager? = AudioManager.getInstance(sentContext);
        audioManager?.playSound(R.raw.ui_menuslidefrombottom)
        return view
    }
}
