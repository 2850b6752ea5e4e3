/*
 * Shows a bottom sheet that deletes one saved draft from the local Room database named "drafts".
 * newInstance keeps the draft in a field and in the fragment arguments, and onCreateView restores
 * both the draft and the host activity when they are missing. A click moves the work off the main
 * thread. There the database is built, the draft is deleted and the database is closed. Then the
 * host is told to refresh and the sheet is dismissed. An opening sound plays when the view is
 * created.
 */
package com.velredex.android.Fragments.BottomSheet

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Room.AppDatabase
import com.velredex.android.Room.DraftEntity
import com.velredex.android.Util.AudioManager

class DeleteDraftBottomSheet : BottomSheetDialogFragment() {

    lateinit var completeBeat: LinearLayout
    lateinit var inviteFriends: LinearLayout
    lateinit var shareBeat: LinearLayout
    lateinit var deleteBeat: LinearLayout
    var sentContext: BaseActivity? = null

    var myBeats: RecyclerView? = null
    var beat: DraftEntity? = null
    var createBeatButton: TextView? = null

    companion object {
        /**
         * Also keeps the draft in the arguments. When the sheet is recreated, onCreateView takes
         * the draft from the arguments and sentContext from the host.
         */
        fun newInstance(beat: DraftEntity, context: BaseActivity): DeleteDraftBottomSheet {
            val fragment = DeleteDraftBottomSheet()
            fragment.sentContext = context
            fragment.beat = beat
            fragment.arguments = Bundle().apply { putSerializable("DRAFT_KEY", beat) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.bottom_sheet_delete_draft, container, false)
        // A recreated sheet has no sentContext from newInstance, so the host activity is used if
        // it is a BaseActivity.
        if (sentContext == null) sentContext = activity as? BaseActivity
        if (beat == null) beat = arguments?.getSerializable("DRAFT_KEY") as DraftEntity?

        deleteBeat = view.findViewById(R.id.delete_beat)
        deleteBeat.setOnClickListener(View.OnClickListener {
            // The delete runs on AsyncTask's background executor because Room refuses database
            // queries on the main thread unless that is explicitly allowed.
            AsyncTask.execute {
                AsyncTask.execute {
                    // A fresh database instance is built for each click and closed right after the
                    // delete, so no instance outlives the handler.
                    val db = Room.databaseBuilder(
                        sentContext!!.applicationContext,
                        AppDatabase::class.java, "drafts"
                    ).build()
                    val draftDao = db.draftDao()
                    // beat is set through newInstance or, in a recreated sheet, from the arguments;
                    // the !! throws on the worker thread otherwise.
                    draftDao.delete(beat!!)
                    db.close()
                    // Runs on the worker thread only after delete has returned, so the refresh
                    // comes after the row is removed.
                    sentContext!!.refreshData()
                    dismiss()
                }
            }
        })

        // Plays the slide-in sound each time the view is created, including after recreation.
        val audioManager: AudioManager? = AudioManager.getInstance(sentContext);
        audioManager?.playSound(R.raw.ui_menuslidefrombottom)
        return view
    }
}
