/*
 * Shows the people who reacted to a comment in a bottom sheet, with an "All" tab and three tabs
 * for reaction types 1 to 3. onCreateView inflates the layout, restores sentContext and post if
 * they are unset, plays a sound and subscribes to the reaction query for the comment. When results
 * arrive, each reaction is sorted by type_id into a per-type list, the tab counts are written, and
 * only tabs that have entries are shown. Click listeners then swap the RecyclerView adapter to the
 * chosen list and show only that tab's underline.
 */
package com.velredex.android.Fragments.BottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.ReactionBreakdown
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters

class CommentReactionListBottomSheet : BottomSheetDialogFragment() {

    lateinit var recyclerView: RecyclerView
    var sentContext: BaseActivity? = null

    lateinit var reactAllContainer: ConstraintLayout
    lateinit var react1Container: ConstraintLayout
    lateinit var react2Container: ConstraintLayout
    lateinit var react3Container: ConstraintLayout

    lateinit var allCount: TextView
    lateinit var react1Count: TextView
    lateinit var react2Count: TextView
    lateinit var react3Count: TextView

    lateinit var reactAllUnderline: ImageView
    lateinit var react1Underline: ImageView
    lateinit var react2Underline: ImageView
    lateinit var react3Underline: ImageView


    var currentView = 0
    var hasType1 = false
    var hasType2 = false
    var hasType3 = false

    var post: Comment? = null

    /**
     * allData receives every returned reaction, including type_ids outside 1 to 3, while type1s,
     * type2s and type3s each hold only their own type.
     */
    var allData: MutableList<ReactionBreakdown> = arrayListOf()
    var type1s: MutableList<ReactionBreakdown> = arrayListOf()
    var type2s: MutableList<ReactionBreakdown> = arrayListOf()
    var type3s: MutableList<ReactionBreakdown> = arrayListOf()

    companion object {
        // Sets sentContext and post, and also keeps post in the arguments; a recreated sheet takes
        // post from the arguments and sentContext from the host. onCreateView dereferences
        // sentContext with !!, so build the sheet through this method.
        fun newInstance(post: Comment, context: BaseActivity): CommentReactionListBottomSheet {
            val f = CommentReactionListBottomSheet()
            f.sentContext = context
            f.post = post
            f.arguments = Bundle().apply { putSerializable("POST_KEY", post) }
            return f
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view: View = inflater.inflate(R.layout.bottom_sheet_comment_reaction_list, container, false)
        // Used when the fields were not set through newInstance. The hosting activity is taken
        // only if it is a BaseActivity, otherwise sentContext stays null.
        if (sentContext == null) sentContext = activity as? BaseActivity
        // "POST_KEY" must match the key newInstance writes.
        if (post == null) post = arguments?.getSerializable("POST_KEY") as Comment?

        recyclerView = view.findViewById(R.id.react_feed)
        // Stops the list from starting nested scrolls.
        recyclerView.isNestedScrollingEnabled = false
        reactAllContainer = view.findViewById(R.id.all_container)
        react1Container = view.findViewById(R.id.react1_container)
        react2Container = view.findViewById(R.id.react2_container)
        react3Container = view.findViewById(R.id.react3_container)

        allCount = view.findViewById(R.id.all_count)
        react1Count = view.findViewById(R.id.react1_count)
        react2Count = view.findViewById(R.id.react2_count)
        react3Count = view.findViewById(R.id.react3_count)

        reactAllUnderline = view.findViewById(R.id.all_marker)
        react1Underline = view.findViewById(R.id.react1_marker)
        react2Underline = view.findViewById(R.id.react2_marker)
        react3Underline = view.findViewById(R.id.react3_marker)

        // getInstance may return null, in which case no sound is played.
        val audioManager: AudioManager? = AudioManager.getInstance(sentContext)
        audioManager?.playSound(R.raw.ui_menuslidefrombottom)

        // The subscription goes into the host activity's compositeDisposable, so its lifetime
        // follows that container rather than this fragment. On error the stack trace is only
        // printed, which leaves the type tabs in their layout state, the counts unset and the list
        // empty.
        sentContext!!.compositeDisposable!!.add(sentContext!!.userManager!!.getReactionsForComment(post, 1).subscribe({ reactions: List<ReactionBreakdown> ->

            for (i in reactions) {
                // A type_id other than 1, 2 or 3 matches no branch, so that reaction is counted
                // only under All.
                when(i.type_id){
                    1 -> {
                        hasType1 = true
                        // A type's tab is made visible only once a reaction of that type arrives.
                        // Its underline is hidden because All is the initially selected tab.
                        react1Container.visibility = View.VISIBLE
                        react1Underline.visibility = View.GONE
                        type1s.add(i)
                    }
                    2 -> {
                        hasType2 = true
                        react2Container.visibility = View.VISIBLE
                        react2Underline.visibility = View.GONE
                        type2s.add(i)
                    }
                    3 -> {
                        hasType3 = true
                        react3Container.visibility = View.VISIBLE
                        react3Underline.visibility = View.GONE
                        type3s.add(i)
                    }
                }
            }

            // For example, type_ids 1, 1, 3 and 5 give "All 4", " 2", " 0" and " 1" for the four
            // tabs.
            allData.addAll(reactions)
            allCount.text = String.format("All %s", allData.size)
            react1Count.text = String.format(" %s", type1s.size)
            react2Count.text = String.format(" %s", type2s.size)
            react3Count.text = String.format(" %s", type3s.size)

            // Marks All as the selected tab to match the adapter set at the end of this callback.
            reactAllUnderline.visibility = View.VISIBLE

            // Listeners are attached only after results arrive, so taps before that do nothing.
            // Each tap builds a new adapter over the chosen list, which is already fully sorted by
            // then.
            reactAllContainer.setOnClickListener {
                reactAllUnderline.visibility = View.VISIBLE
                react1Underline.visibility = View.GONE
                react2Underline.visibility = View.GONE
                react3Underline.visibility = View.GONE

                recyclerView.adapter = Adapters.CommentReactionFeedAdapter(allData, sentContext!!)
            }

            react1Container.setOnClickListener {
                reactAllUnderline.visibility = View.GONE
                react1Underline.visibility = View.VISIBLE
                react2Underline.visibility = View.GONE
                react3Underline.visibility = View.GONE

                recyclerView.adapter = Adapters.CommentReactionFeedAdapter(type1s, sentContext!!)
            }

            react2Container.setOnClickListener {
                reactAllUnderline.visibility = View.GONE
                react1Underline.visibility = View.GONE
                react2Underline.visibility = View.VISIBLE
                react3Underline.visibility = View.GONE

                recyclerView.adapter = Adapters.CommentReactionFeedAdapter(type2s, sentContext!!)
            }

            react3Container.setOnClickListener {
                reactAllUnderline.visibility = View.GONE
                react1Underline.visibility = View.GONE
                react2Underline.visibility = View.GONE
                react3Underline.visibility = View.VISIBLE

                recyclerView.adapter = Adapters.CommentReactionFeedAdapter(type3s, sentContext!!)
            }

            // The first adapter is given reactions directly; it has the same entries as allData,
            // so it matches the All tab.
            recyclerView.layoutManager = LinearLayoutManager(sentContext)
            recyclerView.adapter = Adapters.CommentReactionFeedAdapter(reactions, sentContext!!)

        }) { obj: Throwable -> obj.printStackTrace() })

        // The view is returned before the query completes, and the callback above fills it in
        // afterwards.
        return view
    }
}
