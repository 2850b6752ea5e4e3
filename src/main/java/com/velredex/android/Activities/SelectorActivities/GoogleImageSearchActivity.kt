/*
 * Lets the user search images by typing, shows the results in a two-column grid, and returns the
 * tapped result to the caller as a LocalAttachmentHolder. Each text change shows the loader and
 * schedules a search runner on handler 500 ms later. The response replaces ytResults and rebuilds
 * the grid's adapter, and the loader is hidden on both success and error. itemWasClicked reads
 * ytResults by position, which matches the adapter because both come from the same list.
 */
package com.velredex.android.Activities.SelectorActivities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.GIMGItem
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.GridItemDecoration
import com.velredex.android.di.UserComponent

import java.util.ArrayList
import java.util.Timer
import java.util.UUID

class GoogleImageSearchActivity : BaseActivity(), Adapters.ViewHolderCallback {
   lateinit var searchBox: EditText
   lateinit var searchResults: RecyclerView
   lateinit var emptyStateView: ImageView
   lateinit var backButton : ImageView
   lateinit var activityIndicator: ProgressBar
   var timer: Timer? = null
   /**
    * Mirrors the progress bar's visibility and is set only through setLoader.
    */
   var isLoading = false
   /**
    * Replaced wholesale by each successful search; itemWasClicked indexes into it.
    */
   var ytResults  : List<GIMGItem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_google_img   )
        bindViews()
        setLoader(false)
    }

    fun setLoader(loading : Boolean){
        isLoading = loading
        if (loading){
            activityIndicator.visibility = View.VISIBLE
        }else{
            activityIndicator.visibility = View.GONE
        }
    }

    fun bindViews(){
        searchResults = findViewById(R.id.search_results)
        searchResults.isNestedScrollingEnabled = false
        // The column count of 2 passed here matches the span count of the GridLayoutManager set on
        // each response.
        searchResults.addItemDecoration(
            GridItemDecoration
                (Util.convertDpToPixel(12f, this),
                2))
        emptyStateView = findViewById(R.id.empty_state)
        searchBox = findViewById(R.id.search_box)
        activityIndicator = findViewById(R.id.progress_bar)
        backButton = findViewById(R.id.back)
        backButton.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back    )
            finish()
        }
        // Debounced search: runs 500 ms after the last text change
        searchBox.afterTextChanged {
            // The loader turns on at every keystroke, before the delayed search starts, and stays
            // on until a response or error arrives.
            setLoader(true)
            clearRunner()
            runner = Runnable {
                // Skips the request if the activity was destroyed during the 500 ms delay, since
                // the callbacks touch its views.
                if (!isDestroyed) {
                    compositeDisposable?.add(userManager!!.searchGoogleImages(searchBox.text.toString())
                        .subscribe({
                                       ytResults = it.items
                            if (ytResults.isEmpty()) emptyStateView.visibility = View.VISIBLE
                            else emptyStateView.visibility = View.GONE
                            // A fresh layout manager and adapter are set on each response rather
                            // than updating the existing adapter.
                            searchResults.layoutManager = GridLayoutManager(this, 2)
                            searchResults.adapter = Adapters.GoogleImageSearchResultAdapter(ytResults, this, this)
                                setLoader(false)
                        },{
                            it.printStackTrace()
                            // Errors show the empty state too, so a failed search looks like a
                            // search with no results.
                            emptyStateView.visibility = View.VISIBLE
                            setLoader(false)
                        }))
                }
            }
            handler?.postDelayed(runner!!, 500)
        }
    }

    override fun itemWasClicked(position: Int) {
      val item = ytResults[position]
        val attachmentHolder = LocalAttachmentHolder()
        // The attachment points at the remote link, is marked uploaded and gets a random UUID as
        // its id; the caller reads it back from the "GIMG_ATTACHMENT_KEY" extra.
        attachmentHolder.type_id = 5
        attachmentHolder.remoteUri = item.link
        attachmentHolder.thumbnailUri = item.image.thumbnailLink
        attachmentHolder.attachment_id = UUID.randomUUID().toString()
        attachmentHolder.isUploadedSuccessfully = true
       val returnIntent = Intent()
        returnIntent.putExtra("GIMG_ATTACHMENT_KEY", attachmentHolder)
        setResult(Activity.RESULT_OK, returnIntent)
        finish()
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }
}
