/*
 * Lets the user search YouTube by keyword or by pasting a video link, shows the hits in a grid,
 * and returns the tapped video to the calling screen as an attachment. Typing in the search box
 * posts a delayed runnable through the base activity's handler. When the runnable fires, it picks
 * a keyword search or a single-video lookup and fills both the adapter and ytResults from the
 * response. A tap then reads ytResults by adapter position, wraps the video in a
 * LocalAttachmentHolder, sets it as the activity result and closes the screen.
 */
package com.velredex.android.Activities.SelectorActivities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.YTId
import com.velredex.android.DataModels.YTResult
import com.velredex.android.DataModels.YTSnippet
import com.velredex.android.DataModels.YouTubeResult
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.GridItemDecoration
import com.velredex.android.di.UserComponent

import java.io.Serializable
import java.util.ArrayList
import java.util.Timer

class YouTubeSearchActivity : BaseActivity(), Adapters.ViewHolderCallback {

    lateinit var searchResults: RecyclerView
    lateinit var emptyStateView: ImageView
    lateinit var activityIndicator: ProgressBar
    /**
     * Mirrors the spinner's state, since setLoader is the only place that writes it.
     */
    var isLoading = false
    lateinit var searchBox: EditText
    /**
     * Starts empty and is replaced on each successful response; itemWasClicked indexes into it, so
     * it must stay aligned with the adapter's rows.
     */
    var ytResults: List<YTResult> = ArrayList<YTResult>()
    var timer: Timer? = null
    lateinit var backButton: ImageView

    /**
     * Left empty, so this screen takes nothing from the user component; it uses only the base
     * activity's userManager and compositeDisposable.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_youtube)

        bindViews()
        // Must follow bindViews: activityIndicator is lateinit, and setLoader would throw
        // UninitializedPropertyAccessException if it ran before the view was bound.
        setLoader(false)

    }

    fun setLoader(loading: Boolean) {
        isLoading = loading
        if (loading) {
            activityIndicator.visibility = View.VISIBLE
        } else {
            activityIndicator.visibility = View.GONE
        }
    }

    fun bindViews() {
        searchResults = findViewById(R.id.search_results)
        searchResults.setNestedScrollingEnabled(false);
        // The 12 dp gap is converted to pixels for the current screen density before it is handed
        // to the decoration.
        val spacingInPixels: Int = Util.convertDpToPixel(12f, this@YouTubeSearchActivity)
        searchResults.addItemDecoration(GridItemDecoration(spacingInPixels, 2))
        emptyStateView = findViewById(R.id.empty_state)
        activityIndicator = findViewById(R.id.progress_bar)
        searchBox = findViewById(R.id.search_box)
        backButton = findViewById(R.id.back)
        backButton.setOnClickListener {
            val am = AudioManager.getInstance(this@YouTubeSearchActivity)
            // The sound is skipped when no AudioManager instance is returned, but the screen still
            // closes either way.
            if (am != null) {
                am.playSound(R.raw.ui_back)
            }
            finish()
        }

        // Debounce typing: the query runs 500 ms after the last change
        searchBox.afterTextChanged {
            // The spinner shows at once on every change and is hidden again by the response or its
            // error.
            setLoader(true)
            clearRunner()
            runner = Runnable {
                // The runnable fires up to 500 ms after the edit, and the activity may have been
                // destroyed by then; in that case no request is sent and no views are touched.
                if (!isDestroyed) {
                    timer?.cancel()
                    // Any text containing either host string is treated as a link and goes to the
                    // single-video lookup; everything else is sent as a keyword search.
                    if (!searchBox.text.toString().contains("youtube.com")
                        && !searchBox.text.toString().contains("youtu.be")
                    ) {
                        compositeDisposable?.add(
                            userManager!!.searchYouTube(
                                searchBox.text.toString()
                            )
                                .subscribe(
                                    { response: YouTubeResult ->
                                        ytResults = response.items
                                        // Snippets are collected in response order, so row n of
                                        // the adapter matches ytResults[n].
                                        val solutions: MutableList<YTSnippet?> =
                                            ArrayList<YTSnippet?>()
                                        for (result in response.items) {
                                            val snippet = result.snippet
                                            solutions.add(snippet)
                                        }

                                        // The empty-state image is shown only when the response
                                        // has no items, and it is hidden again by the next
                                        // non-empty result.
                                        if (solutions.size == 0) emptyStateView.visibility =
                                            View.VISIBLE else emptyStateView.visibility = View.GONE
                                        // The layout manager and adapter are rebuilt on every
                                        // response; keyword results use two columns.
                                        searchResults.layoutManager =
                                            GridLayoutManager(this@YouTubeSearchActivity, 2)
                                        searchResults.adapter = Adapters.YouTubeSearchResultAdapter(
                                            solutions.filterNotNull(), this@YouTubeSearchActivity,
                                            this@YouTubeSearchActivity
                                        )

                                        setLoader(false)
                                    },
                                    { obj: Throwable ->
                                        obj.printStackTrace()
                                        // On failure, the previous adapter is left in place, but
                                        // the empty-state image is shown over it and the spinner
                                        // is hidden.
                                        emptyStateView.visibility = View.VISIBLE
                                        setLoader(false)
                                    })
                        )
                    } else {

                        // A pasted video link: strip it down to the video id
                        var ytQuery = searchBox.text.toString()
                            .replace("https://youtu.be/", "")
                            .replace("https://www.youtube.com/watch?v=", "")
                        if (ytQuery.contains("&")) {
                            val andIndex: Int = ytQuery.indexOf("&")
                            ytQuery = ytQuery.substring(0, andIndex)
                        }
                        compositeDisposable?.add(
                            userManager!!.getYouTubeVideo(ytQuery)
                                .subscribe(
                                    { response ->
                                        // A lookup's items carry the video id as a plain string, so
                                        // they are wrapped as search results for itemWasClicked.
                                        ytResults = response.items.filter { it.snippet != null }.map { item ->
                                            YTResult().apply { id = YTId().apply { videoId = item.id }; snippet = item.snippet }
                                        }
                                        val solutions: MutableList<YTSnippet?> =
                                            ArrayList<YTSnippet?>()
                                        for (result in response.items) {
                                            val snippet = result.snippet
                                            solutions.add(snippet)
                                        }

                                        if (solutions.size == 0) emptyStateView.visibility =
                                            View.VISIBLE else emptyStateView.visibility = View.GONE
                                        // A link lookup lays out its results in a single column
                                        // instead of the two used for keyword search.
                                        searchResults.layoutManager =
                                            GridLayoutManager(this@YouTubeSearchActivity, 1)
                                        searchResults.adapter = Adapters.YouTubeSearchResultAdapter(
                                            solutions.filterNotNull(), this@YouTubeSearchActivity,
                                            this@YouTubeSearchActivity
                                        )

                                        setLoader(false)
                                    },
                                    { obj: Throwable ->
                                        obj.printStackTrace()
                                        emptyStateView.visibility = View.VISIBLE
                                        setLoader(false)
                                    })
                        )
                    }
                }
            }
            handler?.postDelayed(
                runner!!, 500
            )
        }
    }

    /**
     * Called by the adapter through ViewHolderCallback; an out-of-range position makes List.get
     * throw.
     */
    override fun itemWasClicked(position: Int) {
        // The position is looked up in ytResults, which a keyword search or a link lookup fills
        // with the same items, in the same order, that the adapter shows as snippets.
        val item: YTResult = ytResults.get(position)
        val holder = LocalAttachmentHolder()
        holder.type_id = 3
        // Rebuilds a watch URL from the video id, so the attachment's link is in one fixed form
        // whether the user searched or pasted a short youtu.be link.
        holder.remoteUri =
            java.lang.String.format(
                "https://www.youtube.com/watch?v=%s",
                item.id.videoId
            )
        // Assumes the snippet's medium thumbnail is present; a missing snippet, thumbnails or
        // medium entry would throw here.
        holder.thumbnailUri = item.snippet.thumbnails.medium.url
        holder.attachment_id = item.id.videoId
        // Marked as already uploaded, since the video is only referenced by its remote URL and id.
        holder.isUploadedSuccessfully = true
        val intent = Intent()
        // The caller reads the holder back from this extra key when it receives RESULT_OK.
        intent.putExtra("YOUTUBE_ATTACHMENT_KEY", holder as Serializable)
        setResult(RESULT_OK, intent)
        finish()
    }
}
