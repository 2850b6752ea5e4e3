/*
 * Shows a bottom sheet for starting a new beat or opening one of the caller's existing beats.
 * newInstance keeps the given list and also stores a serialized copy in the arguments.
 * onCreateView restores any missing state and wires the create button. It then sorts the beats,
 * most recent activity first, and shows at most six of them in a three-column grid. With no beats
 * the sheet dismisses itself at once and opens NewBeatActivity directly.
 */
package com.velredex.android.Fragments.BottomSheet

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.NewBeatActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters

import java.util.Collections

class NewBeatBottomSheet : BottomSheetDialogFragment() {

    var myBeats: RecyclerView? = null
    var beats: List<Beat> = arrayListOf()
    var createBeatButton: TextView? = null

    private var sentContext: BaseActivity? = null


    companion object {
        fun newInstance(beats: List<Beat>, context: BaseActivity): NewBeatBottomSheet {
            val fragment = NewBeatBottomSheet()
            fragment.sentContext = context
            // The list is kept, not copied, so the sort below also reorders the caller's list. The
            // arguments hold a copy, from which a recreated sheet takes its beats.
            fragment.beats = beats
            fragment.arguments = Bundle().apply { putSerializable("BEATS_KEY", ArrayList(beats)) }

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_add_beat,
                container, false)
        if (sentContext == null) sentContext = activity as? BaseActivity
        // The list is restored only when it is empty. A list that was empty from the start stays
        // empty, because the stored copy is empty too.
        if (beats.isEmpty()) beats = arguments?.getSerializable("BEATS_KEY") as List<Beat>? ?: beats

        myBeats = view.findViewById(R.id.my_beats_feed)

        createBeatButton = view.findViewById(R.id.create_beat)
        // The sheet is dismissed first, then the sound plays and NewBeatActivity is started on the
        // kept activity, so the launch does not rely on this fragment.
        createBeatButton?.setOnClickListener {
            dismiss()
            AudioManager.getInstance(sentContext).playSound(R.raw.ui_tappingintoexperience_v2)
            sentContext?.startActivity(Intent(sentContext, NewBeatActivity::class.java))
        }

        val audioManager = AudioManager.getInstance(sentContext)
        audioManager?.playSound(R.raw.ui_menuslidefrombottom)

        // Three columns means the six-beat maximum fills two rows.
        myBeats!!.layoutManager = GridLayoutManager(sentContext, 3)

        // The rest of the method still runs after this, but the adapter is never set because the
        // list is empty.
        if (beats.isEmpty()) {
            dismiss()
            sentContext?.startActivity(Intent(sentContext, NewBeatActivity::class.java))
        }

        // Most recently active beats first
        Collections.sort(beats) { b1, b2 ->
            if (b2.lastActivityDate < b1.lastActivityDate) {
                -1
            }
            else if (b2.lastActivityDate == b1.lastActivityDate) {
                // The order is descending by lastActivityDate. For beats with dates 5 and 9, b1=5
                // and b2=9 return 1, so the beat dated 5 sorts after the one dated 9.
                0
            }
            else {
                1
            }
        }

        if (beats.isNotEmpty()) {
            // For 10 sorted beats, subList(0, 6) is a view of the six most recent ones.
            val beatsToAdd: List<Beat> = if (beats.size > 6) {
                beats.subList(0, 6)
            } else {
                beats
            }
            // sentContext!! throws if neither newInstance nor the host activity supplied a
            // BaseActivity.
            myBeats!!.adapter = Adapters.GridSquareFormatBeatAdapter(
                    beatsToAdd,
                    true, sentContext!!
            )
        }

        return view
    }
}
