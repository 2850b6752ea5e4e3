/*
 * Lets the user edit an existing post in a beat. It opens on a Post and a Beat from the launching
 * intent, fills the text box and attachment strip from that post, and sends the changed post back
 * through userManager.updatePost. Attachments live in the shared attachmentUris list, which the
 * adapter reads directly, so picker results, removals and upload callbacks all change that list
 * and then call updateAttachmentView. Submitting goes through submitPostToBeat, which either sends
 * at once or uploads each pending local file. Each upload reports to uploadSuccess, and sendPost
 * runs only once every holder is flagged as uploaded, while the hyperlinkAttatched flag switches
 * the whole flow to a single link attachment.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velredex.android.Activities.SelectorActivities.VimeoSearchActivity
import com.velredex.android.Activities.SelectorActivities.YouTubeSearchActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.DraftObjFromEntity
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.Requests.CreatePostRequest
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.Utility.Mp4Cutter
import com.velredex.android.di.UserComponent
import com.yalantis.ucrop.util.BitmapLoadUtils

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.UUID

class EditPostActivity : BaseActivity(), Adapters.ViewHolderCallback, Interfaces.UploadInterface {



    /**
     * Created fresh in onCreate and given EditPostCancelListener before anything else in the
     * activity runs.
     */
    var cancellationSignal: CancellationSignal? = null
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var manageDrafts: TextView
    lateinit var submitPost: Button
    lateinit var openCamera: ImageView
    lateinit var openGallery: ImageView
    lateinit var attachYoutube: ImageView
    lateinit var attachVimeo: ImageView
    lateinit var attachmentRecyclerView: RecyclerView
    lateinit var postText: EditText
    lateinit var beatPosts: RecyclerView
    lateinit var beatTitle: TextView
    lateinit var hyperlinkAttachment: ConstraintLayout
    lateinit var hyperlinkTitle: TextView
    lateinit var hyperlinkDesc: TextView
    lateinit var hyperlinkImage: ImageView
    lateinit var hyperlinkRemove: ImageView
    /**
     * Both beat and oldPost come from the intent extras, and onCreate finishes the activity when
     * either is missing, so code after onCreate treats them as present.
     */
    var beat: Beat? = null
    lateinit var next: Button
    /**
     * Rebuilt from scratch on every sendPost call, so a retry after an error starts from an empty
     * request.
     */
    var post: CreatePostRequest? = null
    /**
     * A new random UUID each time the activity is created; it is what submitPostToBeat and
     * uploadSuccess pass to sendPost.
     */
    lateinit var postID: String

    lateinit var profile: LyfAvatar
    var draft: DraftObjFromEntity? = null
    /**
     * -1 stands for no draft; it changes only when a DRAFT_KEY extra is present, taking that
     * draft's id.
     */
    var draftId = -1

    /**
     * True while a link attachment fills the hyperlink card. It stops the YouTube and Vimeo
     * pickers from opening, makes submitPostToBeat skip uploading, and makes sendPost send only
     * the first holder.
     */
    var hyperlinkAttatched: Boolean = false

    /**
     * The post being edited; its text is the baseline that the back arrow and onBackPressed
     * compare against before offering the draft dialog.
     */
    var oldPost: Post? = null

    var remoteVideoAttachment: Uri? = null


    //Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_post)
        cancellationSignal = CancellationSignal()
        cancellationSignal!!.setOnCancelListener(EditPostCancelListener)

        postID = UUID.randomUUID().toString()

        // The nullable casts turn a missing extra into null, so the check below ends the activity
        // instead of the view code failing later.
        beat = intent.extras?.get("BEAT") as Beat?
        oldPost = intent.extras?.get("POST") as Post?

        if (beat == null || oldPost == null) {
            finish()
            return
        }

        // The views are lateinit, so they must be bound before the post's text and attachments are
        // written into them below.
        bindViews()
        setupListViews()
        postText.setText(oldPost!!.text)
        // An attachment with typeId 6 fills the hyperlink card, goes first in attachmentUris (sendPost
        // sends that first holder as the link) and stops the loop, so any attachments after it are not
        // loaded. All other attachments become local holders.
        for (attachment in oldPost!!.attachments) {
            if (attachment.typeId != 6) {
                attachmentUris.add(attachment.toLocalAttachmentHolder())
                updateAttachmentView()
            } else {
                attachmentUris.add(0, attachment.toLocalAttachmentHolder())
                hyperlinkAttatched = true
                hyperlinkAttachment.visibility = View.VISIBLE
                hyperlinkDesc.text = attachment.description
                hyperlinkTitle.text = attachment.name
                Glide
                    .with(this)
                    .load(attachment.thumbnailUrl)
                    .into(hyperlinkImage)
                break
            }
        }
        // Read after the old post is loaded, so a draft's text replaces the post text while the
        // attachments still come from the post.
        draft = intent.extras?.get("DRAFT_KEY") as DraftObjFromEntity?

        draft?.let {
            postText.setText(it.text)
            draftId = it.draft_id
        }
    }

    /**
     * Looks up every view, wires the click handlers and the text watcher, and starts DraftsLoader
     * on the AsyncTask executor; onCreate calls it once, before any view is used.
     */
    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog appears only when the box is non-empty and differs from the post's
                // text: changing "hi" to "hi!" asks first, while leaving "hi" untouched or
                // clearing the box leaves at once with the back sound.
                if (postText.text.length > 0 && oldPost?.text.toString() != postText.text.toString()) {
                    showDraftDialog()
                } else {
                    val am = AudioManager.getInstance(this@EditPostActivity)
                    am?.playSound(R.raw.ui_back)
                    finish()
                }
            }
        })
        title = findViewById(R.id.title)
        title.text = "Edit Post"
        manageDrafts = findViewById(R.id.drafts)

        //Hyperlink attachment
        hyperlinkAttachment = findViewById(R.id.hyperlink_attachment)
        hyperlinkTitle = findViewById(R.id.hyperlink_title)
        hyperlinkDesc = findViewById(R.id.hyperlink_desc)
        hyperlinkImage = findViewById(R.id.hyperlink_image)
        hyperlinkRemove = findViewById(R.id.attachment_remove)
        hyperlinkRemove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Empties the whole list, not just the link holder, and clears the flag so the
                // YouTube and Vimeo pickers can open again.
                hyperlinkAttachment.visibility = View.GONE
                attachmentUris.clear()
                updateAttachmentView()
                hyperlinkAttatched = false
            }
        })

        // Beat creator & title
        beatTitle = findViewById(R.id.beat_title)
        beatTitle.text = beat?.name

        profile = findViewById(R.id.profile)
        // Only permission types 1 and 2 load an avatar, both from the beat creator's URL; any
        // other value, or a null beat, leaves the profile view as the layout sets it.
        when (beat?.permissionTypeId) {
            1 -> {
                when (beat?.anonymousAvatarId) {
                    0 -> profile.loadImage(beat?.creator?.avatarUrl)
                    else -> {
                        profile.loadImage(beat?.creator?.avatarUrl)
                    }
                }
            }
            2 -> {
                profile.loadImage(beat?.creator?.avatarUrl)
            }
        }

        // Post
        submitPost = findViewById(R.id.post)
        submitPost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled so a second tap can't start another upload or send. The error
                // consumer in sendPost and uploadFailed enable it again; success finishes the activity.
                submitPost.isEnabled = false
                submitPost.alpha = 0.4F
                val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator

                // The one-shot VibrationEffect API exists only from Android O, so older devices
                // use the millisecond overload; both paths buzz for 400 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(400)
                }
                val am = AudioManager.getInstance(this@EditPostActivity)
                am?.playSound(R.raw.ui_makeapost)
                // submitPostToBeat runs here on the UI thread, so the copying of media into cache
                // files happens on that thread too.
                submitPostToBeat()
            }
        })

        // Bound here so onCreate can set the old post's text on it right after bindViews returns.
        postText = findViewById(R.id.post_text)
        postText.addTextChangedListener(postTextWatcher())

        //Camera

        //- - Photos
        openCamera = findViewById(R.id.open_camera)
        openGallery = findViewById(R.id.open_gallery)
        //- - Videos
        attachYoutube = findViewById(R.id.youtube)
        attachVimeo = findViewById(R.id.vimeo)

        attachmentRecyclerView = findViewById(R.id.attachments)
        attachmentRecyclerView.visibility = View.GONE

        openCamera.setOnClickListener(openCameraListener())
        openGallery.setOnClickListener(openGalleryListener())
        attachYoutube.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // With seven holders the search screen opens, with eight the tap does nothing, and
                // nothing opens while a link is attached; the request code tells onActivityResult
                // which extra key to read.
                if (attachmentUris.count() < 8 && !hyperlinkAttatched) {
                    val intent = Intent(this@EditPostActivity, YouTubeSearchActivity::class.java)
                    startActivityForResult(intent, 1001)
                }
            }
        })
        attachVimeo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (attachmentUris.count() < 8 && !hyperlinkAttatched) {
                    val intent = Intent(this@EditPostActivity, VimeoSearchActivity::class.java)
                    startActivityForResult(intent, 1002)
                }
            }
        })

        // The catch covers only handing DraftsLoader to the executor; anything thrown inside the
        // runnable happens on a background thread and is not caught here.
        try {
            AsyncTask.execute(bindViewsRunnable())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each of these helpers builds a handler object that is given this activity, so the handlers
     * can reach its views and lists.
     */
    private fun postTextWatcher(): TextWatcher = PostTextWatcher(this)

    private fun openCameraListener(): View.OnClickListener = PhotoCaptureClickListener(this)

    private fun openGalleryListener(): View.OnClickListener = FilePickClickListener(this)

    private fun bindViewsRunnable(): Runnable = DraftsLoader(this)

    /**
     * Uses the same unsaved-text check as the back arrow, but falls back to the default back
     * behaviour instead of finishing with a sound.
     */
    override fun onBackPressed() {
        if (postText.text.length > 0 && oldPost?.text.toString() != postText.text.toString()) {
            showDraftDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Cancelable, so tapping outside the dialog or pressing back dismisses it and keeps the user
     * on the edit screen.
     */
    fun showDraftDialog() {
        AlertDialog.Builder(this)
            .setTitle("Unsaved Post")
            .setMessage("Are you sure you want to leave without saving?")
            .setPositiveButton("Save Draft", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    // Passes true so the draft runnable is told to close the activity after
                    // saving.
                    saveDraft(true)
                }
            })
            .setNegativeButton("Delete Draft", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    // Leaves without saving; nothing about drafts is written or removed on this
                    // path.
                    finish()
                }
            }).setCancelable(true)
            .create()
            .show()
    }

    /**
     * Plays the save sound at once on the calling thread, then hands the saving to
     * EditPostSaveDraftRunnable on the AsyncTask executor, forwarding close to it.
     */
    fun saveDraft(close: Boolean) {
        val am = AudioManager.getInstance(this@EditPostActivity)
        am?.playSound(R.raw.ui_save)
        AsyncTask.execute(EditPostSaveDraftRunnable(this@EditPostActivity, close))
    }

    private fun saveDraftRunnable(closeAfterSave: Boolean): Runnable = Runnable {
        if (closeAfterSave) {
            runOnUiThread { finish() }
        }
    }

    /**
     * Each handled branch ends by appending one holder to attachmentUris and refreshing the strip;
     * a result that is not RESULT_OK adds nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // In this branch the media kind comes from Util.returnMediaType on the URI string, and the
        // cases 1 and 2 below set up an image or a video holder.
        if (requestCode == 32697) {
            if (resultCode == RESULT_OK && data?.data != null) {
                var bitmap: Bitmap
                val fileUri: Uri = data.data!!
                val localUploadHolder = LocalAttachmentHolder()
                localUploadHolder.attachment_id = UUID.randomUUID().toString()

                when (Util.returnMediaType(fileUri.toString())) {
                    1 -> {
                        // The scaled image is saved into the MediaStore, and the holder keeps the
                        // URI returned by insertImage, not the one that was picked.
                        bitmap =
                            Util.scaleDown(MediaStore.Images.Media.getBitmap(contentResolver, fileUri), 1024f, true)
                        localUploadHolder.localUri = Uri.parse(
                            MediaStore.Images.Media.insertImage(
                                contentResolver,
                                bitmap,
                                "Lyf-Upload-${Date().time}",
                                null
                            )
                        )
                        localUploadHolder.type_id = 1
                    }
                    2 -> {
                        // The picked video is copied into a cache file because Mp4Cutter works on
                        // files, then cut into a second cache file that the holder points to.
                        var temporaryVideo = File.createTempFile(localUploadHolder.attachment_id, "mp4", cacheDir)
                        var shortenedTemp2Mp4 =
                            File.createTempFile(localUploadHolder.attachment_id + "-shortened", "mp4", cacheDir)

                        var inputStream: InputStream? = contentResolver.openInputStream(fileUri)
                        var outputMp4: FileOutputStream? = null
                        try {
                            outputMp4 = FileOutputStream(temporaryVideo)
                        } catch (fnfe: FileNotFoundException) {
                            fnfe.printStackTrace()
                        }
                        if (inputStream != null) {
                            Util.copy(inputStream, outputMp4)
                            inputStream.close()
                        }
                        if (outputMp4 != null) {
                            outputMp4.close()
                        }

                        // Passes 0 and 60000 as the start and end of the cut, so the holder's file
                        // is that part of the picked video.
                        Mp4Cutter.startTrim(
                            temporaryVideo,
                            shortenedTemp2Mp4,
                            0,
                            60000
                        )
                        localUploadHolder.localUri = Uri.fromFile(shortenedTemp2Mp4)
                        // The thumbnail is taken from the uncut copy; submitPostToBeat later
                        // writes it out as the "-thumb" JPEG.
                        localUploadHolder.thumbnailBitmap =
                            ThumbnailUtils.createVideoThumbnail(temporaryVideo.absolutePath, MediaStore.Video.Thumbnails.MINI_KIND)
                        localUploadHolder.type_id = 2
                    }
                }
                attachmentUris.add(localUploadHolder)
                updateAttachmentView()
            }
        } else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // For this result the bitmap is read back from currentPhotoUri and scaled, then
                // turned to match the EXIF orientation stored in photoFile.
                val bitmap = Util.scaleDown(
                    MediaStore.Images.Media.getBitmap(contentResolver, currentPhotoUri),
                    1024f,
                    true
                )
                var path = ""
                try {
                    val ei = ExifInterface(photoFile!!.absolutePath)
                    val orientation =
                        ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    var rotationAngle = BitmapLoadUtils.exifToDegrees(orientation)
                    val matrix = Matrix()
                    // exifToDegrees gives the angle for the orientation tag; with
                    // ORIENTATION_UNDEFINED the matrix stays the identity and the bitmap is copied
                    // unturned.
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        matrix.preRotate(rotationAngle.toFloat())
                    }
                    val adjustedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                    path = MediaStore.Images.Media.insertImage(
                        contentResolver,
                        adjustedBitmap,
                        "Lyf-Upload-${Date().time}",
                        null
                    )
                    val localUploadHolder = LocalAttachmentHolder()
                    localUploadHolder.localUri = Uri.parse(path)
                    // Camera photos take their id from createAttachmentId, while gallery
                    // picks use a fresh UUID.
                    localUploadHolder.attachment_id = createAttachmentId
                    localUploadHolder.type_id = 1

                    attachmentUris.add(localUploadHolder)
                    updateAttachmentView()
                } catch (e: IOException) {
                    // If the EXIF data can't be read, the scaled bitmap is saved unturned, and the
                    // holder is built the same way as on the normal path.
                    e.printStackTrace()
                    path = MediaStore.Images.Media.insertImage(
                        contentResolver,
                        bitmap,
                        "Lyf-Upload-${Date().time}",
                        null
                    )
                    val localUploadHolder = LocalAttachmentHolder()
                    localUploadHolder.localUri = Uri.parse(path)
                    localUploadHolder.attachment_id = createAttachmentId
                    localUploadHolder.type_id = 1

                    attachmentUris.add(localUploadHolder)
                    updateAttachmentView()
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                (data?.extras?.get("YOUTUBE_ATTACHMENT_KEY") as LocalAttachmentHolder).also {
                    attachmentUris.add(it)
                    updateAttachmentView()
                }
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                (data?.extras?.get("VIMEO_ATTACHMENT_KEY") as LocalAttachmentHolder).also {
                    attachmentUris.add(it)
                    updateAttachmentView()
                }
            }
        }
    }

    /**
     * Creates the adapter on the first call and only notifies it on later ones; the strip is shown
     * only while the list holds at least one holder.
     */
    fun updateAttachmentView() {
        if (attachmentRecyclerView.adapter == null) {
            attachmentRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            // The adapter keeps the list returned by attachmentUris. Later calls only notify,
            // so that list must be changed in place and never replaced.
            attachmentRecyclerView.adapter =
                Adapters.LocalAttachmentsAdapter(attachmentUris, this, this, true)
        } else {
            attachmentRecyclerView.adapter?.notifyDataSetChanged()
        }
        if (attachmentUris.size > 0) {
            attachmentRecyclerView.visibility = View.VISIBLE
        } else {
            attachmentRecyclerView.visibility = View.GONE
        }
    }

    /**
     * Called by the adapter with the tapped holder's position; that holder is removed, and the
     * refresh hides the strip if the list is now empty.
     */
    override fun itemWasClicked(position: Int) {
        attachmentUris.removeAt(position)
        attachmentRecyclerView.adapter?.notifyDataSetChanged()
        updateAttachmentView()
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    fun setupListViews() {

    }

    /**
     * Starts uploads for pending images and videos and reports holders that are already uploaded
     * or need no upload straight to uploadSuccess, so the post is sent from there once every
     * holder is flagged.
     */
    fun submitPostToBeat() {
        // A hyperlink post, one with no attachments, or one whose attachments are all uploaded
        // skips uploading entirely. Otherwise sending is deferred to uploadSuccess.
        if (attachmentUris.size == 0 || hyperlinkAttatched || attachmentUris.all { it.isUploadedSuccessfully }) {
            sendPost(postID)
        } else {
            attachmentUris.forEach {
                when (it.type_id) {
                    1 -> {
                        // Reporting an already uploaded holder again leaves its URIs in place and
                        // only re-runs the readiness check in uploadSuccess.
                        if (it.isUploadedSuccessfully) {
                            uploadSuccess(it.remoteUri, it.attachment_id)
                        } else {
                            // The content behind the holder's URI is copied to a cache JPEG and
                            // uploaded as "<attachment_id>.jpeg", a name that uploadSuccess
                            // matches back to this holder by its id.
                            val inputStream: InputStream? = contentResolver.openInputStream(it.localUri)
                            var outputImage = File.createTempFile(it.attachment_id, "jpeg", cacheDir)
                            var outputStream: FileOutputStream? = null
                            try {
                                outputStream = FileOutputStream(outputImage)
                            } catch (fnfe: FileNotFoundException) {
                                fnfe.printStackTrace()
                            }
                            if (inputStream != null) {
                                Util.copy(inputStream, outputStream)
                                inputStream.close()
                            }
                            if (outputStream != null) {
                                outputStream.close()
                            }
                            uploadToS3(outputImage, "${it.attachment_id}.jpeg", UploadType.ATTACHMENT, this)
                        }
                    }
                    2 -> {
                        if (it.isUploadedSuccessfully) {
                            uploadSuccess(it.remoteUri, it.attachment_id)
                        } else {
                            val inputStream: InputStream? = contentResolver.openInputStream(it.localUri)

                            //Create video and thumb temp files
                            var outputVideo = File.createTempFile(it.attachment_id, "mp4", cacheDir)
                            var outputThumb = File.createTempFile(it.attachment_id + "-thumb", "jpeg", cacheDir)

                            //Write video and thumb to files
                            var outputStream: FileOutputStream? = null
                            try {
                                outputStream = FileOutputStream(outputVideo)
                            } catch (fnfe: FileNotFoundException) {
                                fnfe.printStackTrace()
                            }
                            if (inputStream != null) {
                                Util.copy(inputStream, outputStream)
                                inputStream.close()
                            }
                            if (outputStream != null) {
                                outputStream.close()
                            }
                            try {
                                outputStream = FileOutputStream(outputThumb)
                            } catch (fnfe: FileNotFoundException) {
                                fnfe.printStackTrace()
                            }
                            // When the holder has no thumbnail bitmap, nothing is compressed and
                            // the thumb file is uploaded empty.
                            it.thumbnailBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                            if (outputStream != null) {
                                outputStream.close()
                            }
                            //Upload video and thumb to s3
                            uploadToS3(outputVideo, "${it.attachment_id}.mp4", UploadType.ATTACHMENT, this)
                            uploadToS3(outputThumb, "${it.attachment_id}-thumb.jpeg", UploadType.ATTACHMENT, this)
                        }
                    }
                    // Types 3 and 4 are not uploaded here; uploadSuccess changes only type 1 and 2
                    // holders, so these calls only re-run the readiness check.
                    3 -> {
                        uploadSuccess(it.remoteUri, it.attachment_id)
                    }
                    4 -> {
                        uploadSuccess(it.remoteUri, it.attachment_id)
                    }
                }
            }
        }
    }

    //Interfaces
    override fun uploadSuccess(url: String, fileName: String) {
        // Only the first attachment whose id appears in the file name is updated
        for (localHolder in attachmentUris) {
            // Matching is by substring, so "abc-thumb.jpeg" and "abc.mp4" both find the holder
            // with id "abc". A video is flagged only after both callbacks: the thumb sets
            // thumbnailUri, the clip sets remoteUri, and whichever arrives second finds both
            // non-blank.
            if (fileName.contains(localHolder.attachment_id)) {
                when (localHolder.type_id) {
                    1 -> {
                        localHolder.isUploadedSuccessfully = true
                        localHolder.remoteUri = url
                        // An uploaded image serves as its own thumbnail, so both URIs point to the
                        // same upload.
                        localHolder.thumbnailUri = localHolder.remoteUri
                    }
                    2 -> {
                        if (fileName.contains("-thumb")) {
                            localHolder.thumbnailUri = url
                        } else if (!fileName.contains("-thumb")) {
                            localHolder.remoteUri = url
                        }
                        if (!localHolder.remoteUri.isNullOrBlank() && !localHolder.thumbnailUri.isNullOrBlank()) {
                            localHolder.isUploadedSuccessfully = true
                        }
                    }
                }
                break
            }
        }
        // Only the callback that finds every holder flagged sends the post; earlier callbacks just
        // return. With one image and one video, three uploads report back and only the last of
        // them calls sendPost.
        var postReady = true
        attachmentUris.forEach {
            if (!it.isUploadedSuccessfully) {
                postReady = false
            }
        }
        if (postReady) {
            sendPost(postID)
        }
    }

    /**
     * Builds a new CreatePostRequest from the trimmed text and the original post's id, adds the
     * attachments, and sends it through userManager.updatePost; the subscription is kept in
     * compositeDisposable.
     */
    fun sendPost(postID: String) {
        post = CreatePostRequest()
        post?.setText(postText.text.toString().trim())
        // The id of oldPost is what ties this request to the existing post being edited.
        post?.setPost_id(oldPost!!.postId)
        //If embed is added
        if (hyperlinkAttatched) {
            // Only the link attachment carries a name and description, copied from the holder at
            // index 0, where onCreate put it.
            val attachment = Attachment()
            attachment.setThumbnailUrl(attachmentUris[0].thumbnailUri)
            attachment.setUrl(attachmentUris[0].remoteUri)
            attachment.setAttachmentId(attachmentUris[0].attachment_id)
            attachment.setTypeId(attachmentUris[0].type_id)
            attachment.setName(attachmentUris[0].title)
            attachment.setDescription(attachmentUris[0].description)
            attachment.setCreatedDate(Date().time)
            post?.attachments?.add(attachment)
        }
        //If normal attachments
        ///!\This is correct, the above is a single attachment not a list!
        else {
            val list = attachmentUris
            list.forEach {
                // Every holder, including those carried over from the old post, gets the current
                // time as its created date.
                val attachment = Attachment()
                attachment.setThumbnailUrl(it.thumbnailUri)
                attachment.setUrl(it.remoteUri)
                attachment.setAttachmentId(it.attachment_id)
                attachment.setTypeId(it.type_id)
                attachment.setCreatedDate(Date().time)
                post?.attachments?.add(attachment)
            }
        }
        //Send
        compositeDisposable?.add(
            userManager!!
                .updatePost(oldPost, post, beat)
                .subscribe(
                    EditPostSendPostConsumer(this@EditPostActivity),
                    object : Consumer<Throwable> {
                        // Runs when updatePost fails; it undoes the disabled state set by the
                        // submit tap so the user can try again.
                        override fun accept(e: Throwable) {
                            submitPost.isEnabled = true
                            submitPost.alpha = 1.0F
                            Toast.makeText(
                                this@EditPostActivity,
                                "Error submitting post to beat. Please try again later.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    })
        )
    }

    private fun sendPostSuccessConsumer(): Consumer<Any> = Consumer {
        finish()
    }

    /**
     * Called when an upload fails; it re-enables submitting but leaves the holders' flags as they
     * are, so the next tap re-uploads only the holders not yet flagged.
     */
    override fun uploadFailed() {
        submitPost.isEnabled = true
        submitPost.alpha = 1.0F
        Toast.makeText(
            this@EditPostActivity,
            "An error occured uploading your media. Please try again later.",
            Toast.LENGTH_LONG
        )
            .show()
    }
}
