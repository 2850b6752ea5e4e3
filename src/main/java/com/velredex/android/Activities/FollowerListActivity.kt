/*
 * Shows the followers tied to a Beat passed in the intent, in a three-column grid, fetched page by
 * page through userManager.getFollowersForBeat with the search box text as filter. loadData
 * appends each page to fullFollowers, copies it into searchFollowersList, which the adapter holds,
 * and re-arms a scroll listener that asks for the next page at the bottom. Typing restarts from
 * page 1 after a 500 ms delay, and loadGeneration discards replies from an earlier search.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Creator
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent

class FollowerListActivity : BaseActivity() {

    /**
     * Every page loaded so far for the current search; it is cleared only when a page-1 reply
     * arrives.
     */
    var fullFollowers = mutableListOf<Creator>()
    /**
     * The same list object is handed to FriendAdapter, so it is refilled in place rather than
     * reassigned, or the adapter would keep showing the old list.
     */
    var searchFollowersList = mutableListOf<Creator>()
    lateinit var friendsList: RecyclerView
    lateinit var activityIndicator: ProgressBar
    var currentPageNo = 1
    var isLoadingData: Boolean = false
    var loadedAllData: Boolean = false
    /**
     * Bumped on each delayed search; a reply whose captured value no longer matches came from an
     * older search and is ignored.
     */
    private var loadGeneration = 0
    lateinit var back: ImageView
    lateinit var searchBox: EditText
    var beat: Beat? = null
    lateinit var save: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beat = intent.getSerializableExtra("BEAT") as Beat?
        if (beat == null) {
            finish()
        }

        setContentView(R.layout.activity_follower_list)
        bindViews()
        loadData()
    }

    fun setLoader(loading: Boolean) {
        isLoadingData = loading
        activityIndicator.visibility = if (loading) View.VISIBLE else View.GONE
    }

    fun loadData() {
        // Page 1 is always allowed, so a new search restarts even after the end was reached. The
        // loading flag blocks overlapping page requests, and a new search supersedes a running one.
        if ((currentPageNo == 1 || !loadedAllData) && !isLoadingData) {
            setLoader(true)
            // Captured before the request so the callbacks can tell whether a newer search began
            // meanwhile.
            val generation = loadGeneration
            compositeDisposable?.add(userManager!!.getFollowersForBeat(beat, currentPageNo, searchBox.text.toString())
                .subscribe({ beatList ->
                    if (generation != loadGeneration) return@subscribe
                    var data = beatList
                    // Only an empty page ends paging, so after a short last page one more request
                    // is still made when the user reaches the bottom.
                    if (data.size == 0) {
                        loadedAllData = true
                    }

                    // A full page of 52 results drops its last entry
                    if (data.size == 52) {
                        // For example, a 52-item reply appends 51 entries, while a reply of any
                        // other size is appended whole.
                        data = data.take(data.size - 1)
                    }
                    if (currentPageNo == 1) {
                        searchFollowersList.clear()
                        fullFollowers.clear()
                    }
                    fullFollowers.addAll(data)
                    searchFollowersList.clear()
                    searchFollowersList.addAll(fullFollowers)
                    // Removing earlier listeners first keeps exactly one attached; otherwise each
                    // load would add another and one scroll could request several pages.
                    friendsList.clearOnScrollListeners()
                    friendsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(
                            recyclerView: RecyclerView,
                            newState: Int
                        ) {
                            super.onScrollStateChanged(recyclerView, newState)
                            // Fires when the list cannot scroll further down and no request is
                            // running, and advances the page number before loading it.
                            if (!friendsList.canScrollVertically(1) && !isLoadingData && !loadedAllData) { // 1 for down
                                currentPageNo++

                                loadData()
                            }
                        }
                    })
                    // Layout and adapter are set up on the first successful reply only; later
                    // replies just notify the adapter that the refilled list changed.
                    if (friendsList.adapter == null) {
                        friendsList.layoutManager = GridLayoutManager(this, 3)
                        friendsList.adapter = Adapters.FriendAdapter(searchFollowersList, this, false)
                    } else {
                        friendsList.adapter?.notifyDataSetChanged()
                    }
                    setLoader(false)
                }, { e ->
                    e.printStackTrace()
                    // Errors from a superseded search are logged but leave the current search's
                    // loader untouched.
                    if (generation == loadGeneration) {
                        setLoader(false)
                    }
                }))
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {}

    fun bindViews() {
        searchBox = findViewById(R.id.search_box)
        friendsList = findViewById(R.id.friend_list)
        activityIndicator = findViewById(R.id.progress_bar)
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

        // Enter only hides the keyboard and consumes the key; the search itself is driven by the
        // text watcher.
        searchBox.setOnKeyListener { _, i, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                hideSoftInput()
                true
            } else {
                false
            }
        }
        searchBox.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                clearRunner()
                // Each text change calls clearRunner and posts a fresh runner 500 ms later, so the
                // search uses the text as it stands at that point.
                runner = Runnable {
                    // The delayed runner can fire after the activity is destroyed, when its views
                    // and requests should not be touched.
                    if (!isDestroyed) {
                        AudioManager.getInstance(this@FollowerListActivity)?.playSound(R.raw.ui_search)
                        currentPageNo = 1
                        loadedAllData = false
                        // Invalidates any reply still in flight for the previous text.
                        loadGeneration++
                        setLoader(false)
                        loadData()
                    }
                }
                handler?.postDelayed(runner!!, 500)
            }
        })
    }
}
