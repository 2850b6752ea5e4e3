package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.FileProvider
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.Requests.CreateCommentRequest
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.Mp4Cutter2
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.yalantis.ucrop.util.BitmapLoadUtils
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Date
import java.util.UUID

/**
 * Screen for composing a reply to a comment, with up to 8 attachments taken from the gallery, the
 * camera or link pickers. Image and video files are copied and uploaded before the comment request
 * goes out.
 */
class CommentDetailActivity : BaseActivity(), Interfaces.UserSelectionInterface, Interfaces.CommentReplyInterface, Adapters.ViewHolderCallback, Interfaces.UploadInterface, Interfaces.VideoEditInterface {

    private var forceScroll = false

    private var replyId = ""

    private var shouldScroll = false

    private var post: Post? = null
    private var replyComment: Comment? = null

    private var mentions: List<Creator> = ArrayList()
    private var commentID = ""
    private var commentText: EditText? = null


    fun openGallery() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(OpenGalleryListener(this))
                .check()
    }

    fun openCamera() {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA)
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(response: MultiplePermissionsReport) {
                        if (response.areAllPermissionsGranted()) {
                            // Once 8 attachments are held, the camera request does nothing.
                            if (attachmentUris.size < 8) {
                                // The id is created before the camera starts because the result
                                // comes back later in onActivityResult (code 1000), which reads
                                // createAttachmentId for the new holder.
                                createAttachmentId = UUID.randomUUID().toString()

                                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                                if (intent.resolveActivity(packageManager) != null) {
                                    // If the image file cannot be created, the camera is simply
                                    // not launched and no message is shown.
                                    photoFile = try {
                                        createImageFile()
                                    } catch (ex: IOException) {
                                        null
                                    }
                                    if (photoFile != null) {
                                        // The camera app can only write to our file through a
                                        // content URI. The authority string must match the
                                        // provider declared for GenericFileProvider, or
                                        // getUriForFile throws.
                                        currentPhotoUri = FileProvider.getUriForFile(this@CommentDetailActivity,
                                                "com.velredex.android.Utility.GenericFileProvider",
                                                photoFile!!)
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri)
                                        startActivityForResult(intent, 1000)
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(this@CommentDetailActivity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                        val dialog = AlertDialog.Builder(this@CommentDetailActivity)
                                .setTitle("Permissions Required")
                                .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                                .setNegativeButton("Cancel", DenyPermissionListener(token))
                                .setPositiveButton("Grant Permissions", GrantPermissionListener(token))
                                .create()

                        // The dialog is not cancelable, so the token is always resolved by one of
                        // the two buttons.
                        dialog.setCancelable(false)
                        dialog.show()

                        AudioManager.getInstance(this@CommentDetailActivity)?.playSound(R.raw.ui_popup)
                    }

                }).check()
    }

    fun submitCommentToPost() {

        AudioManager.getInstance(this)?.playSound(R.raw.ui_makeapost)

        // Empty text is rejected only when there are no attachments, so attachment-only comments
        // are allowed. The sound above plays even when the comment is rejected.
        if (attachmentUris.size == 0) {
            if (commentText?.text.toString().trim() == "") {
                Toast.makeText(this, "You must enter something before commenting!", Toast.LENGTH_SHORT).show()
                return
            }
        }

        // With attachments, the comment is not sent here. Types 1 and 2 are uploaded first and
        // report back through the UploadInterface callbacks on this. Types 3 and 4 already carry a
        // remoteUri and go straight to uploadSuccess.
        if (attachmentUris.size != 0) {
            for (holder in attachmentUris) {
                when {
                    holder.type_id == 1 -> {
                        val inputStream: InputStream? = contentResolver?.openInputStream(holder.localUri)
                        val tmpDir = cacheDir
                        // The temp file name does not matter. The upload key is built from
                        // attachment_id alone, e.g. "<id>.jpeg".
                        val imageFile = File.createTempFile(holder.attachment_id, "jpeg", tmpDir)
                        var os: FileOutputStream? = null

                        try {
                            os = FileOutputStream(imageFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        inputStream?.let { Util.copy(it, os) }
                        inputStream?.close()
                        os?.close()
                        uploadToS3(imageFile, String.format("%s.jpeg", holder.attachment_id), BaseActivity.UploadType.ATTACHMENT, this)
                    }
                    holder.type_id == 2 -> {
                        val inputStream: InputStream? = contentResolver?.openInputStream(holder.localUri)
                        val tmpDir = cacheDir
                        val videoFile = File.createTempFile(holder.attachment_id, "mp4", tmpDir)
                        // The video and its thumbnail share attachment_id, so they upload as
                        // "<id>.mp4" and "<id>-thumb.jpeg".
                        val videoThumbFile = File.createTempFile(holder.attachment_id + "-thumb", "jpeg", tmpDir)
                        var os: FileOutputStream? = null

                        try {
                            os = FileOutputStream(videoFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                        inputStream?.let {
                            Util.copy(it, os)
                            it.close()
                        }

                        os?.close()

                        try {
                            os = FileOutputStream(videoThumbFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                        holder.thumbnailBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, os)
                        os?.close()
                        uploadToS3(videoFile, String.format("%s.mp4", holder.attachment_id), BaseActivity.UploadType.ATTACHMENT, this)
                        uploadToS3(videoThumbFile, String.format("%s-thumb.jpeg", holder.attachment_id), BaseActivity.UploadType.ATTACHMENT, this)

                    }
                    holder.type_id == 3 -> uploadSuccess(holder.remoteUri, holder.attachment_id)

                    holder.type_id == 4 -> uploadSuccess(holder.remoteUri, holder.attachment_id)
                }
            }
        } else {
            sendComment(commentID)
        }
    }

    private fun sendComment(comment_id: String) {
        // This trims the text the same way as the empty check in submitCommentToPost.
        var text = commentText?.text.toString().trim()

        // Anonymous mentions are sent as {userId} placeholders
        for (mention in mentions) {
            if (mention.anonymous_flag == 1) {
                text = text.replace("@Anonymous", String.format("{%s}", mention.userId))
            }
        }

        val request = CreateCommentRequest()
        request.comment_id = comment_id
        request.text = text

        request.attachments = ArrayList()
        request.mentions = mentions
        val replyComment = replyComment
        // A reply to a top-level comment (no parentCommentId) uses replyId. A reply to a nested
        // comment is sent under that comment's parent instead. With no replyComment, reply_id is
        // left unset.
        if (replyComment != null && replyComment.parentCommentId.isNullOrEmpty()) {
            request.reply_id = replyId
        } else if (replyComment != null) {
            request.reply_id = replyComment.parentCommentId
        }

        for (holder in attachmentUris) {
            val attachment = Attachment()
            attachment.thumbnailUrl = holder.thumbnailUri
            attachment.url = holder.remoteUri
            attachment.attachmentId = holder.attachment_id
            attachment.typeId = holder.type_id
            // Every attachment gets the send time in epoch milliseconds, not the time it was
            // picked.
            attachment.createdDate = java.util.Date().time
            request.attachments?.add(attachment)
        }

        shouldScroll = true

        // With no text the comment is attachment-only, and the list is forced to scroll.
        if (request.text.isNullOrEmpty()) {
            forceScroll = true
        }

        compositeDisposable?.add(userManager!!.submitCommentToPost(request, post)
                .subscribe(SendCommentConsumer(this), object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(throwable: Throwable) {
                        Toast.makeText(this@CommentDetailActivity, "Error submitting comment to post. Please try again later.", Toast.LENGTH_LONG).show()
                    }
                }))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == 32697 -> if (resultCode == Activity.RESULT_OK) {

                data?.data?.let {
                    var scaledImage: Bitmap
                    var uri: Uri = it
                    val holder = LocalAttachmentHolder()
                    holder.attachment_id = UUID.randomUUID().toString()

                    when (Util.returnMediaType(uri.toString())) {
                        1 -> {
                            // The scaled image is written back into MediaStore, so localUri points
                            // to the scaled copy, not the picked original.
                            scaledImage = Util.scaleDown(MediaStore.Images.Media.getBitmap(contentResolver, uri), 1024f, true)
                            holder.localUri = Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, scaledImage, "Lyf-Upload-" + java.util.Date().time, null))
                            holder.type_id = 1
                        }
                        else -> when (Util.returnMediaType(uri.toString())) {
                            2 -> {
                                val input = contentResolver?.openInputStream(uri)
                                val tmpDir = cacheDir
                                // The picked video is first copied into the cache, because the
                                // trimmer works on files, not content URIs.
                                val videoFile = File.createTempFile(holder.attachment_id, "mp4", tmpDir)
                                val shortenedVideoFile = File.createTempFile(holder.attachment_id + "-shortened", "mp4", tmpDir)
                                var os: FileOutputStream? = null

                                try {
                                    os = FileOutputStream(videoFile)
                                } catch (e: FileNotFoundException) {
                                    e.printStackTrace()
                                }

                                input?.let {
                                    Util.copy(input, os)
                                    it.close()
                                }
                                os?.close()

                                // Keep only the first 60 seconds of the video
                                Mp4Cutter2.startTrim(videoFile, shortenedVideoFile, 0, 60000)

                                // From here on, localUri is the trimmed file. The original cache
                                // copy stays in the cache.
                                uri = Uri.fromFile(shortenedVideoFile)
                                holder.localUri = uri
                                // The thumbnail comes from the untrimmed copy; both start at 0 ms,
                                // so the opening frames are the same.
                                holder.thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
                                holder.type_id = 2

                            }
                        }
                    }
                    attachmentUris.add(holder)
                    updateAttachmentView()
                    setMediaOptionsOpen(false)
                }
            }

            requestCode == 1000 && resultCode == Activity.RESULT_OK -> {

                var uri: Uri
                // The photo is read from currentPhotoUri, where the camera wrote it via
                // EXTRA_OUTPUT. The result intent is not used here.
                val roughBitmap = MediaStore.Images.Media.getBitmap(contentResolver, currentPhotoUri)
                val scaledBitmap = Util.scaleDown(roughBitmap, 1024f, true)

                try {
                    // EXIF is read from the original file because the scaled bitmap carries no
                    // EXIF. Rotation is applied after scaling, so fewer pixels are moved. For
                    // example, ORIENTATION_ROTATE_90 gives 90 degrees.
                    val exifInterface = ExifInterface(photoFile!!.absolutePath)
                    val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    val degrees = BitmapLoadUtils.exifToDegrees(orientation)
                    val matrix = Matrix()

                    // For UNDEFINED the matrix stays identity, and createBitmap returns the scaled
                    // image unrotated.
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED)
                        matrix.preRotate(degrees.toFloat())

                    val rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                            scaledBitmap.width, scaledBitmap.height, matrix, true)

                    val path = MediaStore.Images.Media.insertImage(contentResolver, rotatedBitmap, "Lyf-Upload-" + java.util.Date().time, null)
                    uri = Uri.parse(path)

                    val holder = LocalAttachmentHolder()
                    holder.localUri = uri
                    holder.attachment_id = createAttachmentId
                    holder.type_id = 1

                    attachmentUris.add(holder)
                    updateAttachmentView()
                } catch (e: IOException) {
                    e.printStackTrace()
                    val path = MediaStore.Images.Media.insertImage(contentResolver, scaledBitmap, "Lyf-Upload-" + java.util.Date().time, null)
                    uri = Uri.parse(path)
                    val holder = LocalAttachmentHolder()
                    holder.localUri = uri
                    holder.attachment_id = createAttachmentId
                    holder.type_id = 1

                    attachmentUris.add(holder)
                    updateAttachmentView()
                }

                setMediaOptionsOpen(false)
            }
            requestCode == 1001 && resultCode == Activity.RESULT_OK -> {
                // The launched activity returns a complete holder under this key, and it is added
                // without any local copying.
                val holder = data?.extras?.get("YOUTUBE_ATTACHMENT_KEY") as LocalAttachmentHolder
                attachmentUris.add(holder)
                updateAttachmentView()
                setMediaOptionsOpen(false)
            }
            requestCode == 1002 && resultCode == Activity.RESULT_OK -> {
                val holder = data?.extras?.get("VIMEO_ATTACHMENT_KEY") as LocalAttachmentHolder
                attachmentUris.add(holder)
                updateAttachmentView()
                setMediaOptionsOpen(false)
            }
        }

    }

}
