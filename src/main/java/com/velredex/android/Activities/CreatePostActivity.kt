/*
 * Collects a post for a beat from typed text and attachments, uploads any local media, then
 * submits the post. onCreate reads the beat and an optional draft, and bindViews wires the
 * buttons. onActivityResult turns each returned result into a LocalAttachmentHolder in
 * attachmentUris. The submit button calls submitPostToBeat, which passes each local file to
 * uploadToS3. uploadSuccess marks the holders, and once every holder is marked uploaded, sendPost
 * builds a CreatePostRequest and sends it through userManager. attachmentUris, hyperlinkAttatched
 * and postID are shared by all of these steps, so changing one of them affects the whole submit
 * path.
 */
package com.velredex.android.Activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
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
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredex.android.Activities.SelectorActivities.VimeoSearchActivity
import com.velredex.android.Activities.SelectorActivities.YouTubeSearchActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.DraftObjFromEntity
import com.velredex.android.DataModels.LocalAttachmentHolder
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
import java.util.Date
import java.util.UUID

/**
 * Implements ViewHolderCallback so the attachment adapter can report taps through itemWasClicked,
 * and UploadInterface so upload outcomes arrive through uploadSuccess and uploadFailed.
 */
class CreatePostActivity : BaseActivity(), Adapters.ViewHolderCallback, Interfaces.UploadInterface {

    var cancellationSignal: CancellationSignal? = null

    lateinit var back: ImageView
    lateinit var next: Button
    lateinit var profile: LyfAvatar
    lateinit var beatTitle: TextView
    lateinit var postText: EditText
    lateinit var submitPost: TextView
    lateinit var beatPosts: RecyclerView
    var remoteVideoAttachment:Uri? = null

    lateinit var openCamera: ImageView
    lateinit var openGallery: ImageView
    lateinit var attachYoutube: ImageView
    lateinit var attachVimeo: ImageView

    lateinit var attachmentRecyclerView: RecyclerView

    lateinit var hyperlinkAttachment: ConstraintLayout
    lateinit var hyperlinkDesc: TextView
    lateinit var hyperlinkTitle: TextView
    lateinit var hyperlinkImage:ImageView
    lateinit var hyperlinkRemove:ImageView

    lateinit var manageDrafts: TextView

    var draft: DraftObjFromEntity? = null
    /**
     * Stays -1 when no DRAFT_KEY extra was passed; otherwise it holds that draft's draft_id.
     */
    var draftId = -1

    /**
     * When true, sendPost reads only attachmentUris[0] and adds its title and description, and the
     * YouTube and Vimeo buttons ignore taps.
     */
    var hyperlinkAttatched = false

    var beat: Beat? = null
    var post: CreatePostRequest? = null

    /**
     * Generated once in onCreate, so a retry after a failed upload or submit sends the same post
     * id and the same attachment ids.
     */
    lateinit var postID:String

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_post)
        this.cancellationSignal = CancellationSignal()
        cancellationSignal!!.setOnCancelListener(CreatePostCancelListener)
        postID = UUID.randomUUID().toString()

        // The beat is required because it is passed to submitPostToBeat on the user manager and
        // supplies the title and avatar.
        beat = intent.extras?.get("BEAT") as Beat?

        if (beat == null) {
            finish()
        }
        bindViews()

        setupListViews()

        // Only the draft text is restored into the editor; attachments are not rebuilt from the
        // draft here.
        draft = intent.extras?.get("DRAFT_KEY") as DraftObjFromEntity?

        if (draft != null) {
            postText.setText(draft!!.text)
            draftId = draft!!.draft_id
        }

    }

    fun setupListViews() {

    }


    /**
     * Builds a fresh CreatePostRequest on every call from the current text and attachmentUris.
     * Each attachment gets its remote URL and thumbnail URL, so it must run only after uploads
     * have filled remoteUri and thumbnailUri.
     */
    fun sendPost(postID: String) {

        post = CreatePostRequest()
        post!!.setText(postText.text.toString().trim())
        post!!.setPost_id(postID)

        // A link post carries one attachment with a name and description. Other attachments are
        // sent without a name or description.
        if(hyperlinkAttatched){
            val attachment = Attachment()
            attachment.setThumbnailUrl(attachmentUris[0].thumbnailUri)
            attachment.setUrl(attachmentUris[0].remoteUri)
            attachment.setAttachmentId(attachmentUris[0].attachment_id)
            attachment.setTypeId(attachmentUris[0].type_id)
            attachment.setName(attachmentUris[0].title)
            attachment.setDescription(attachmentUris[0].description)
            attachment.setCreatedDate(Date().time)
            // The safe call means nothing is added if the request's attachments list is null.
            post?.attachments?.add(attachment)

        }else{
            for(att in attachmentUris) {

                val attachment = Attachment()
                attachment.setThumbnailUrl(att.thumbnailUri)
                attachment.setUrl(att.remoteUri)
                attachment.setAttachmentId(att.attachment_id)
                attachment.setTypeId(att.type_id)
                attachment.setCreatedDate(Date().time)
                post?.attachments?.add(attachment)
            }
        }

                    // Success is handled by SendPostConsumer. On error, the submit button is
                    // re-enabled at full opacity so the user can retry with the same postID.
                    compositeDisposable?.add(userManager!!.submitPostToBeat(post!!, beat).subscribe(SendPostConsumer<Any>(this@CreatePostActivity), object: Consumer<Throwable> {
                        override fun accept(e: Throwable) {
                            submitPost.isEnabled = true
                            submitPost.alpha = 1F
                            Toast.makeText(this@CreatePostActivity, "Error submitting post to beat. Please try again later.", Toast.LENGTH_LONG).show()
                        }
                    }))

    }

    /**
     * Starts one upload per local file and returns. The post is sent later, from uploadSuccess,
     * once every holder is marked uploaded.
     */
    fun submitPostToBeat() {

        // With no attachments, a hyperlink, or only attachments already uploaded, there is nothing
        // to upload, so the post is built and sent right away.
        if(attachmentUris.size == 0 || hyperlinkAttatched || attachmentUris.all { it.isUploadedSuccessfully }){
            sendPost(postID)
            return
        }

        for(att in attachmentUris){
            when(att.type_id){
                1->{
                    // The upload key is the attachment id plus ".jpeg". For an id "abc" the key is
                    // "abc.jpeg", whatever name createTempFile gives the local copy.
                    val key = "%s.jpeg".format(att.attachment_id)

                    val inputStream = contentResolver.openInputStream(att.localUri)
                    // The picked content Uri is copied into a cache file because uploadToS3 takes
                    // a File, not a Uri.
                    val imageFile = File.createTempFile("${att.attachment_id}", "jpeg", cacheDir)
                    var outputStream: FileOutputStream? = null
                    try {
                        outputStream = FileOutputStream(imageFile)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                    if(inputStream != null) {
                        Util.copy(inputStream, outputStream)
                        inputStream.close()
                    }
                    if (outputStream != null) {
                        outputStream.close()
                    }
                    uploadToS3(imageFile, key, UploadType.ATTACHMENT, this)
                }

                2 ->{
                    val inputStream = contentResolver.openInputStream(att.localUri)
                    // Two files per video: the trimmed mp4 and a JPEG made from the thumbnail
                    // bitmap captured when the video was picked.
                    val shortenedVideoFile = File.createTempFile(att.attachment_id, "mp4", cacheDir)
                    val thumbnailFile = File.createTempFile("${att.attachment_id}-thumb", "jpeg", cacheDir)

                    var outputStream: FileOutputStream? = null
                    try {
                        outputStream = FileOutputStream(shortenedVideoFile)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                    if(inputStream != null) {
                        Util.copy(inputStream, outputStream)
                        inputStream.close()
                    }
                    if (outputStream != null) {
                        outputStream.close()
                    }

                    try {
                        outputStream = FileOutputStream(thumbnailFile)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                    val bitmap = att.thumbnailBitmap
                    // JPEG quality 100. If thumbnailBitmap is null, the thumbnail file stays empty
                    // but is still uploaded.
                    bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)

                    if (outputStream != null) {
                        outputStream.close()
                    }

                    // For id "abc" this uploads "abc.mp4" and "abc-thumb.jpeg". uploadSuccess
                    // tells the two apart by the "-thumb" part of the name.
                    val mp4Key = "%s.mp4".format(att.attachment_id)
                    uploadToS3(shortenedVideoFile, mp4Key, UploadType.ATTACHMENT, this)
                    val thumbKey = "%s-thumb.jpeg".format(att.attachment_id)
                    uploadToS3(thumbnailFile, thumbKey, UploadType.ATTACHMENT, this)
                }
                3 ->{
                    // Types 3 and 4 are not uploaded from here; uploadSuccess is called directly
                    // with their existing remoteUri and id.
                    uploadSuccess(att.remoteUri, att.attachment_id)
                }
                4 ->{
                    uploadSuccess(att.remoteUri, att.attachment_id)
                }
            }
        }

    }

    /**
     * Re-enables the submit button that the click handler disabled, so the user can try again.
     */
    override fun uploadFailed(){
        submitPost.isEnabled = true
        submitPost.alpha = 1F
        Toast.makeText(this, "An error occured uploading your media. Please try again later.", Toast.LENGTH_LONG).show()
    }

    /**
     * Called once per uploaded file. The first holder whose attachment_id is a substring of
     * fileName is updated: type 1 needs one call, type 2 needs two, one for the video and one for
     * the thumbnail. Afterwards the post is sent only if every holder is marked uploaded.
     */
    override fun uploadSuccess(url: String, fileName: String) {

        // Only the first attachment whose id appears in the uploaded file name is updated
        for (att in attachmentUris) {
            // Matching uses contains, so "abc-thumb.jpeg" and "abc.mp4" both match the holder with
            // id "abc".
            if (fileName.contains(att.attachment_id)) {

                when (att.type_id) {
                    1 -> {
                        att.isUploadedSuccessfully = true
                        att.remoteUri = url
                        // For an image, the uploaded picture also serves as its own thumbnail.
                        att.thumbnailUri = att.remoteUri
                    }
                    2 -> {
                        // Example: "abc-thumb.jpeg" sets thumbnailUri and "abc.mp4" sets
                        // remoteUri. The callbacks can come in either order because the check
                        // below waits for both.
                        if (fileName.contains("-thumb")) {
                            att.thumbnailUri = url
                        }else if(!fileName.contains("-thumb")){
                            att.remoteUri = url
                        }

                        if(!att.remoteUri.isNullOrBlank() && !att.thumbnailUri.isNullOrBlank()) {
                            att.isUploadedSuccessfully = true
                        }
                    }
                }
                break
            }
        }

        // Despite its name, this flag is set when at least one holder is still not uploaded.
        // Example: an uploaded image plus a video with only its thumbnail done leaves it true, so
        // nothing is sent yet.
        var sendThePost = false
        for(att in attachmentUris){
            if(!att.isUploadedSuccessfully){
                sendThePost = true
            }
        }

        if(!sendThePost){
            sendPost(postID)
        }
    }

    fun bindViews() {
        this.back = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Text in the editor triggers the save or discard prompt instead of leaving
                // directly; attachments alone do not.
                if (postText.text!!.isNotEmpty()) {
                    showDraftDialog()
                } else {
                    AudioManager.getInstance(this@CreatePostActivity)?.playSound(R.raw.ui_back)
                    finish()
                }
            }
        })

        this.manageDrafts = findViewById(R.id.drafts)

        try {
            // Drafts load off the main thread. A failure to start the loader is only logged and
            // does not stop view setup.
            AsyncTask.execute(CreatePostDraftsLoader(this))
        }catch (e: Exception){
                e.printStackTrace()
            }

        this.hyperlinkAttachment = findViewById(R.id.hyperlink_attachment)
        this.hyperlinkTitle = findViewById(R.id.hyperlink_title)
        this.hyperlinkDesc = findViewById(R.id.hyperlink_desc)
        this.hyperlinkImage = findViewById(R.id.hyperlink_image)

        hyperlinkRemove = findViewById(R.id.attachment_remove)
        // Removing the link clears all of attachmentUris, because a link post holds only that one
        // entry.
        hyperlinkRemove.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                hyperlinkAttachment.visibility = View.GONE
                attachmentUris.clear()
                hyperlinkAttatched = false
            }
        })

        beatTitle = findViewById(R.id.beat_title)
        beatTitle.text = beat?.name

        profile = findViewById(R.id.profile)

        // Permission types other than 1 and 2 load no avatar into the profile view.
        when (beat?.permissionTypeId) {
            1 -> {
                if (beat?.anonymousAvatarId == 0) {
                    profile.loadImage(beat?.creator?.avatarUrl)
                } else {
                    profile.loadImage(beat?.creator?.avatarUrl)

                }

            }
            2 -> {
                profile.loadImage(beat?.creator?.avatarUrl)
            }
        }

        this.submitPost = findViewById(R.id.post)
        submitPost.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                // Disabled to block a second submit while uploads run. The submit and upload error
                // handlers turn it back on.
                submitPost.isEnabled = false
                submitPost.alpha = 0.4F
                // Vibrates for 400 ms. VibrationEffect is used from API 26; older versions use the
                // long-only vibrate call.
                val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(400)
                }
                AudioManager.getInstance(this@CreatePostActivity)?.playSound(R.raw.ui_makeapost)
                submitPostToBeat()
            }
        })

        this.postText = findViewById(R.id.post_text)
                // Registered after postText is bound, because this listener block is the first
                // place postText is assigned.
                postText.addTextChangedListener(CreatePostTextWatcher(this))

        openCamera = findViewById(R.id.open_camera)
        openGallery = findViewById(R.id.open_gallery)
        attachYoutube = findViewById(R.id.youtube)
        attachVimeo = findViewById(R.id.vimeo)

        attachmentRecyclerView = findViewById(R.id.attachments)
        attachmentRecyclerView.visibility = View.GONE

        openCamera.setOnClickListener(CreatePostPhotoClickListener(this))
        openGallery.setOnClickListener(CreatePostFilePickClickListener(this))
        attachYoutube.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // The picker opens only while fewer than 8 attachments exist and no link is
                // attached. Request code 1001 is handled in onActivityResult.
                if(attachmentUris.size < 8 && !hyperlinkAttatched) {
                    val intent = Intent(this@CreatePostActivity, YouTubeSearchActivity::class.java)
                    startActivityForResult(intent, 1001)
                }
            }
        })

        attachVimeo.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                if(attachmentUris.size < 8 && !hyperlinkAttatched) {
                    val intent = Intent(this@CreatePostActivity, VimeoSearchActivity::class.java)
                    startActivityForResult(intent, 1002)
                }
            }
        })
    }

    /**
     * Matches the back-arrow handler: text in the editor shows the draft prompt instead of
     * closing.
     */
    override fun onBackPressed() {
        if (postText.getText()!!.isNotEmpty()) {
            showDraftDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * "Save Draft" saves and then closes the screen. "Delete Draft" finishes the activity without
     * saving. Cancelling the dialog keeps the user on this screen.
     */
    fun showDraftDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Unsaved Post")
                .setMessage("Are you sure you want to leave without saving?")
                .setPositiveButton("Save Draft", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        saveDraft(true)
                    }

                })
                .setNegativeButton("Delete Draft", object : DialogInterface.OnClickListener {
                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                        dialogInterface!!.dismiss()
                        finish()
                    }

                })
                .setCancelable(true)
                .create()
                .show()
    }

    fun saveDraft(close: Boolean) {
        AudioManager.getInstance(this)?.playSound(R.raw.ui_save)

        AsyncTask.execute(SaveDraftRunnable(this, close))
        // AsyncTask.execute(Runnable) uses the serial executor, so this runnable starts only after
        // SaveDraftRunnable returns. The toast and the optional finish therefore follow the save.
        AsyncTask.execute(Runnable {
            runOnUiThread(object : Runnable {
                override fun run() {
                    Toast.makeText(this@CreatePostActivity, "Post saved to your drafts", Toast.LENGTH_LONG).show()
                    if (close) {
                        finish()
                    }
                }

            })
        })
    }

    /**
     * Each branch appends to attachmentUris and calls updateAttachmentView. Results other than
     * RESULT_OK, and unmatched request codes, change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == 32697) {
            if (resultCode == Activity.RESULT_OK){
                if(data?.data != null) {
                    val selectedImage = data.data!!

                    val holder = LocalAttachmentHolder()
                    // The id is generated before the media type is checked because it names the
                    // temporary video files and later the upload keys.
                    holder.attachment_id = UUID.randomUUID().toString()

                    // Util.returnMediaType decides the branch from the Uri string. Any value other
                    // than 1 or 2 adds a holder with no localUri or type_id set.
                    when (Util.returnMediaType(selectedImage.toString())) {
                        1 -> {
                            val mBitmap = MediaStore.Images.Media.getBitmap(contentResolver, selectedImage)
                            val scaledBitmap = Util.scaleDown(mBitmap, 1024F, true)
                            // The scaled image is written back through MediaStore, and the
                            // returned content Uri becomes localUri. submitPostToBeat later reads
                            // it through contentResolver.
                            val path = MediaStore.Images.Media.insertImage(contentResolver, scaledBitmap, "Lyf-Upload-" + Date().time, null)
                            holder.localUri = Uri.parse(path)
                            holder.type_id = 1

                        }
                        2 -> {

                            // Mp4Cutter works on files, so the picked video is first copied into
                            // cacheDir.
                            val imageFile = File.createTempFile("${holder.attachment_id}", "mp4", cacheDir)
                            val outputFile = File.createTempFile("${holder.attachment_id}-shortened", "mp4", cacheDir)

                            var inputStream = contentResolver.openInputStream(selectedImage)
                            var outputStream: FileOutputStream? = null
                            try {
                                outputStream = FileOutputStream(imageFile)
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }

                            if(inputStream != null) {
                                Util.copy(inputStream, outputStream)
                                inputStream.close()
                            }
                            if (outputStream != null) {
                                outputStream.close()
                            }

                            // Keep only the first minute of the picked video
                            Mp4Cutter.startTrim(imageFile, outputFile, 0, 60 * 1000)
                            val uri = Uri.fromFile(outputFile)

                            holder.localUri = uri
                            // The thumbnail is taken from the untrimmed copy with the MINI_KIND
                            // size and is kept on the holder for upload as "-thumb.jpeg".
                            holder.thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(imageFile.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
                            holder.type_id = 2
                        }
                    }

                    attachmentUris.add(holder)
                    updateAttachmentView()
                }
            }
        } else if(requestCode == 1000) {

            if (resultCode == Activity.RESULT_OK) {
                // currentPhotoUri and photoFile point at the same capture. The bitmap is read from
                // the Uri, while EXIF orientation is read from the file path.
                val mBitmap = MediaStore.Images.Media.getBitmap(contentResolver, currentPhotoUri)

                val scaledBitmap = Util.scaleDown(mBitmap, 1024F, true)

                try {
                    val orientation = ExifInterface(photoFile!!.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    var rotationAmount = 0

                    // Converts the EXIF tag to degrees; for example, ORIENTATION_ROTATE_90 gives a
                    // 90 degree rotation applied to the scaled bitmap.
                    rotationAmount = BitmapLoadUtils.exifToDegrees(orientation)
                    val matrix = Matrix()

                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        matrix.preRotate(rotationAmount.toFloat())
                    }
                    // The bitmap is scaled before it is rotated. With filtering on, the rotated
                    // copy keeps the scaled width and height, swapped for 90 and 270 degrees.
                    val rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.width, scaledBitmap.height, matrix, true)

                    val path = MediaStore.Images.Media.insertImage(contentResolver, rotatedBitmap, "Lyf-Upload-" + Date().time, null)
                    val holder = LocalAttachmentHolder()
                    holder.localUri = Uri.parse(path)
                    holder.attachment_id = createAttachmentId
                    holder.type_id = 1

                    attachmentUris.add(holder)
                    updateAttachmentView()

                } catch (e: IOException) {
                    // If the EXIF data cannot be read, the scaled bitmap is saved unrotated under
                    // the same attachment id.
                    e.printStackTrace()

                    val path = MediaStore.Images.Media.insertImage(contentResolver, scaledBitmap, "Lyf-Upload-" + Date().time, null)
                    val holder = LocalAttachmentHolder()
                    holder.localUri = Uri.parse(path)
                    holder.attachment_id = createAttachmentId
                    holder.type_id = 1

                    attachmentUris.add(holder)
                    updateAttachmentView()
                }
            }

        }else if(requestCode == 1001){
            if (resultCode == Activity.RESULT_OK) {
                // The selector returns a ready LocalAttachmentHolder, already carrying its type
                // and remote URI, under this extra key.
                val attachment = data?.extras?.get("YOUTUBE_ATTACHMENT_KEY") as LocalAttachmentHolder
                attachmentUris.add(attachment)
                updateAttachmentView()
            }

        } else if(requestCode == 1002){
            if (resultCode == Activity.RESULT_OK) {
                val attachment = data?.extras?.get("VIMEO_ATTACHMENT_KEY") as LocalAttachmentHolder
                attachmentUris.add(attachment)
                updateAttachmentView()
            }
        }
    }

    /**
     * A new adapter and layout manager are set on every call. The notify call above only refreshes
     * the adapter being replaced.
     */
    fun updateAttachmentView(){
        this.attachmentRecyclerView.adapter?.notifyDataSetChanged()

        if(attachmentUris.size > 0) {
            this.attachmentRecyclerView.visibility = View.VISIBLE
        }else{
            this.attachmentRecyclerView.visibility = View.GONE
        }

        this.attachmentRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        this.attachmentRecyclerView.adapter = Adapters.LocalAttachmentsAdapter(attachmentUris, this, this)
    }

    /**
     * The position comes from the adapter, which shares the attachmentUris list, so removing at it
     * drops the tapped attachment. The rebuild then hides the list if it is now empty.
     */
    override fun itemWasClicked(position: Int) {
        attachmentUris.removeAt(position)
        this.attachmentRecyclerView.adapter?.notifyDataSetChanged()
        updateAttachmentView()
    }
}
