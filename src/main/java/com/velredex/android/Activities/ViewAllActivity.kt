/*
 * Shows one paged, searchable list of beats, or a feed of posts for one view type, chosen by the
 * intent's TITLE and VIEW_ALL_TYPE extras. refreshData starts the first page. loadData turns the
 * view type into one userManager request and appends each returned page to dataSet or activitySet.
 * updateByStyle binds those lists to the RecyclerView as a three-column grid or a vertical list.
 * Scrolling past 70% of the range asks for the next page, guarded by currentlyLoading and
 * loadedAllBeats, and a pause of 500 ms after editing the search box restarts from page 1.
 * requestGeneration lets the beat branches drop answers from an earlier search, and pageFailed
 * rolls the page number back so the same page is asked for again.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.User
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent

import io.reactivex.disposables.CompositeDisposable

/**
 * All list, paging and style state lives in this activity's fields. The lateinit views are bound
 * in onCreate and must exist before loadData, updateByStyle or any listener touches them.
 */
class ViewAllActivity: BaseActivity() {

    lateinit var back: ImageView

    /**
     * Hidden by setHiddenSearch for the post feed, so that feed has no search box.
     */
    lateinit var searchContainer: ConstraintLayout

    /**
     * The layout manager and adapter are swapped by updateByStyle. The scroll listener that drives
     * paging is installed by setLiveSearch or setHiddenSearch.
     */
    lateinit var beatsFeed: RecyclerView

    lateinit var title: TextView

    /**
     * Its current text goes out with every beat request, so each later page uses the same filter
     * as page 1.
     */
    lateinit var searchBox: EditText

    /**
     * Shown while a page is being fetched and hidden again by the success callbacks or by
     * pageFailed.
     */
    lateinit var loader: ProgressBar

    /**
     * Set in loadData to the ordinal of Constants.ViewAllTypes named by VIEW_ALL_TYPE, and stays
     * -1 until then. updateByStyle treats 9 as the post feed.
     */
    var viewType = -1

    /**
     * Style toggles: the tapped one is tinted bright_mint and the other divider_grey, then
     * updateByStyle applies the choice.
     */
    lateinit var gridStyle: ImageView
    lateinit var listStyle: ImageView

    /**
     * Root layout, recoloured to activity_feed_grey for view type 9.
     */
    lateinit var background: ConstraintLayout

    // 0 = grid, 1 = list
    var currentStyle: Int = 0

    /**
     * Written by updateByStyle: 2 when the post list is bound, and 1 when a list adapter is
     * created while none existed.
     */
    var loadedStyle: Int = 1

    /**
     * Set by the first updateByStyle call. Page callbacks call updateByStyle themselves only while
     * this is still false.
     */
    var hasInitialized: Boolean = false

    /**
     * Page numbers start at 1. The scroll listener adds 1, a new search resets it to 1 and
     * pageFailed takes 1 back. Page 1 is the only page that clears the lists in loadData and the
     * only page refreshData reloads.
     */
    var currentPageNo: Int = 1

    /**
     * Set when a page comes back empty, and cleared when the search text changes. While set, the
     * scroll listener stops asking for more pages.
     */
    var loadedAllBeats = false

    /**
     * Set before a page is requested and cleared when the request succeeds or fails, so scroll
     * events during a request don't ask for the same page again.
     */
    var currentlyLoading: Boolean = false

    /**
     * Raised by 1 before each search-driven reload. Each request captures the value it saw, and a
     * beat callback whose captured value differs does nothing. Example: page 2 of "lo" is sent
     * with 3, the user types "lofi" so this becomes 4, and the late page of "lo" is ignored.
     */
    private var requestGeneration = 0

    /**
     * A failed page of the current search: the page number goes back, so the next scroll asks for
     * the same page again, and paging is unblocked. A failure from an earlier search is ignored.
     */
    private fun pageFailed(e: Throwable, generation: Int) {
        // Printed for every failure, including ones from an earlier search that are otherwise
        // ignored.
        e.printStackTrace()
        if (generation != requestGeneration) return
        // Example: page 3 fails, so this goes back to 2, and the next scroll trigger adds 1 and
        // asks for page 3 again. A failed page 1 leaves the value at 1.
        if (currentPageNo > 1) currentPageNo -= 1
        currentlyLoading = false
        loader.visibility = View.GONE
    }

    /**
     * Posts for view type 9, bound by BeatPostAdapter.
     */
    var activitySet = mutableListOf<Post>()

    /**
     * Beats from every page loaded so far for the current search, in arrival order.
     */
    var dataSet = mutableListOf<Beat>()

    /**
     * Beats from dataSet that match the typed text under setLocalSearch, bound instead of dataSet
     * while local is true.
     */
    var localSearchSet = mutableListOf<Beat>()

    /**
     * Picks localSearchSet over dataSet when updateByStyle creates an adapter. setLiveSearch and
     * setHiddenSearch set it false, and setLocalSearch sets it true.
     */
    var local: Boolean = false

    /**
     * The user component is not used here.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    /**
     * No page is requested here. The first request goes out from refreshData, once the remote user
     * has loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all)
        bindViews()
        bindNav()

    }

    /**
     * Makes sure beatsFeed shows the right adapter for viewType, currentStyle and local. It
     * creates one when none exists, swaps it when the style no longer matches, and otherwise only
     * calls notifyDataSetChanged. It marks the screen initialised on every call, which stops the
     * page callbacks from calling it again.
     */
    fun updateByStyle() {
        hasInitialized = true
        Log.e("INFO", "REQUEST UPDATEBYSTYLE")
        Log.e("INFO", "ADAPTER " + (beatsFeed.getAdapter() == null).toString())
        Log.e("INFO", "REQUEST IS LOCAL? " + local.toString())
        // The post feed ignores currentStyle and local: it is always a vertical list over
        // activitySet.
        if (viewType == 9) {
            // Activity feed always uses the post list
            loadedStyle = 2
            // An adapter that is already set, of any kind, is kept as it is for the feed.
            if (beatsFeed.getAdapter() == null) {
                beatsFeed.setLayoutManager(LinearLayoutManager(this))
                beatsFeed.setAdapter(Adapters.BeatPostAdapter(activitySet, null, this, false))
            }
        } else if (beatsFeed.getAdapter() == null) {
            Log.e("INFO", "ADAPTER NULL")
            if (currentStyle == 1) {
                loadedStyle = 1
                Log.e("INFO", "LIST FROM GRID")
                beatsFeed.setLayoutManager(LinearLayoutManager(this))
                // The adapter holds the list object itself, so later addAll calls on that list
                // show up after notifyDataSetChanged without rebinding.
                if (local) {
                    beatsFeed.setAdapter(Adapters.HorizontalFormatBeatAdapter(this.localSearchSet, this))
                } else {
                    beatsFeed.setAdapter(Adapters.HorizontalFormatBeatAdapter(this.dataSet, this))
                }
            } else if (currentStyle == 0) {
                Log.e("INFO", "GRID FROM LIST")
                // The grid has three columns. The false passed to the grid adapter is the same in
                // every grid binding.
                beatsFeed.setLayoutManager(GridLayoutManager(this, 3))
                if (local) {
                    beatsFeed.setAdapter(Adapters.GridSquareFormatBeatAdapter(this.localSearchSet, false, this))
                } else {
                    beatsFeed.setAdapter(Adapters.GridSquareFormatBeatAdapter(this.dataSet, false, this))
                }
            }
        } else {
            Log.e("INFO", "ADAPTER NOT NULL")
            if (currentStyle == 1) {
                // Same kind as the chosen style: the adapter and layout manager are kept and only
                // refreshed.
                if (beatsFeed.getAdapter() is Adapters.HorizontalFormatBeatAdapter) {
                    beatsFeed.getAdapter()?.notifyDataSetChanged()
                } else {
                    Log.e("INFO", "LIST FROM GRID")
                    beatsFeed.setLayoutManager(LinearLayoutManager(this))
                    if (local) {
                        beatsFeed.setAdapter(Adapters.HorizontalFormatBeatAdapter(this.localSearchSet, this))
                    } else {
                        beatsFeed.setAdapter(Adapters.HorizontalFormatBeatAdapter(this.dataSet, this))
                    }
                }
            } else if (currentStyle == 0) {
                if (beatsFeed.getAdapter() is Adapters.GridSquareFormatBeatAdapter) {
                    beatsFeed.getAdapter()?.notifyDataSetChanged()
                } else {
                    Log.e("INFO", "GRID FROM LIST")
                    beatsFeed.setLayoutManager(GridLayoutManager(this, 3))
                    if (local) {
                        beatsFeed.setAdapter(Adapters.GridSquareFormatBeatAdapter(this.localSearchSet, false, this))
                    } else {
                        beatsFeed.setAdapter(Adapters.GridSquareFormatBeatAdapter(this.dataSet, false, this))
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reloads only while on page 1, so a refresh after paging further does not throw away the
     * loaded pages.
     */
    override fun refreshData() {
        Log.e("INFO", "REFRESHING DATA BABY")
        super.refreshData()
        if (currentPageNo == 1) {
            // Without a disposable container no request is made, and the screen stays as it is.
            val compositeDisposable: CompositeDisposable? = compositeDisposable
            if (compositeDisposable != null) {
                compositeDisposable.add(
                    userManager!!.getRemoteUser().subscribe({ data: User ->
                        currentlyLoading = true
                        loader.visibility = View.VISIBLE
                        loadData()
                    }, { e: Throwable ->
                        e.printStackTrace()
                    })
                )
            }
        }
    }

    /**
     * Reads the extras, works out viewType, clears the lists on page 1 and sends the single
     * request for currentPageNo that matches the view type. Each success callback appends the
     * page, refreshes the adapter, clears currentlyLoading and hides the loader. Each failure goes
     * to pageFailed with the generation captured before the request.
     */
    fun loadData() {

        loader.visibility = View.VISIBLE

        // finish() does not stop this method, so a missing TITLE still runs on and sets the title
        // text below.
        val title = intent.getStringExtra("TITLE")
        if (title == null || title.isEmpty()) {
            finish()
        }

        val subTitle = intent.getStringExtra("VIEW_ALL_TYPE")
        if (subTitle == null || subTitle.isEmpty()) {
            finish()
        }

        // finish() returns normally, so a missing VIEW_ALL_TYPE still reaches this point; the
        // screen is closing, so nothing is loaded. This also narrows subTitle to String for valueOf.
        if (subTitle.isNullOrEmpty()) { return }

        // Enum valueOf throws IllegalArgumentException when the extra names no ViewAllTypes
        // constant.
        this.viewType = Constants.ViewAllTypes.valueOf(subTitle).ordinal

        Log.e("INFO", "VIEW TYPE ID: " + this.viewType )

        // Passes -1 as the tab to the bottom navigation, when one was bound.
        customBottomNavigation?.setCurrentTab(-1, true)

        this.title.text = title

        Log.e("INFO", "LOADING VIEW TYPE: " + this.viewType )
        // A new first page starts from empty lists. Later pages append to what is already shown.
        if (currentPageNo == 1) {
            activitySet.clear()
            dataSet.clear()

            // Refreshed right away, so the old rows vanish before the new page arrives.
            beatsFeed.getAdapter()?.notifyDataSetChanged()
        }

        // Captured now, so a search change made while this request is in flight makes its callback
        // stale.
        val generation = requestGeneration
        // viewType is the ordinal of Constants.ViewAllTypes
        when (viewType) {
            -1 -> {
                finish()
            }
            // Beat search with 0 as the first argument and the current text, asking for page
            // currentPageNo.
            0 -> {
                setLiveSearch()
                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.searchBeats(
                            0,
                            searchBox.getText().toString(),
                            1,
                            currentPageNo
                        )
                            .subscribe({ data: List<Beat?>? ->
                                if (generation != requestGeneration) return@subscribe
                                // An empty page ends paging until the next search change. A short
                                // but non-empty page does not end it.
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                // Example: a page of 52 beats adds beats 0 to 50, which is 51
                                // items, while a page of 30 adds all 30.
                                if (data.size == 52) {
                                    dataSet.addAll(data.subList(0, data.size - 1) as Collection<Beat>)
                                } else {
                                    dataSet.addAll(data as Collection<Beat>)
                                }
                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                // setLiveSearch above has already called updateByStyle, so this is
                                // already true by the time the callback runs.
                                if (!this.hasInitialized) {
                                    updateByStyle()
                                }
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
            // Category listing. The id comes from CATEGORY_ID_KEY, or from the serialized Category
            // when that extra is absent. With neither, the request goes out with -1.
            1 -> {
                val category = intent.getSerializableExtra("CATEGORY_KEY") as Category?
                var categoryId = intent.getIntExtra("CATEGORY_ID_KEY", -1)
                if (categoryId == -1 && category != null) {
                    // The !! throws when the category object carries no id.
                    categoryId = category.categoryId!!
                }

                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.searchBeats(
                            categoryId,
                            searchBox.getText().toString(),
                            1,
                            currentPageNo
                        )
                            .subscribe({ data: List<Beat?>? ->
                                if (generation != requestGeneration) return@subscribe
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                // A page of exactly 52 items keeps only its first 51, as in the search branch.
                                dataSet.addAll((if (data.size == 52) data.subList(0, 51) else data) as Collection<Beat>)
                                // Unlike the other branches, setLiveSearch runs only after a page
                                // arrives, so before that no scroll or search listener is set for
                                // this view type.
                                setLiveSearch()

                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                if (!this.hasInitialized) {
                                    updateByStyle()
                                }
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
            // The user's own beats. A page of exactly 51 keeps its first 50, unlike the 52 rule
            // used by the search branches.
            2 -> {
                setLiveSearch()
                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.getMyBeats(searchBox.getText().toString(), currentPageNo)
                            .subscribe({ data: List<Beat?>? ->
                                if (generation != requestGeneration) return@subscribe
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                // Example: 51 beats add 50, and 52 beats add all 52.
                                if (data.size == 51) {
                                    dataSet.addAll(data.subList(0, data.size - 1) as Collection<Beat>)
                                } else {
                                    dataSet.addAll(data as Collection<Beat>)
                                }
                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                if (!this.hasInitialized) {
                                    updateByStyle()
                                }
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
            // Beats of the user given by USER_ID. A missing extra reads as 0 and closes the
            // screen.
            3 -> {
                val userID = intent.getIntExtra("USER_ID", 0)
                if (userID == 0) {
                    finish()
                }
                setLiveSearch()
                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.getBeatsForUser(userID, currentPageNo, searchBox.getText().toString())
                            .subscribe({ data: List<Beat?>? ->
                                if (generation != requestGeneration) return@subscribe
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                // Same 51 rule as view type 2.
                                if (data.size == 51) {
                                    dataSet.addAll(data.subList(0, data.size - 1) as Collection<Beat>)
                                } else {
                                    dataSet.addAll(data as Collection<Beat>)
                                }
                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                if (!this.hasInitialized) {
                                    updateByStyle()
                                }
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
            // The signed-in user's follows, filtered by the current text, with the 52 rule.
            4 -> {
                setLiveSearch()
                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.getMyFollows(searchBox.getText().toString(), 1, currentPageNo)
                            .subscribe({ data: List<Beat?>? ->
                                if (generation != requestGeneration) return@subscribe
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                if (data.size == 52) {
                                    dataSet.addAll(data.subList(0, data.size - 1) as Collection<Beat>)
                                } else {
                                    dataSet.addAll(data as Collection<Beat>)
                                }
                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                if (!this.hasInitialized) {
                                    updateByStyle()
                                }
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
            // Follows of the user in USER_ID, with the same 0 check as view type 3 and the 52
            // rule.
            5 -> {
                val userID = intent.getIntExtra("USER_ID", 0)
                if (userID == 0) {
                    finish()
                }
                setLiveSearch()
                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.getYourFollows(userID, searchBox.getText().toString(), 1, currentPageNo)
                            .subscribe({ data: List<Beat?>? ->
                                if (generation != requestGeneration) return@subscribe
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                if (data.size == 52) {
                                    dataSet.addAll(data.subList(0, data.size - 1) as Collection<Beat>)
                                } else {
                                    dataSet.addAll(data as Collection<Beat>)
                                }
                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                if (!this.hasInitialized) {
                                    updateByStyle()
                                }
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
            // Beat search with -2 as the first argument. It logs the page number and sizes to
            // trace paging.
            6 -> {
                Log.e("INFO", "REQ LOADED PAGE: " + currentPageNo)
                setLiveSearch()
                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.searchBeats(
                            -2,
                            searchBox.getText().toString(),
                            1,
                            currentPageNo
                        )
                            .subscribe({ data: List<Beat?>? ->
                                if (generation != requestGeneration) return@subscribe
                                Log.e("INFO", "LOADED PAGE: " + currentPageNo)
                                Log.e("INFO", "DATA SIZE: " + data!!.size)
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                if (data.size == 52) {
                                    dataSet.addAll(data.subList(0, data.size - 1) as Collection<Beat>)
                                } else {
                                    dataSet.addAll(data as Collection<Beat>)
                                }
                                Log.e("INFO", "DATASET SIZE: " + dataSet.size)
                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                if (!this.hasInitialized) {
                                    updateByStyle()
                                }
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
            // Beat search with -1 as the first argument. This callback never calls updateByStyle
            // itself, so binding relies on the call inside setLiveSearch.
            7 -> {
                setLiveSearch()
                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.searchBeats(
                            -1,
                            searchBox.getText().toString(),
                            1,
                            currentPageNo
                        )
                            .subscribe({ data: List<Beat?>? ->
                                if (generation != requestGeneration) return@subscribe
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                if (data.size == 52) {
                                    dataSet.addAll(data.subList(0, data.size - 1) as Collection<Beat>)
                                } else {
                                    dataSet.addAll(data as Collection<Beat>)
                                }
                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
            // Activity feed of posts: search is hidden, the background turns grey and pages go
            // into activitySet.
            9 -> {
                setHiddenSearch()
                background.setBackgroundColor(ContextCompat.getColor(this,R.color.activity_feed_grey))
                val compositeDisposable: CompositeDisposable? = compositeDisposable
                if (compositeDisposable != null) {
                    compositeDisposable.add(
                        userManager!!.getActivityForUser(currentPageNo)
                            .subscribe({ data: List<Post>? ->
                                if (data!!.size == 0) {
                                    loadedAllBeats = true
                                }
                                // Posts follow the same 52 rule as the beat search branches.
                                if (data.size == 52) {
                                    activitySet.addAll(data.subList(0, data.size - 1) as Collection<Post>)
                                } else {
                                    activitySet.addAll(data as Collection<Post>)
                                }
                                beatsFeed.getAdapter()?.notifyDataSetChanged()
                                currentlyLoading = false
                                loader.visibility = View.GONE
                            }, { e: Throwable -> pageFailed(e, generation) })
                    )
                }
            }
        }
    }

    /**
     * Sets up paging without a search box. It binds the adapter only on the first call, then
     * installs the same 70% scroll trigger as setLiveSearch and hides the search container.
     */
    private fun setHiddenSearch() {
        local = false
        if (hasInitialized == false) {
            updateByStyle()
        }

        // setOnScrollChangeListener keeps a single listener, so each call replaces the previous
        // one.
        beatsFeed.setOnScrollChangeListener { view: View?, i: Int, i1: Int, i2: Int, i3: Int ->
            val pos = beatsFeed.computeVerticalScrollOffset()
            val child_height = beatsFeed.computeVerticalScrollExtent()
            val full_height = beatsFeed.computeVerticalScrollRange()
            // Percent of the scrollable distance already passed. Example: an offset of 700, a
            // range of 2000 and an extent of 1000 give 700 * 100 / 1000 = 70, which triggers. When
            // the content fits the view the divisor is 0, and a zero offset gives NaN, which fails
            // the comparison.
            val percentage_scroll = pos * 100f / (full_height - child_height)
            // At most one page is in flight, and nothing is asked for after an empty page.
            if (percentage_scroll >= 70 && loadedAllBeats == false && currentlyLoading == false) {
                currentlyLoading = true
                loader.visibility = View.VISIBLE
                // Moved forward before the request. pageFailed moves it back if that request
                // fails.
                currentPageNo += 1
                Log.e("INFO", "TRIGGER PAGE " + currentPageNo)
                loadData()
            }
        }

        searchContainer.visibility = View.GONE
    }

    /**
     * Sets up server-side search: it binds the adapter for dataSet, installs the 70% scroll
     * trigger, makes enter hide the keyboard, and restarts the list from page 1 when the text
     * changes.
     */
    private fun setLiveSearch() {
        local = false

        // Called unconditionally, which marks the screen initialised before any page arrives.
        updateByStyle()

        beatsFeed.setOnScrollChangeListener { view: View?, i: Int, i1: Int, i2: Int, i3: Int ->
            val pos = beatsFeed.computeVerticalScrollOffset()
            val child_height = beatsFeed.computeVerticalScrollExtent()
            val full_height = beatsFeed.computeVerticalScrollRange()
            val percentage_scroll = pos * 100f / (full_height - child_height)
            if (percentage_scroll >= 70 && loadedAllBeats == false && currentlyLoading == false) {
                currentlyLoading = true
                loader.visibility = View.VISIBLE
                currentPageNo += 1
                Log.e("INFO", "TRIGGER PAGE " + currentPageNo)
                loadData()
            }
        }

        searchBox.setOnKeyListener { _, keyCode, event ->
            // On the key-down event of the "enter" key,
            // hide the keyboard and consume the event.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                hideSoftInput()

                // Consume the event
                return@setOnKeyListener true
            }

            // If the event is something else
            // (either a key-up event or some other key), let it continue
            // and do not consume the event.
            return@setOnKeyListener false
        }

        // Typing does not send a request at once. The work is posted as a runnable that runs 500
        // ms after the latest change.
        searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Called before a new runner is assigned, so a burst of keystrokes schedules one
                // reload after the last of them.
                clearRunner()
                runner = object : Runnable {
                    override fun run() {
                        // A runner that fires after the activity is destroyed does nothing.
                        if (!isDestroyed()) {
                            AudioManager.getInstance(this@ViewAllActivity)
                                ?.playSound(R.raw.ui_search)
                            // A new search starts at page 1, allows paging again and invalidates
                            // every request still in flight before loadData runs.
                            currentPageNo = 1
                            loadedAllBeats = false
                            requestGeneration += 1
                            loadData()

                        }
                    }
                }
                handler?.postDelayed(runner!!, 500)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Filters the already loaded beats on the device instead of asking the server. It copies
     * dataSet into localSearchSet, switches updateByStyle to the local list and re-filters 500 ms
     * after each text change.
     */
    private fun setLocalSearch() {
        // Appends to whatever localSearchSet already holds.
        localSearchSet.addAll(dataSet)

        beatsFeed.getAdapter()?.notifyDataSetChanged()
        local = true


        updateByStyle()

        searchBox.setOnKeyListener { _, keyCode, event ->
            // On the key-down event of the "enter" key,
            // hide the keyboard and consume the event.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                hideSoftInput()

                // Consume the event
                return@setOnKeyListener true
            }

            // If the event is something else
            // (either a key-up event or some other key), let it continue
            // and do not consume the event.
            return@setOnKeyListener false
        }

        searchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                clearRunner()
                runner = object : Runnable {
                    override fun run() {
                        if (!isDestroyed()) {
                            AudioManager.getInstance(this@ViewAllActivity)
                                ?.playSound(R.raw.ui_search)
                            // Each filtering pass starts from an empty result and rebuilds it from
                            // the whole of dataSet.
                            localSearchSet.clear()
                            beatsFeed.getAdapter()?.notifyDataSetChanged()
                            // Terms are lowercased and split on runs of whitespace. An empty box
                            // yields one empty term, and every contains("") check below is true,
                            // so for example any beat with at least one category passes.
                            val cleanSearchText: String = searchBox.getText().toString().lowercase()
                            for(beat in dataSet) {
                                val searchTerms = cleanSearchText.split("\\s+".toRegex())

                                // Matches names
                                val accents =
                                    beat.name.split("\\s+".toRegex())
                                // A beat passes if any single check below matches. No check
                                // removes a beat once it passes.
                                var passes = false
                                for (accent in accents) {
                                    // Name words are not lowercased, so only name words that are
                                    // already all lowercase can equal a term.
                                    if (searchTerms.contains(accent)) {
                                        passes = true
                                    }
                                }

                                for (term in searchTerms) {
                                    // MATCHES CATEGORIES
                                    for (category in beat.categories) {
                                        // Matches in either direction: "lo" matches the category
                                        // "lo-fi", and the term "lo-fi-beats" also matches
                                        // "lo-fi". The category name is also matched against the
                                        // full search text.
                                        if (category.name.lowercase().contains(term) || term.contains(category.name.lowercase())
                                            || cleanSearchText.contains(category.name.lowercase())
                                        ) {
                                            passes = true
                                        }
                                    }

                                    if (accents.contains(term)) {
                                        passes = true
                                    }

                                    // Creator names only count for beats that are not anonymous
                                    if (beat.anonymousAvatarId == 0) {
                                        // Example: the term "ann" matches the creator name "Anna".
                                        if (!beat.creator.name.isNullOrEmpty() &&
                                            beat.creator.name.lowercase().contains(term)
                                        ) {
                                            passes = true
                                        } else if (!beat.creator.displayName.isNullOrEmpty() &&
                                            beat.creator.displayName.lowercase().contains(term)
                                        ) {
                                            passes = true
                                        } else if (term.contains(beat.creator.displayName.lowercase())) {
                                            passes = true
                                        }
                                    }

                                    // ANONYMOUS AND PERMISSION TYPES
                                    if (beat.anonymousAvatarId!! > 0 && (searchTerms.contains(
                                            "anon"
                                        ) || searchTerms.contains("anonymous"))
                                    ) {
                                        // Keyword terms match on a field value instead of on text:
                                        // "anon" or "anonymous" for anonymousAvatarId above 0,
                                        // "pub" or "public" for permissionTypeId 1, and "priv" or
                                        // "private" for permissionTypeId 2.
                                        passes = true
                                    } else if (beat.permissionTypeId == 1 && (searchTerms.contains(
                                            "pub"
                                        ) || searchTerms.contains("public"))
                                    ) {
                                        passes = true
                                    } else if (beat.permissionTypeId == 2 && (searchTerms.contains(
                                            "priv"
                                        ) || searchTerms.contains("private"))
                                    ) {
                                        passes = true
                                    }
                                }


                                // The adapter is refreshed after each matching beat, so matches
                                // show up one by one as the loop runs.
                                if (passes) {
                                    localSearchSet.add(beat)
                                    beatsFeed.getAdapter()?.notifyDataSetChanged()
                                }
                            }
                            }
                        }

                }
                handler?.postDelayed(runner!!, 500)
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    /**
     * Back button: plays the back sound and closes the screen.
     */
    fun bindNav() {
        this.back = findViewById(R.id.back)
        this.back.setOnClickListener(){
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

    }

    /**
     * Binds every view used later, including the bottom navigation that loadData updates, and
     * wires the two style toggles.
     */
    fun bindViews() {
        customBottomNavigation = findViewById(R.id.bottom_navigation)

        searchContainer = findViewById(R.id.search_container)
        this.background = findViewById(R.id.background)
        this.beatsFeed = findViewById(R.id.beats_feed)
        this.title = findViewById(R.id.title)
        this.searchBox = findViewById(R.id.search_box)
        this.loader = findViewById(R.id.progress_bar)

        this.gridStyle = findViewById(R.id.grid_style)
        this.listStyle = findViewById(R.id.list_style)

        this.gridStyle.setOnClickListener{
            AudioManager.getInstance(this)?.playSound(R.raw.ui_tapforgrid)
            this@ViewAllActivity.listStyle.imageTintList = ContextCompat.getColorStateList(this, R.color.divider_grey)
            this@ViewAllActivity.gridStyle.imageTintList = ContextCompat.getColorStateList(this, R.color.bright_mint)
            // Changing the style before any data has loaded still binds an empty adapter and marks
            // the screen initialised.
            this@ViewAllActivity.currentStyle = 0
            this@ViewAllActivity.updateByStyle()
        }

        this.listStyle.setOnClickListener{
            AudioManager.getInstance(this)?.playSound(R.raw.ui_tapforgrid)
            this@ViewAllActivity.listStyle.imageTintList = ContextCompat.getColorStateList(this, R.color.bright_mint)
            this@ViewAllActivity.gridStyle.imageTintList = ContextCompat.getColorStateList(this, R.color.divider_grey)
            this@ViewAllActivity.currentStyle = 1
            this@ViewAllActivity.updateByStyle()
        }
    }

}
