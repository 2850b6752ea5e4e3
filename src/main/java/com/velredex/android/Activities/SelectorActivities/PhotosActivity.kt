/*
 * Shows the device's MediaStore images in a three-column grid and lets the user pick up to a
 * remaining quota of them, returning the picks to the calling activity. onCreate binds views,
 * loads the first page of newest images, attaches a scroll listener that appends further pages,
 * and loads folder buckets in the background for a bottom-sheet picker. Every load appends to
 * listOfAllImages, the list the adapter displays, while lstSelectedImages holds the picks across
 * page loads and folder switches. Choosing a folder replaces the grid contents, and Done returns
 * the picks.
 */
package com.velredex.android.Activities.SelectorActivities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import app.lyf.lyfsupport.fragments.bottomsheet.SelectDirectoryBottomSheet

import com.velredex.android.DataModels.PhotoModel
import com.velredex.android.DataModels.gallery.Bucket
import com.velredex.android.R
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Views.adapters.PhotosAdapter
import com.velredex.android.Utility.Views.interfaces.DirectoriesActionListener

import java.io.File
import java.io.Serializable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PhotosActivity : AppCompatActivity(), DirectoriesActionListener {

    lateinit var mLayoutManager: GridLayoutManager
    lateinit var rvPhotos: RecyclerView
    lateinit var btnDone: Button
    lateinit var tvSelectedDirectory: TextView
    lateinit var back: ImageView
    lateinit var scroller: NestedScrollView
    var selectedPhotosCount = 0
    /**
     * Remaining picks allowed, set in onCreate; for example, an extra of 3 leaves room for 5 more.
     */
    var maxItemCount = 0
    var directoriesItems: MutableList<Bucket>? = null

    /**
     * One-based page index; page n covers the cursor rows counted back from the newest, from
     * (n-1)*perPage up to n*perPage.
     */
    var page: Int = 1
    var perPage: Int = 60
    /**
     * Gates the scroll listener. It is set false while a folder bucket is shown, so scrolling does
     * not append gallery pages to that folder's images.
     */
    private var loading = true

    //For Pagination
    var pastVisiblesItems = 0
    var visibleItemCount = 0
    var totalItemCount = 0

    val listOfAllImages = ArrayList<PhotoModel>()
    /**
     * Picks in the order chosen; their selected and count values are copied onto rebuilt models so
     * marks survive reloads.
     */
    val lstSelectedImages = ArrayList<PhotoModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photos)
        // A missing extra counts as 0 already-attached items.
        maxItemCount = 8 - intent.getIntExtra(
            "MAX_ATTACHMENT_KEY",
            0
        )
        setupViews()
        setupPhotos()
        setupPagination()
        getListOfFolders()
    }

    private fun getListOfFolders() {
        GlobalScope.launch {
            // Runs off the main thread; the click handler below reads whatever list has been
            // assigned by the time of the tap.
            directoriesItems =  Util.getImageBuckets(this@PhotosActivity)
            // Index 0 is the entry onDirectorySelected treats as the paged full gallery.
            directoriesItems?.add(0, Bucket("Gallery", "Gallery"))
        }
        tvSelectedDirectory.setOnClickListener {
            SelectDirectoryBottomSheet(
                directoriesItems,
                this
            ).show(this.supportFragmentManager, "directories")
        }
    }

    private fun setupPagination() {
        rvPhotos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager!!.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager!!.findFirstVisibleItemPosition()
                    if (loading) {
                        // True once the last loaded item is on screen. For example, 60 items with
                        // 12 visible starting at position 48 gives 12 + 48 >= 60, so page 2 is
                        // loaded.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                            loading = false
                            page++
                            Log.d("SizeOfItems", "setupViews: loaded page $page")
                            // Reads synchronously on the UI thread, so loading is back to true
                            // before the next scroll event.
                            val list = getAllShownImagesPath(this@PhotosActivity)
                            for (photo in list)
                                listOfAllImages.add(photo)
                            rvPhotos.adapter?.notifyDataSetChanged()
                            loading = true
                        }
                    }
                }
            }
        })
    }

    private fun setupViews() {
        rvPhotos = findViewById(R.id.rvPhotos)
        (rvPhotos.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        back = findViewById(R.id.back)
        btnDone = findViewById(R.id.btnDone)
        tvSelectedDirectory = findViewById(R.id.tvSelectedDirectory)
        back.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        btnDone.setOnClickListener {
            // With nothing picked, no result is set, and the caller receives the default
            // RESULT_CANCELED.
            if (lstSelectedImages.size > 0) {
                val intent = Intent().apply {
                    putExtra("LOCAL_ATTACHMENT_KEY", lstSelectedImages as Serializable)
                }
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    private fun setupPhotos() {
        mLayoutManager = GridLayoutManager(this, 3)

        val list = getAllShownImagesPath(this)
        for (photo in list)
            listOfAllImages.add(photo)
        updateGalley()
    }

    private fun updateGalley() {
        rvPhotos.adapter = PhotosAdapter(listOfAllImages, object : PhotosAdapter.OnPhotoActionListener {
            override fun onItemClick(photo: PhotoModel) {
                // Tapping a picked photo unpicks it. Tapping an unpicked photo adds it only while
                // the quota has room; otherwise a toast is shown.
                if (photo.selected) {
                    lstSelectedImages.remove(photo)
                    photo.selected = false
                    photo.count = lstSelectedImages.size + 1
                } else {
                    if (lstSelectedImages.size < maxItemCount) {
                        photo.selected = true
                        // Numbers picks from 1: the first pick gets count 1, and the second gets
                        // 2.
                        photo.count = lstSelectedImages.size + 1
                        lstSelectedImages.add(photo)
                    } else {
                        Toast.makeText(this@PhotosActivity, "Maximum reached", Toast.LENGTH_SHORT).show()
                    }
                }
                // Redraws the whole grid so every visible item reflects its selected flag and
                // count.
                rvPhotos.adapter?.notifyDataSetChanged()
            }
        })
        rvPhotos.layoutManager = mLayoutManager
    }

    private fun addToAttachments(photo: PhotoModel) {
        selectedPhotosCount++
    }

    private fun deleteFromAttachments(photo: PhotoModel) {
    }

    private fun getAllShownImagesPath(activity: Activity, directory: File? = null): ArrayList<PhotoModel> {
        var listOfAllImages = ArrayList<PhotoModel>()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        // The query gives no sort order; the loop below reads rows from the end toward the start.
        val cursor = activity.contentResolver.query(uri, projection, null, null, null)
        var column_index_data: Int
        cursor?.use {
            // For page 2 with perPage 60, this reads rows from counter 60 up to count 120.
            var count = page * perPage
            var counter = (page - 1) * perPage

            column_index_data = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
            // Throws IllegalArgumentException if the bucket-name column is missing; the returned
            // index is not used.
            it.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            Log.d("SizeOfItems", "SizeOf: ${it.count}")

            // Newest images are last; start just after the first image of this page
            cursor.moveToPosition(it.count - counter)

            // Stops early at the first row. If counter exceeds the row count, the start position
            // is before the first row, moveToPrevious fails, and the page is empty.
            while (cursor.moveToPrevious() && counter < count) {
                counter++
                val pathOfImage = cursor.getString(column_index_data)
                val photo = PhotoModel(pathOfImage)
                // Copies selection state from an earlier pick with the same path, so a reloaded
                // photo stays marked with its number.
                for (selectedItem in lstSelectedImages) {
                    if (selectedItem.url == pathOfImage) {
                        photo.selected = selectedItem.selected
                        photo.count = selectedItem.count
                    }
                }
                listOfAllImages.add(photo)
            }
        }
        return listOfAllImages
    }

    override fun onDirectorySelected(bucket: Bucket) {
        tvSelectedDirectory.text = bucket.name
        listOfAllImages.clear()
        // Only the gallery entry resets paging to page 1 and reloads it. Other buckets load all
        // their images at once with pagination switched off.
        if(bucket.name == "Gallery"){
            page = 1
            loading = true
            val list = getAllShownImagesPath(this)
            for (photo in list)
                listOfAllImages.add(photo)
            updateGalley()
        }else{
            loading = false
            getImagesFromBucket(bucket)
            updateGalley()
        }
    }

    private fun getImagesFromBucket(bucket: Bucket) {
        val listOfImages = Util.getImagesByBucket(this,bucket.name)
        for(image in listOfImages){
            var photo = PhotoModel(image)
            // Matches earlier picks by path, the same way as the paged loader.
            for (selectedItem in lstSelectedImages) {
                if (selectedItem.url == image) {
                    photo.selected = selectedItem.selected
                    photo.count = selectedItem.count
                }
            }
            listOfAllImages.add(photo)
        }
        // Builds a new adapter over the refilled list; onDirectorySelected then builds another
        // one.
        updateGalley()
    }
}
