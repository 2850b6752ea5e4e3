/*
 * Lets the user search Vimeo videos and return a chosen one to the calling activity as an
 * attachment. Each edit in the search box schedules a delayed runnable that wraps the trimmed
 * query and a result callback in VimeoParams and runs RetrieveVimeoTask off the main thread. The
 * task builds the search path and executes the Vimeo call, and the callback fills ytResults and
 * the grid adapter from the same list. A tapped grid position is read back from ytResults, packed
 * into a LocalAttachmentHolder and returned with RESULT_OK. onCreate must initialise VimeoClient
 * before any search runs, because the task calls VimeoClient.getInstance().
 */
package com.velredex.android.Activities.SelectorActivities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.GridItemDecoration
import com.velredex.android.di.UserComponent
import com.velredex.android.networking.converters.GsonDateConverter
import com.vimeo.networking.Configuration
import com.vimeo.networking.GsonDeserializer
import com.vimeo.networking.VimeoClient
import com.vimeo.networking.callbacks.ModelCallback
import com.vimeo.networking.model.Video
import com.vimeo.networking.model.VideoList
import com.vimeo.networking.model.error.VimeoError

import okhttp3.CacheControl

import java.lang.reflect.Type
import java.util.Date
import java.util.Timer
import java.util.UUID

class VimeoSearchActivity : BaseActivity(), Adapters.ViewHolderCallback {

    var timer: Timer? = null
    lateinit var backButton: ImageView
    lateinit var  activityIndicator: ProgressBar

    lateinit var searchBox:EditText
    lateinit var searchResults: RecyclerView
    lateinit var emptyStateView: ImageView
    /**
     * Holds the latest successful results. itemWasClicked indexes it by adapter position, so it
     * must keep the same order as the list handed to the adapter; both come from videoList.data.
     */
    var ytResults: MutableList<Video> = mutableListOf()
    /**
     * Mirrors the indicator's visibility and changes only through setLoader.
     */
    var isLoading = false
    fun setLoader(loading:Boolean){
        isLoading = loading
        if (loading) {
            activityIndicator.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
            activityIndicator.visibility = View.GONE
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_vimeo)
        val gsonBuilder = GsonBuilder()
        gsonBuilder.setLenient()
        gsonBuilder.registerTypeAdapter(Date::class.java, GsonDateConverter())
        // Numeric JSON values are read as booleans (non-zero is true)
        gsonBuilder.registerTypeAdapter(Boolean::class.javaObjectType, object : JsonDeserializer<Boolean> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type?,
                context: JsonDeserializationContext?
            ): Boolean? {
                val jsonPrimitive = json.asJsonPrimitive

                // A JSON 2 becomes true and 0 becomes false; any non-numeric primitive, a JSON
                // true included, yields null.
                if (jsonPrimitive.isNumber) {
                    return json.asInt != 0
                }
                return null
            }
        })
        // Responses are parsed by the library's own GsonDeserializer, and cached files go under
        // the app's cache directory.
        val apiConfiguration = Configuration.Builder("YOUR_VIMEO_CLIENT_ID", "YOUR_VIMEO_CLIENT_SECRET", "public")
            .setCacheDirectory(cacheDir)
            .setGsonDeserializer(GsonDeserializer())
            .build()

        // Runs on every onCreate and must come before any RetrieveVimeoTask, which reads the
        // shared client instance.
        VimeoClient.initialize(apiConfiguration)
        bindViews()
        // Starts with the indicator hidden until the first edit.
        setLoader(false)
    }
    fun bindViews() {
        searchResults = findViewById(R.id.search_results)
        searchResults.isNestedScrollingEnabled = false
        // Adds 12 dp spacing for two columns, matching the span of 2 given to the
        // GridLayoutManager in the success callback.
        searchResults.addItemDecoration(
                GridItemDecoration(
                        Util.convertDpToPixel(12f, this),
                        2
                )
        )
        activityIndicator = findViewById(R.id.progress_bar)
        emptyStateView = findViewById(R.id.empty_state)
        searchBox = findViewById(R.id.search_box)
        backButton = findViewById(R.id.back)
        backButton.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
            this.finish()
        }
        // The search runs 500 ms after the last edit
        searchBox.afterTextChanged {
            // The loader stays visible through the delay and the request; the response, or its
            // failure, hides it.
            setLoader(true)
            clearRunner()
            runner = 
                Runnable {
                    // The delayed runnable can fire after the activity is gone. The check skips
                    // the request then, so no callback later touches destroyed views.
                    if (!isDestroyed) {

                        class ProgressCallback(clazz: Class<VideoList>) :
                            ModelCallback<VideoList>(clazz){
                            override fun success(videoList: VideoList) {
                                // Replaces the list rather than appending to it, so a position
                                // from the new adapter always maps to the same video.
                                ytResults.clear()
                                ytResults.addAll(videoList.data)
                                if (videoList.data.size == 0) {
                                    emptyStateView.visibility = View.VISIBLE
                                } else {
                                    emptyStateView.visibility = View.GONE
                                }
                                searchResults.apply {
                                    // Each response installs a fresh layout manager and adapter
                                    // instead of updating the old ones.
                                    layoutManager = GridLayoutManager(this@VimeoSearchActivity, 2)
                                    adapter = Adapters.VimeoSearchResultAdapter(
                                        videoList.data,
                                        this@VimeoSearchActivity,
                                        this@VimeoSearchActivity
                                    )
                                }
                                setLoader(false)
                            }

                            override fun failure(error: VimeoError) {
                                setLoader(false)
                                Toast.makeText(this@VimeoSearchActivity, "Search failed", Toast.LENGTH_SHORT).show()
                            }

                        }

                        // The text is read when the runnable fires, not at edit time, so it is the
                        // box's content after the pause, trimmed.
                        val vimeoParams = VimeoParams(searchBox.text.toString().trim(), ProgressCallback(VideoList::class.java))
                        // With execute, tasks queue one after another on AsyncTask's default
                        // serial executor.
                        RetrieveVimeoTask().execute(vimeoParams)
                    }
                }
            
            handler?.postDelayed(runner!!, 500)
        }
    }

    /**
     * Carries the query and the callback into the background task as a single argument.
     */
    class VimeoParams(query: String, cb: ModelCallback<VideoList>) {
        var query: String? = query
        var callback: ModelCallback<VideoList>? = cb
    }

    class RetrieveVimeoTask : AsyncTask<VimeoParams, Void, Void>() {

        private var exception: Exception? = null

        /**
         * Only the first parameter is used. For the query "cat videos", Uri.encode gives
         * "cat%20videos", so the path asks for page 1 of 12 videos, newest first, ending in
         * query=cat%20videos.
         */
        override fun doInBackground(vararg urls: VimeoParams?): Void? {
            val query = String.format(
                "/videos?filter=CC&page=1&per_page=12&sort=date&direction=desc&query=%s",
                Uri.encode(urls[0]?.query)
            )
            // FORCE_NETWORK skips any cached response, so each search reaches the server.
            val call = VimeoClient.getInstance().fetchContent(
                query,
                CacheControl.FORCE_NETWORK,
                urls[0]?.callback
            )
            if (call != null) {
                // A clone is executed synchronously here, which keeps the network work on the
                // task's background thread.
                val newCall = call.clone()
                newCall?.execute()
            }
            return null
        }
    }

    override fun itemWasClicked(position: Int) {
        // Reads the video at the same index as the tapped grid item; ytResults must already hold
        // the list the adapter shows.
        val videoData = ytResults[position]
        val attachmentHolder = LocalAttachmentHolder()
        attachmentHolder.type_id = 4
        attachmentHolder.remoteUri = videoData.link
        attachmentHolder.thumbnailUri = videoData.pictures.pictureForWidth(720).link
        // Gets a fresh random id on every tap, so picking the same video twice yields two distinct
        // attachments.
        attachmentHolder.attachment_id = UUID.randomUUID().toString()
        // Marked as uploaded because the attachment points at an existing remote link rather than
        // a local file.
        attachmentHolder.isUploadedSuccessfully = true

        val intent = Intent()
        // The caller reads the attachment back under this key from the result intent.
        intent.putExtra("VIMEO_ATTACHMENT_KEY", attachmentHolder)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Left empty: the search needs nothing from the user component.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }
}
