/*
 * Shows who reacted to a post in a bottom sheet with an All tab and five reaction-type tabs,
 * loading the reactions page by page through the host activity's userManager. onCreateView binds
 * the views, plays an opening sound and asks for the first page. Each successful response sorts
 * its items into allData and into one list for each type id from 1 to 5, shows the matching tabs,
 * fills the tab counts from the post's own support totals, and installs the tab click and scroll
 * listeners again. A tab click swaps the RecyclerView adapter to that tab's list, and scrolling
 * the NestedScrollView past 70 percent of its range requests the next page. currentPageNo,
 * loadedAllPosts and currentlyLoading are shared by the scroll listener and requestReactions, so
 * only one request runs at a time and paging stops after the last page.
 */
package com.velredex.android.Fragments.BottomSheet

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.ReactionBreakdown
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters

/**
 * Its view references are lateinit fields assigned only in onCreateView, so requestReactions and
 * its callbacks need the view to have been created first.
 */
class PostReactionListBottomSheet : BottomSheetDialogFragment() {
    /**
     * Shows whichever reaction list the selected tab points at. Its adapter is created by the
     * first successful page and replaced on each tab click.
     */
    lateinit var recyclerView: RecyclerView
    /**
     * The outer scroller of the sheet. Its scroll position, not the RecyclerView's, drives paging.
     */
    lateinit var nestedContainer: NestedScrollView
    lateinit var reactAllContainer: ConstraintLayout
    /**
     * Each tab has a container, an underline marker that shows selection and a count label. The
     * All marker is made visible by every successful load.
     */
    lateinit var reactAllUnderline: ImageView

    lateinit var react1Container: ConstraintLayout
    lateinit var react1Underline: ImageView
    /**
     * Set to true once a loaded item has type id 1, and hasType2 to hasType5 follow the same
     * pattern. Nothing in this class sets them back to false.
     */
    var hasType1: Boolean = false

    lateinit var react2Container: ConstraintLayout
    lateinit var react2Underline: ImageView
    var hasType2: Boolean = false

    lateinit var react3Container: ConstraintLayout
    lateinit var react3Underline: ImageView
    var hasType3: Boolean = false

    lateinit var react4Container: ConstraintLayout
    lateinit var react4Underline: ImageView
    var hasType4: Boolean = false

    lateinit var react5Container: ConstraintLayout
    lateinit var react5Underline: ImageView
    var hasType5: Boolean = false

    /**
     * Label of the All tab. It is filled with "All" plus the sum of the post's positive per-type
     * support counts.
     */
    lateinit var allCount: TextView

    /**
     * These labels are filled from post.support, not from the loaded items, so they show the
     * post's totals before every page has been loaded.
     */
    lateinit var react1Count: TextView
    lateinit var react2Count: TextView
    lateinit var react3Count: TextView
    lateinit var react4Count: TextView
    lateinit var react5Count: TextView

    var currentView:Int = 0

    companion object {
        /**
         * Both values are set as plain fields, and the post is also kept in the arguments. When
         * the sheet is recreated, onCreateView takes the activity from the host and the post from
         * the arguments before requestReactions dereferences both with !!.
         */
        fun newInstance(post: Post, context: BaseActivity): PostReactionListBottomSheet {
            val postReactionListBottomSheet = PostReactionListBottomSheet()
            postReactionListBottomSheet.sentContext = context
            postReactionListBottomSheet.post = post
            postReactionListBottomSheet.arguments = Bundle().apply { putSerializable("POST_KEY", post) }
            return postReactionListBottomSheet
        }
    }

    /**
     * The post whose reactions are listed. It is passed to getReactionsForPost and read for its
     * support totals with !!, so it must be non-null by the time the first response succeeds.
     */
    var post: Post? = null
    /**
     * The host activity, which supplies compositeDisposable, userManager and the context for the
     * sound, the layout manager and the adapters.
     */
    var sentContext: BaseActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.bottom_sheet_reaction_list, container, false)
        // After recreation the fields set by newInstance are null. The host is used only if it is
        // a BaseActivity, and otherwise sentContext stays null.
        if (sentContext == null) sentContext = activity as? BaseActivity
        // Restores the post that newInstance stored under POST_KEY.
        if (post == null) post = arguments?.getSerializable("POST_KEY") as Post?

        recyclerView = rootView.findViewById(R.id.react_feed)
        // With nested scrolling off, the RecyclerView scrolls as part of the NestedScrollView, and
        // the NestedScrollView's scroll listener is what triggers paging.
        recyclerView.isNestedScrollingEnabled = false

        nestedContainer = rootView.findViewById(R.id.nested_container)

        reactAllContainer = rootView.findViewById(R.id.all_container)

        react1Container = rootView.findViewById(R.id.react1_container)
        react2Container = rootView.findViewById(R.id.react2_container)
        react3Container = rootView.findViewById(R.id.react3_container)
        react4Container = rootView.findViewById(R.id.react4_container)
        react5Container = rootView.findViewById(R.id.react5_container)

        allCount = rootView.findViewById(R.id.all_count)
        react1Count = rootView.findViewById(R.id.react1_count)
        react2Count = rootView.findViewById(R.id.react2_count)
        react3Count = rootView.findViewById(R.id.react3_count)
        react4Count = rootView.findViewById(R.id.react4_count)
        react5Count = rootView.findViewById(R.id.react5_count)

        reactAllUnderline = rootView.findViewById(R.id.all_marker)
        react1Underline = rootView.findViewById(R.id.react1_marker)
        react2Underline = rootView.findViewById(R.id.react2_marker)
        react3Underline = rootView.findViewById(R.id.react3_marker)
        react4Underline = rootView.findViewById(R.id.react4_marker)
        react5Underline = rootView.findViewById(R.id.react5_marker)

        // The sound plays only when getInstance returns an instance, because the ?. call skips it
        // otherwise.
        val audioManager: AudioManager? = AudioManager.getInstance(sentContext)
        audioManager?.playSound(R.raw.ui_menuslidefrombottom)

        // On a new instance currentPageNo is 1 here, so the first request is page 1 and does not
        // clear the lists.
        requestReactions(currentPageNo)

        return rootView
    }

    /**
     * Goes up by one per request triggered from scrolling, and back by one when that request
     * fails, so the failed page is asked for again.
     */
    var currentPageNo:Int = 1
    /**
     * Set once a page returns fewer than 21 items, after which the scroll listener stops asking
     * for pages. Nothing in this class sets it back to false.
     */
    var loadedAllPosts: Boolean = false
    /**
     * Blocks overlapping requests. It is set before subscribing and cleared in the success
     * and error handlers.
     */
    var currentlyLoading: Boolean = false

    /**
     * allData holds every loaded item in arrival order, including type ids outside 1 to 5. type1s
     * to type5s hold only the items of their own type. These lists are passed to
     * ReactionFeedAdapter and are appended to in place, never reassigned.
     */
    var allData: MutableList<ReactionBreakdown> = mutableListOf<ReactionBreakdown>()
    var type1s: MutableList<ReactionBreakdown> = mutableListOf<ReactionBreakdown>()
    var type2s: MutableList<ReactionBreakdown> = mutableListOf<ReactionBreakdown>()
    var type3s: MutableList<ReactionBreakdown> = mutableListOf<ReactionBreakdown>()
    var type4s: MutableList<ReactionBreakdown> = mutableListOf<ReactionBreakdown>()
    var type5s: MutableList<ReactionBreakdown> = mutableListOf<ReactionBreakdown>()

    /**
     * Fetches page pg unless a request is already running, and in that case the call is dropped
     * rather than queued. Page 0 first empties all six lists so loading starts over, while any
     * other page appends. sentContext, its compositeDisposable and its userManager are
     * dereferenced with !!, so the call throws if the sheet has no BaseActivity.
     */
    fun requestReactions(pg:Int) {
        if (!currentlyLoading) {
            currentlyLoading = true
            if (pg == 0) {
                allData.clear()
                type1s.clear()
                type2s.clear()
                type3s.clear()
                type4s.clear()
                type5s.clear()
            }
            sentContext?.compositeDisposable!!.add(
                    sentContext?.userManager!!.getReactionsForPost(post, pg)
                            .subscribe({
                                // The response is copied into a mutable list so that the extra
                                // item can be removed without changing the list the call returned.
                                val bundleBreakdowns:MutableList<ReactionBreakdown> = mutableListOf<ReactionBreakdown>()
                                bundleBreakdowns.addAll(it)

                                // A 21st item means more pages follow; it is not shown
                                if (bundleBreakdowns.size < 21) {
                                    // For example, a page of 14 items marks the list complete, and
                                    // all 14 are shown.
                                    loadedAllPosts = true
                                } else {
                                    // For example, a page of 21 items becomes 20, because index 20
                                    // is the 21st item. Only this one index is removed, so any
                                    // items after it would stay.
                                    bundleBreakdowns.removeAt(20)
                                }

                                for(breakdown in bundleBreakdowns) {
                                    Log.e("INFO", "SHOULD SHOW BREAKDOWN TYPE ${breakdown.type_id}")
                                    // Each of the type ids 1 to 5 makes its tab visible and files
                                    // the item into that tab's list. Any other id gets no tab and
                                    // appears only under All. The tab's underline is hidden here
                                    // even if that tab is the one currently selected.
                                    when(breakdown.type_id) {
                                        1 -> {
                                            hasType1 = true
                                            react1Container.visibility = View.VISIBLE
                                            react1Underline.visibility = View.GONE
                                            type1s.add(breakdown)
                                            // On the first page the adapter is still null, so this
                                            // call does nothing. On later pages it refreshes
                                            // whichever list the current adapter was built over.
                                            recyclerView.adapter?.notifyDataSetChanged()
                                        }
                                        2 -> {
                                            hasType2 = true
                                            react2Container.visibility = View.VISIBLE
                                            react2Underline.visibility = View.GONE
                                            type2s.add(breakdown)
                                            recyclerView.adapter?.notifyDataSetChanged()
                                        }
                                        3 -> {
                                            hasType3 = true
                                            react3Container.visibility = View.VISIBLE
                                            react3Underline.visibility = View.GONE
                                            type3s.add(breakdown)
                                            recyclerView.adapter?.notifyDataSetChanged()
                                        }
                                        4 -> {
                                            hasType4 = true
                                            react4Container.visibility = View.VISIBLE
                                            react4Underline.visibility = View.GONE
                                            type4s.add(breakdown)
                                            recyclerView.adapter?.notifyDataSetChanged()
                                        }
                                        5 -> {
                                            hasType5 = true
                                            react5Container.visibility = View.VISIBLE
                                            react5Underline.visibility = View.GONE
                                            type5s.add(breakdown)
                                            recyclerView.adapter?.notifyDataSetChanged()
                                        }
                                    }
                                }

                                // allData is appended after the per-type lists have been filled,
                                // and it keeps the order of the page.
                                allData.addAll(bundleBreakdowns)

                                // The first successful page creates the layout manager and an
                                // adapter over allData. Later pages only notify the adapter
                                // already set, which may be a per-type adapter after a tab click.
                                if (recyclerView.adapter != null) {
                                    recyclerView.adapter?.notifyDataSetChanged()
                                } else {
                                    recyclerView.layoutManager = LinearLayoutManager(sentContext)
                                    recyclerView.adapter = Adapters.ReactionFeedAdapter(allData, sentContext!!)
                                }

                                // Tab counts come from post.support, not from the loaded items.
                                // For example, support counts of 3 for type 1 and 2 for type 4
                                // give the labels 3 and 2, and "All 5". Support entries with a
                                // typeId outside 1 to 5, or with a count of 0, are not added, and
                                // a null count throws at !!.
                                var reactCount:Int = 0

                                for (supportBreakdown in post!!.support) {
                                    when(supportBreakdown.typeId) {
                                        1 -> {
                                            if (supportBreakdown.count!! > 0) {
                                                react1Count.text = String.format("%s", supportBreakdown.count)
                                                reactCount += supportBreakdown.count!!
                                                react1Container.visibility = View.VISIBLE
                                                react1Underline.visibility = View.GONE
                                            }
                                        }
                                        2 -> {
                                            if (supportBreakdown.count!! > 0) {
                                                react2Count.text = String.format("%s", supportBreakdown.count)
                                                reactCount += supportBreakdown.count!!
                                                react2Container.visibility = View.VISIBLE
                                                react2Underline.visibility = View.GONE
                                            }
                                        }
                                        3 -> {
                                            if (supportBreakdown.count!! > 0) {
                                                react3Count.text = String.format("%s", supportBreakdown.count)
                                                reactCount += supportBreakdown.count!!
                                                react3Container.visibility = View.VISIBLE
                                                react3Underline.visibility = View.GONE
                                            }
                                        }
                                        4 -> {
                                            if (supportBreakdown.count!! > 0) {
                                                react4Count.text = String.format("%s", supportBreakdown.count)
                                                reactCount += supportBreakdown.count!!
                                                react4Container.visibility = View.VISIBLE
                                                react4Underline.visibility = View.GONE
                                            }
                                        }
                                        5 -> {
                                            if (supportBreakdown.count!! > 0) {
                                                react5Count.text = String.format("%s", supportBreakdown.count)
                                                reactCount += supportBreakdown.count!!
                                                react5Container.visibility = View.VISIBLE
                                                react5Underline.visibility = View.GONE
                                            }
                                        }
                                    }
                                }

                                currentlyLoading = false
                                allCount.text = String.format("All %s", reactCount)
                                // Every successful page shows the All marker, even when another
                                // tab is selected. Markers of types not present in this page keep
                                // whatever state they had.
                                reactAllUnderline.visibility = View.VISIBLE

                                // The click listeners are set again on every successful page, and
                                // each one replaces the previous one. A click shows only its own
                                // marker and installs a new ReactionFeedAdapter over the matching
                                // list, and pages loaded later reach that adapter through
                                // notifyDataSetChanged.
                                reactAllContainer.setOnClickListener() {
                                    reactAllUnderline.visibility = View.VISIBLE
                                    react1Underline.visibility = View.GONE
                                    react2Underline.visibility = View.GONE
                                    react3Underline.visibility = View.GONE
                                    react4Underline.visibility = View.GONE
                                    react5Underline.visibility = View.GONE
                                    recyclerView.adapter = Adapters.ReactionFeedAdapter(allData, sentContext!!)
                                }

                                // Works like the All tab but over type1s. The four tabs below
                                // follow the same pattern, each with its own list.
                                react1Container.setOnClickListener() {
                                    reactAllUnderline.visibility = View.GONE
                                    react1Underline.visibility = View.VISIBLE
                                    react2Underline.visibility = View.GONE
                                    react3Underline.visibility = View.GONE
                                    react4Underline.visibility = View.GONE
                                    react5Underline.visibility = View.GONE
                                    recyclerView.adapter = Adapters.ReactionFeedAdapter(type1s, sentContext!!)
                                }

                                react2Container.setOnClickListener() {
                                    reactAllUnderline.visibility = View.GONE
                                    react1Underline.visibility = View.GONE
                                    react2Underline.visibility = View.VISIBLE
                                    react3Underline.visibility = View.GONE
                                    react4Underline.visibility = View.GONE
                                    react5Underline.visibility = View.GONE
                                    recyclerView.adapter = Adapters.ReactionFeedAdapter(type2s, sentContext!!)
                                }

                                react3Container.setOnClickListener() {
                                    reactAllUnderline.visibility = View.GONE
                                    react1Underline.visibility = View.GONE
                                    react2Underline.visibility = View.GONE
                                    react3Underline.visibility = View.VISIBLE
                                    react4Underline.visibility = View.GONE
                                    react5Underline.visibility = View.GONE
                                    recyclerView.adapter = Adapters.ReactionFeedAdapter(type3s, sentContext!!)
                                }

                                react4Container.setOnClickListener() {
                                    reactAllUnderline.visibility = View.GONE
                                    react1Underline.visibility = View.GONE
                                    react2Underline.visibility = View.GONE
                                    react3Underline.visibility = View.GONE
                                    react4Underline.visibility = View.VISIBLE
                                    react5Underline.visibility = View.GONE
                                    recyclerView.adapter = Adapters.ReactionFeedAdapter(type4s, sentContext!!)
                                }

                                react5Container.setOnClickListener() {
                                    reactAllUnderline.visibility = View.GONE
                                    react1Underline.visibility = View.GONE
                                    react2Underline.visibility = View.GONE
                                    react3Underline.visibility = View.GONE
                                    react4Underline.visibility = View.GONE
                                    react5Underline.visibility = View.VISIBLE
                                    recyclerView.adapter = Adapters.ReactionFeedAdapter(type5s, sentContext!!)
                                }


                                // Load the next page once scrolled 70% of the way down
                                nestedContainer.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, scrollY, _, _ ->
                                    if (scrollY >= (v.getChildAt(0)
                                                    .getMeasuredHeight() - v.getMeasuredHeight()) * 0.7
                                    ) {
                                        // Example: content 2000 px tall inside an 800 px viewport
                                        // gives a scroll range of 1200, so paging starts at
                                        // scrollY 840. loadedAllPosts stops paging after the last
                                        // page, and currentlyLoading ignores scroll events while a
                                        // page is still loading.
                                        if (!loadedAllPosts && !currentlyLoading) {
                                            // The page number goes up before the request is made,
                                            // which is why the error handler steps it back.
                                            currentPageNo += 1
                                            requestReactions(currentPageNo)
                                        }
                                    }
                                })
                            }, {
                                // On failure the lists and tabs are left unchanged, and the next
                                // scroll asks for the same page again.
                                it.printStackTrace()
                                // Example: if page 3 fails, currentPageNo returns to 2, and the
                                // next qualifying scroll raises it to 3 again. A failed page 1
                                // leaves currentPageNo at 1, and because only a successful
                                // response installs the scroll listener, a failure on the first
                                // page leaves no scroll listener.
                                if (pg > 1) currentPageNo = pg - 1
                                // Without this reset, the guard in requestReactions would block
                                // every later request.
                                currentlyLoading = false
                            })
            )
        }
    }
}
