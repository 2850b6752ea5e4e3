/*
 * Builds a contact form: the user types a message, adds up to eight picture or video attachments
 * from the gallery or the camera, and sends everything as one ContactUsRequest. Picked media is
 * copied or re-encoded into local holders kept in attachmentUris, and the horizontal list is
 * rebuilt after each change. On send, each holder's file is written to a temporary file in
 * cacheDir and passed to uploadToS3. The uploadSuccess callback records each returned URL and
 * calls sendMessage once every holder is marked uploaded. A successful send clears the text, the
 * list and the message id so the form can be used again.
 */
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
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Requests.ContactUsRequest
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.Mp4Cutter
import com.velredex.android.di.UserComponent
import com.yalantis.ucrop.util.BitmapLoadUtils

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import java.util.UUID

class ContactUsActivity : BaseActivity(), Interfaces.UploadInterface,
    Adapters.ViewHolderCallback {

    /**
     * Identifier sent as contactus_id. It gets a new random UUID in onCreate, after each
     * successful send, and each time the gallery picker is opened.
     */
    var messageId: String = ""

    lateinit var attachGallery: ImageView
    lateinit var attachCamera: ImageView
    lateinit var attachmentRecyclerView: RecyclerView

    lateinit var contentEntry: TextInputEditText
    lateinit var nextButton: Button
    lateinit var send: Button
    lateinit var back: ImageView

    /**
     * Generates the message id before bindViews so that any send triggered later already has an
     * id, then gives the text field focus.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us)
        messageId = UUID.randomUUID().toString()



        // bindViews must run before anything touches the lateinit views, including the focus
        // request on the next line.
        bindViews()

        contentEntry.requestFocus()


    }

    /**
     * Called by the attachment list adapter with a tapped row. Every position falls into the else
     * branch, so any tap removes that attachment.
     */
    override fun itemWasClicked(position: Int) {
        when (position) {
            else -> {
                // The position must be a valid index into attachmentUris, or removeAt throws
                // IndexOutOfBoundsException.
                attachmentUris.removeAt(position)
                attachmentRecyclerView.adapter?.notifyDataSetChanged()
                // updateAttachmentView also hides the list once the last attachment is removed.
                updateAttachmentView()
            }
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    /**
     * Only shows a message; holders keep their state, so the message is not sent until a later
     * upload finishes every remaining holder.
     */
    override fun uploadFailed() {
        Toast.makeText(
            this,
            "An error occured uploading your media. Please try again later.",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Matches the uploaded file to its holder by checking whether fileName contains the holder's
     * attachment_id, stores the URL, then sends the message once no holder is still waiting.
     */
    override fun uploadSuccess(url: String, fileName: String) {
        var stillHasFiles = false
        for (holder in attachmentUris) {
            // The first holder whose id appears in the name wins, and the break stops the search
            // there. Type ids other than 1 and 2 leave the holder unchanged.
            if (fileName.contains(holder.attachment_id)) {

                // A picture is complete after one upload, and its own URL also serves as the
                // thumbnail.
                when (holder.type_id) {
                    // picture
                    1 -> {
                        holder.isUploadedSuccessfully = true
                        holder.remoteUri = url
                        holder.thumbnailUri = holder.remoteUri
                    }
                    // video: done once both the video and its thumbnail are uploaded
                    2 -> {
                        // For attachment id "abc", the upload named "abc.mp4" sets remoteUri and
                        // "abc-thumb.jpeg" sets thumbnailUri. Either can arrive first.
                        if (fileName.contains("-thumb")) {
                            holder.thumbnailUri = url
                        } else if (!fileName.contains("-thumb")) {
                            holder.remoteUri = url
                        }
                        // The video counts as uploaded only when both URLs are present and not
                        // blank, so the first of the two callbacks never triggers a send.
                        if (holder.remoteUri != null && holder.remoteUri!!.isNotBlank() && holder.thumbnailUri != null && holder.thumbnailUri!!.isNotBlank()) {
                            holder.isUploadedSuccessfully = true
                        }
                    }
                }
                break
            }
        }

        // This scans every holder, not just the one matched above, because several uploads run at
        // once and only the callback that completes the last one should send.
        for (holder in attachmentUris) {
            if (!holder.isUploadedSuccessfully) {
                stillHasFiles = true
            }
        }

        // With no holders at all, stillHasFiles stays false and the message is sent right away.
        if (!stillHasFiles) {
            sendMessage(messageId)
        }
    }

    /**
     * Turns each holder into an Attachment and sends the text plus attachments through
     * userManager. The request always uses the messageId field.
     */
    private fun sendMessage(msgId: String) {
        val attachments = ArrayList<Attachment>()
        for (holder in attachmentUris) {
            val attachment = Attachment()
            attachment.thumbnailUrl = holder.thumbnailUri
            attachment.url = holder.remoteUri
            attachment.attachmentId = holder.attachment_id
            attachment.typeId = holder.type_id
            // Every attachment gets the same creation time: the moment of sending, not the time it
            // was picked.
            attachment.createdDate = Date().time
            attachments.add(attachment)
        }
        try {
            val contactUsRequest = ContactUsRequest()
            contactUsRequest.contactus_id = messageId
            // The text is trimmed here. The send button and safeExit look at the raw text.
            contactUsRequest.text = contentEntry.text.toString().trim()
            // With no attachments, the attachments field of the request is left unset instead of
            // being set to an empty list.
            if (attachments.size > 0) {
                contactUsRequest.attachments = attachments
            }
            // The subscription goes into compositeDisposable, so its callbacks can be disposed
            // along with the activity.
            compositeDisposable?.add(
                userManager!!.sendContactUs(contactUsRequest)
                    .subscribe(Consumer { data ->
                        Toast.makeText(
                            this@ContactUsActivity,
                            "We've received your message. We'll get back to you as soon as possible!",
                            Toast.LENGTH_LONG
                        ).show()
                        contentEntry.setText("")
                        // A new id and a new list are needed so the next message from the same
                        // screen is a separate request with no leftover attachments.
                        messageId = UUID.randomUUID().toString()
                        // This replaces the list object rather than clearing it.
                        // updateAttachmentView then gives the adapter this new list.
                        attachmentUris = ArrayList()
                        updateAttachmentView()
                    }, Consumer { t ->
                        t.printStackTrace()
                    }))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                this@ContactUsActivity,
                "Something went wrong! Try again later.",
                Toast.LENGTH_LONG
            ).show()
        }

    }

    /**
     * The system back button and the on-screen back arrow both go through safeExit.
     */
    override fun onBackPressed() {
        safeExit()
    }

    /**
     * Asks for confirmation only when the text field is non-empty. Attachments alone do not
     * trigger the dialog, and leaving discards them.
     */
    fun safeExit() {
        if ("" != contentEntry.text.toString()) {
            // The negative button finishes the activity; the positive "Stay" button only closes
            // the dialog.
            val dialog = AlertDialog.Builder(this)
                .setTitle("Are you sure?")
                .setMessage("You have unsaved changes. Would you like to leave without saving?")
                .setNegativeButton(
                    "Discard Changes"
                ) { dialog, which ->
                    dialog.dismiss()
                    this@ContactUsActivity.finish()
                }
                .setPositiveButton(
                    "Stay"
                ) { dialog, which ->
                    AudioManager.getInstance(this@ContactUsActivity)?.playSound(
                        R.raw.ui_xbutton
                    )
                    dialog.dismiss()
                }.create()
            dialog.show()
            // The popup sound plays right after show, along with the dialog.
            AudioManager.getInstance(this@ContactUsActivity)?.playSound(
                R.raw.ui_popup
            )
        } else {
            this.finish()
        }
    }

    /**
     * Reports whether input differs from base. A null base counts as changed only if input is
     * non-empty, so (null, "") gives false and (null, "x") gives true, while ("a", null) gives
     * true.
     */
    fun compareStringForChanges(base: String?, input: String?): Boolean {
        return if (base == null) {
            input != null && input != ""
        } else input != base

    }

    /**
     * Starts sending from the send button. If there are attachments, it only starts uploads, and
     * the message is sent later from uploadSuccess. Without attachments, it sends at once.
     */
    fun submitMessageToPost() {
        AudioManager.getInstance(this)?.playSound(
            R.raw.ui_makeapost
        )
        if (attachmentUris.size != 0) {
            for (info in attachmentUris) {
                when (info.type_id) {
                    // picture
                    1 -> {
                        // openInputStream can throw for an unreadable URI. That exception is not
                        // caught here and leaves the send unfinished.
                        val instream = contentResolver.openInputStream(info.localUri)
                        val tempFile =
                            File.createTempFile(info.attachment_id, "jpeg", cacheDir)
                        var fos: FileOutputStream? = null
                        try {
                            fos = FileOutputStream(tempFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        if (instream != null) {
                            // If the output stream could not be opened, fos is null and is still
                            // passed to Util.copy.
                            Util.copy(instream, fos)
                            instream.close()
                        }
                        fos?.close()

                        // The upload name is "<attachment_id>.jpeg", which contains the id, so
                        // uploadSuccess can match it back to this holder.
                        val fileNameForS3 = String.format("%s.jpeg", info.attachment_id)
                        uploadToS3(
                            tempFile,
                            fileNameForS3, UploadType.ATTACHMENT, this
                        )
                    }
                    // already hosted remotely, nothing to upload
                    3 -> {
                        uploadSuccess(info.remoteUri, info.attachment_id)

                    }
                    // Type 4 takes the same direct path as type 3.
                    4 -> {
                        uploadSuccess(info.remoteUri, info.attachment_id)
                    }
                    // video plus its thumbnail
                    2 -> {
                        val instream = contentResolver.openInputStream(info.localUri)
                        val tempFile =
                            File.createTempFile(info.attachment_id, "mp4", cacheDir)
                        val thumbFile =
                            File.createTempFile(
                                info.attachment_id + "-thumb",
                                "jpeg",
                                cacheDir
                            )
                        var fos: FileOutputStream? = null
                        try {
                            fos = FileOutputStream(tempFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        if (instream != null) {
                            Util.copy(instream, fos)
                            instream.close()
                        }
                        fos?.close()

                        // fos is reused for the thumbnail file, after being closed for the video
                        // copy.
                        try {
                            fos = FileOutputStream(thumbFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        // Without a thumbnail bitmap, the thumbnail file stays empty but is still
                        // uploaded.
                        if (info.thumbnailBitmap != null) {
                            info.thumbnailBitmap!!.compress(
                                Bitmap.CompressFormat.JPEG,
                                100,
                                fos
                            )
                        }
                        fos?.close()

                        // Despite the variable name, this is the video's upload name, "<id>.mp4".
                        // It has no "-thumb" part, so its URL goes to remoteUri.
                        val thumbNameS3 = String.format("%s.mp4", info.attachment_id)
                        uploadToS3(
                            tempFile,
                            thumbNameS3, UploadType.ATTACHMENT, this
                        )

                        // "<id>-thumb.jpeg" contains "-thumb", which is how uploadSuccess routes
                        // this URL to thumbnailUri.
                        val fileNameForS3 = String.format("%s-thumb.jpeg", info.attachment_id)
                        uploadToS3(
                            thumbFile,
                            fileNameForS3, UploadType.ATTACHMENT, this
                        )
                    }
                }
            }
        } else {
            sendMessage(messageId)
        }
    }


    /**
     * Looks up every view and wires its listeners. It must run before any other method uses the
     * lateinit fields.
     */
    fun bindViews() {
        contentEntry = findViewById(R.id.content_entry)
        attachmentRecyclerView = findViewById(R.id.attachments)
        // The list starts hidden and is only shown by updateAttachmentView once there is at least
        // one attachment.
        attachmentRecyclerView.visibility = View.GONE

        attachCamera = findViewById(R.id.open_camera)
        attachGallery = findViewById(R.id.open_gallery)

        send = findViewById(R.id.send)
        send.setOnClickListener(View.OnClickListener { submitMessageToPost() })

        back = findViewById(R.id.back)
        back.setOnClickListener(View.OnClickListener {
            AudioManager.getInstance(this@ContactUsActivity)?.playSound(
                R.raw.ui_back
            )
            safeExit()
        })


        // Enables the send button only while the field holds at least one character. Spaces count,
        // even though sendMessage trims them away.
        contentEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (contentEntry.length() != 0) {
                    setSendButton(true)
                } else {
                    setSendButton(false)
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        // The gallery picker opens only after both storage permissions are granted. A denial shows
        // a toast instead.
        attachGallery.setOnClickListener {
            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            // The picker opens only while fewer than eight attachments are held,
                            // so the list can reach eight but not more. At the limit, the tap does
                            // nothing.
                            if (attachmentUris.size < 8) {
                                messageId = UUID.randomUUID().toString()
                                val intent = Intent()
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.apply {
                                    action = Intent.ACTION_GET_CONTENT
                                    type = "*/*"
                                    val mimeTypes = arrayOf("image/*", "video/*")
                                    putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                                    // The request code must match the gallery branch in
                                    // onActivityResult.
                                    startActivityForResult(this, 32697)
                                }
                            }
                        } else {
                            Toast.makeText(
                                this@ContactUsActivity,
                                "We will need these permissions to upload a photo.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    // The dialog is not cancelable, so the user must press a button. That makes
                    // sure the permission token is always continued or cancelled, and the
                    // permission flow is not left hanging.
                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        val builder = AlertDialog.Builder(this@ContactUsActivity)
                            .setTitle("Permissions Required")
                            .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                            .setNegativeButton(
                                "Cancel"
                            ) { dialogInterface, _ ->
                                token.cancelPermissionRequest()
                                AudioManager.getInstance(this@ContactUsActivity)?.playSound(
                                    R.raw.ui_xbutton
                                )
                                dialogInterface.dismiss()
                            }
                            .setPositiveButton("Grant Permissions") { dialog, _ ->
                                token.continuePermissionRequest()
                                dialog.dismiss()
                            }
                        val builderDialog = builder.create()
                        builderDialog.setCancelable(false)
                        builderDialog.show()
                        AudioManager.getInstance(this@ContactUsActivity)?.playSound(
                            R.raw.ui_popup
                        )
                    }
                }).check()
        }

        // The camera path also needs the CAMERA permission, along with the two storage
        // permissions.
        attachCamera.setOnClickListener {

            Dexter.withContext(this)
                .withPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                ).withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        if (report.areAllPermissionsGranted()) {
                            if (attachmentUris.size < 8) {
                                // The id is stored in a field before the camera opens because
                                // onActivityResult assigns it to the holder once the photo
                                // returns.
                                createAttachmentId = UUID.randomUUID().toString()
                                Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                                    takePictureIntent.resolveActivity(packageManager)
                                        ?.also {
                                            // If the image file cannot be created, photoFile is
                                            // null and the camera is never launched.
                                            photoFile = try {
                                                createImageFile()
                                            } catch (ex: IOException) {
                                                null
                                            }
                                            photoFile?.also {
                                                // The camera writes into photoFile through this
                                                // content URI. Both are kept in fields because the
                                                // result branch reads the bitmap from the URI and
                                                // the EXIF data from the file.
                                                currentPhotoUri = FileProvider.getUriForFile(
                                                    this@ContactUsActivity,
                                                    "com.velredex.android.Utility.GenericFileProvider",
                                                    it
                                                )
                                                takePictureIntent.putExtra(
                                                    MediaStore.EXTRA_OUTPUT,
                                                    currentPhotoUri
                                                )
                                                // The request code must match the camera branch in
                                                // onActivityResult.
                                                startActivityForResult(
                                                    takePictureIntent,
                                                    1000
                                                )
                                            }
                                        }
                                }
                            }
                        } else {
                            Toast.makeText(
                                this@ContactUsActivity,
                                "We will need these permissions to upload a photo.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(
                        permissions: List<PermissionRequest>,
                        token: PermissionToken
                    ) {
                        val builder = AlertDialog.Builder(this@ContactUsActivity)
                            .setTitle("Permissions Required")
                            .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                            .setNegativeButton(
                                "Cancel"
                            ) { dialogInterface, _ ->
                                token.cancelPermissionRequest()
                                AudioManager.getInstance(this@ContactUsActivity)?.playSound(
                                    R.raw.ui_xbutton
                                )
                                dialogInterface.dismiss()
                            }
                            .setPositiveButton("Grant Permissions") { dialog, _ ->
                                token.continuePermissionRequest()
                                dialog.dismiss()
                            }
                        val builderDialog = builder.create()
                        builderDialog.setCancelable(false)
                        builderDialog.show()
                        AudioManager.getInstance(this@ContactUsActivity)?.playSound(
                            R.raw.ui_popup
                        )
                    }
                }).check()


        }

    }


    /**
     * Turns each returned pick or capture into a LocalAttachmentHolder, adds it to attachmentUris
     * and refreshes the list. The request code decides how the data is read.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            32697 -> {
                // A cancelled pick, or a result without a URI, adds nothing.
                if (resultCode == Activity.RESULT_OK && data?.data != null) {
                    val mUri = data.data!!
                    val holder = LocalAttachmentHolder()
                    holder.attachment_id = UUID.randomUUID().toString()

                    val mimeType = contentResolver.getType(mUri)
                    // content without a MIME type is handled as a picture
                    when (if (mimeType != null) Util.returnMediaType(mimeType) else 1) {
                        1 -> {
                            // A picked picture is decoded and passed to Util.scaleDown with 1024,
                            // then saved into the MediaStore. The holder points at that saved
                            // copy, not at the picked URI.
                            var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, mUri)
                            bitmap = Util.scaleDown(bitmap, 1024.0f, true)
                            val imageUri =
                                MediaStore.Images.Media.insertImage(
                                    contentResolver,
                                    bitmap,
                                    "Lyf-Upload-" + Date().time,
                                    null
                                )
                            holder.localUri = Uri.parse(imageUri)
                            holder.type_id = 1
                        }
                        // A picked video is first copied to a cache file. Mp4Cutter.startTrim then
                        // writes into a second cache file, which becomes the holder's local URI.
                        2 -> {
                            val cacheFolder = cacheDir
                            val inFile =
                                File.createTempFile(holder.attachment_id, "mp4", cacheFolder)
                            val outFile =
                                File.createTempFile(
                                    holder.attachment_id + "-shortened",
                                    "mp4",
                                    cacheFolder
                                )

                            val ips = contentResolver.openInputStream(mUri)
                            var fos: FileOutputStream? = null
                            try {
                                fos = FileOutputStream(inFile)
                            } catch (e: FileNotFoundException) {
                                e.printStackTrace()
                            }
                            if (ips != null) {
                                Util.copy(ips, fos)
                                ips.close()
                            }
                            fos?.close()
                            Mp4Cutter.startTrim(
                                inFile,
                                outFile,
                                0,
                                (60000).toLong()
                            )
                            holder.localUri = Uri.fromFile(outFile)
                            // The thumbnail is made from the untrimmed copy in inFile.
                            // submitMessageToPost later uploads this bitmap as the "-thumb" JPEG.
                            holder.thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(
                                inFile.absolutePath,
                                MediaStore.Images.Thumbnails.MINI_KIND
                            )
                            holder.type_id = 2
                        }
                    }

                    attachmentUris.add(holder)
                    // Adding an attachment enables sending even when the text field is empty.
                    setSendButton(true)
                    updateAttachmentView()
                }
            }
            1000 -> {
                // Reads the captured photo from currentPhotoUri and rotates it to match the EXIF
                // orientation stored in photoFile.
                if (resultCode == Activity.RESULT_OK) {
                    var bitmap =
                        MediaStore.Images.Media.getBitmap(contentResolver, currentPhotoUri)
                    bitmap = Util.scaleDown(bitmap, 1024.0f, true)
                    try {
                        val ei = ExifInterface(photoFile!!.absolutePath)
                        val orientation =
                            ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL
                            )
                        val rotationAngle = BitmapLoadUtils.exifToDegrees(orientation)
                        val matrix = Matrix()
                        // For ORIENTATION_UNDEFINED, the matrix stays as the identity, so
                        // createBitmap copies the bitmap without turning it.
                        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                            matrix.preRotate(rotationAngle.toFloat())
                        }
                        bitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            matrix,
                            true
                        )
                        val imageUri =
                            MediaStore.Images.Media.insertImage(
                                contentResolver,
                                bitmap,
                                "Lyf-Upload-" + Date().time,
                                null
                            )
                        val holder = LocalAttachmentHolder()
                        holder.localUri = Uri.parse(imageUri)
                        holder.attachment_id = createAttachmentId
                        holder.type_id = 1
                        attachmentUris.add(holder)
                        setSendButton(true)
                        updateAttachmentView()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        val imageUri =
                            MediaStore.Images.Media.insertImage(
                                contentResolver,
                                bitmap,
                                "Lyf-Upload-" + Date().time,
                                null
                            )
                        val holder = LocalAttachmentHolder()
                        holder.localUri = Uri.parse(imageUri)
                        holder.attachment_id = createAttachmentId
                        holder.type_id = 1
                        attachmentUris.add(holder)
                        setSendButton(true)
                        updateAttachmentView()
                    }
                }
            }
            // The holder comes ready-made in the result extras under "YOUTUBE_ATTACHMENT_KEY". The
            // cast throws if the extra is missing or has another type.
            1001 -> {
                if (resultCode == (Activity.RESULT_OK)) {
                    val youtubeAttachment: LocalAttachmentHolder?

                    youtubeAttachment = data?.extras?.get("YOUTUBE_ATTACHMENT_KEY")
                            as LocalAttachmentHolder

                    attachmentUris.add(youtubeAttachment)
                    setSendButton(true)
                    updateAttachmentView()

                }
            }
            // Like the branch above, but the holder comes under "VIMEO_ATTACHMENT_KEY".
            1002 -> {
                if (resultCode == (Activity.RESULT_OK)) {
                    val youtubeAttachment: LocalAttachmentHolder?

                    youtubeAttachment = data?.extras?.get("VIMEO_ATTACHMENT_KEY")
                            as LocalAttachmentHolder

                    attachmentUris.add(youtubeAttachment)
                    setSendButton(true)
                    updateAttachmentView()

                }
            }
        }


    }


    /**
     * Enabled shows the button at full opacity (alpha 1.0). Disabled shows it half transparent
     * (0.5) and ignores clicks.
     */
    fun setSendButton(visible: Boolean) {
        if (visible) {
            send.isEnabled = true
            send.alpha = 1.0f
        } else {
            send.isEnabled = false
            send.alpha = 0.5f
        }
    }

    /**
     * Shows the list only when attachments exist, then installs a new layout manager and a new
     * adapter on every call.
     */
    fun updateAttachmentView() {
        attachmentRecyclerView.adapter?.notifyDataSetChanged()
        if (attachmentUris.size > 0) {
            attachmentRecyclerView.visibility = View.VISIBLE
        } else {
            attachmentRecyclerView.visibility = View.GONE
        }
        attachmentRecyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // A fresh adapter is needed because sendMessage replaces attachmentUris with a new list.
        // An old adapter would still hold the previous list, so notifyDataSetChanged alone would
        // not show the change.
        attachmentRecyclerView.adapter =
            Adapters.LocalAttachmentsAdapter(attachmentUris, this, this)
    }


}
