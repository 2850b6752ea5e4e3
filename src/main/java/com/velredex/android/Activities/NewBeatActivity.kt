/*
 * Runs a three-step wizard for creating a beat: a title, then a cover photo, then a privacy
 * choice. The currentStep field decides what nextClicked does, and each step turns the Next button
 * on only when its input is ready. A cover photo comes either from the gallery or from the Google
 * image search screen. Gallery photos go through a Dexter permission check, then
 * ACTION_GET_CONTENT, then a UCrop crop, and all results arrive in onActivityResult. In the last
 * step, a cropped file is sent to uploadToS3, while a Google image skips the upload and calls
 * uploadSuccess directly. uploadSuccess then builds a Beat and opens the topic picker.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velredex.android.Activities.SelectorActivities.GoogleImageSearchActivity
import com.velredex.android.DataModels.AnonymousAvatar
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.Fragments.BottomSheet.CoverPhotoPickerBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.makeramen.roundedimageview.RoundedImageView
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.util.UUID

class NewBeatActivity : BaseActivity(), Interfaces.UploadInterface, Interfaces.CoverPhotoInterface, Interfaces.MaskSelectionInterface {

    /// step 0 - title
    /// step 1 - cover photo
    /// step 2 - private/public/anonymous
    var currentStep = 0

    lateinit var back : ImageView
    lateinit var next : Button
    lateinit var beatExplanation : TextView
    lateinit var privacyExplanation : TextView
    lateinit var maskFeed : RecyclerView
    var avatars : MutableList<AnonymousAvatar> = mutableListOf()
    /**
     * Set by maskSelected, or set to the first avatar when the anonymous option is tapped with
     * nothing chosen. Its id reaches the Beat only when privacyPreference is 0.
     */
    var selectedMask : AnonymousAvatar? = null
    lateinit var titleIdeas : LinearLayout
    lateinit var photoPicker : ConstraintLayout
    lateinit var coverPhoto : ImageView
    lateinit var coverPreview: RoundedImageView
    lateinit var fullAnonIcon: ImageView
    lateinit var previewContainer : ConstraintLayout
    lateinit var previewExplanation : TextView
    lateinit var previewHeadline : TextView
    lateinit var photoOptions : LinearLayout
    lateinit var recrop : Button
    lateinit var pickAgain: Button
    lateinit var beatTitleContainer : TextInputLayout
    lateinit var beatTitle : TextInputEditText


    lateinit var privacyPicker : ConstraintLayout
    lateinit var privacyOptions : LinearLayout

    lateinit var privatePost : ConstraintLayout
    lateinit var publicPost : ConstraintLayout
    lateinit var anonymousPost : ConstraintLayout

    lateinit var privatePostSelected : RoundedImageView
    lateinit var publicPostSelected : RoundedImageView
    lateinit var anonymousPostSelected : RoundedImageView

    lateinit var privatePostIcon : ImageView
    lateinit var publicPostIcon : ImageView
    lateinit var anonymousPostIcon : ImageView

    /**
     * Stays -1 until a privacy option is tapped. After that it is 0 for anonymous, 1 for public
     * and 2 for private. Step 2 only finishes once it is 0 or higher.
     */
    var privacyPreference = -1
    /**
     * Generated once for each activity instance. It is used both as the Beat's id and as the base
     * of the uploaded file name.
     */
    var randomBeatId = UUID.randomUUID().toString()
    var pickerBottomSheet : CoverPhotoPickerBottomSheet? = null
    /**
     * Holds the crop destination and then the cropped file for gallery photos, or the parsed
     * remote uri for Google images. It must be non-null before step 2 can finish.
     */
    var editedImageUri: Uri? = null
    /**
     * The uncropped gallery uri. Recrop crops this again, not the earlier crop result.
     */
    var lastSelectedOriginalCoverPhoto : Uri? = null

    /**
     * When non-null, a Google image was chosen, so step 2 uses its remote uri and skips the
     * upload. Picking from the gallery clears it.
     */
    var googleImageAttachment : LocalAttachmentHolder? = null

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_beat)
        bindViews()
        setupListViews()
    }

    /**
     * Runs when a mask is tapped in the feed. It shows the mask in fullAnonIcon, removes the white
     * tint that the anonymous option put on anonymousPostIcon, and swaps the feed back for the
     * privacy options.
     */
    override fun maskSelected(mask: AnonymousAvatar) {
        AudioManager.getInstance(this)?.playSound(R.raw.ui_selectmask)
        selectedMask = mask

        Glide.with(this).load(mask.image_url).into(fullAnonIcon)
        fullAnonIcon.visibility = View.VISIBLE
        anonymousPostIcon.clearColorFilter()

        maskFeed.visibility = View.GONE
        privacyOptions.visibility = View.VISIBLE
    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }
        next = findViewById(R.id.next)
        next.setOnClickListener {
            nextClicked()
        }
        maskFeed = findViewById(R.id.anonymous_mask_feed)
        // Each emission from getAvatars replaces the avatars list and attaches a new horizontal
        // adapter to the mask feed. Errors are only printed, which leaves avatars empty, and then
        // the anonymous option ignores taps.
        compositeDisposable?.add(
            userManager!!.getAvatars().subscribe({ avatarList ->
                avatars.clear()
                avatars.addAll(avatarList)
                val manager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                maskFeed.layoutManager = manager
                val adapter = Adapters.AnonymousAvatarAdapter(avatars, this, this)
                maskFeed.adapter = adapter

            }, { onError ->
                onError.printStackTrace()
            })
        )

        beatExplanation = findViewById(R.id.beat_name_explanation)

        titleIdeas = findViewById(R.id.beat_name_examples_container)
        photoPicker = findViewById(R.id.cover_photo_container)

        coverPhoto = findViewById(R.id.beat_cover_image)
        coverPreview = findViewById(R.id.beat_square_preview)
        previewContainer = findViewById(R.id.preview_square_container)
        previewExplanation = findViewById(R.id.preview_container_explanation)
        previewHeadline = findViewById(R.id.preview_headline)

        privacyPicker = findViewById(R.id.privacy_picker)
        privacyOptions = findViewById(R.id.privacy_options)

        privacyExplanation = findViewById(R.id.privacy_explanation)
        privacyExplanation.setOnClickListener {
            showPrivacyDialog()
        }

        privatePost = findViewById(R.id.private_post)
        publicPost = findViewById(R.id.public_post)
        anonymousPost = findViewById(R.id.anonymous_post)

        privatePostSelected = findViewById(R.id.private_post_selected)
        publicPostSelected = findViewById(R.id.public_post_selected)
        anonymousPostSelected = findViewById(R.id.anonymous_post_selected)

        privatePostIcon = findViewById(R.id.private_icon)
        publicPostIcon = findViewById(R.id.public_icon)
        anonymousPostIcon = findViewById(R.id.anon_icon)
        fullAnonIcon = findViewById(R.id.full_anon_icon)

        // The three privacy handlers follow the same pattern. Each one stores its value (private
        // 2, public 1, anonymous 0), tints its own icon white, marks its own indicator mint and
        // the other two grey, and enables Next.
        privatePost.setOnClickListener {
            privacyPreference = 2
            AudioManager.getInstance(this)?.playSound(R.raw.ui_privacy)

            privatePostIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
            publicPostIcon.colorFilter  = null
            anonymousPostIcon.colorFilter = null

            privatePostSelected.setImageResource(R.color.bright_mint)
            publicPostSelected.setImageResource(R.color.button_grey)
            anonymousPostSelected.setImageResource(R.color.button_grey)

            next.isEnabled = true
            next.setTextColor(ContextCompat.getColor(this, R.color.white))
        }
        publicPost.setOnClickListener {
            privacyPreference = 1
            AudioManager.getInstance(this)?.playSound(R.raw.ui_privacy)

            privatePostIcon.colorFilter  = null
            publicPostIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
            anonymousPostIcon.colorFilter = null

            privatePostSelected.setImageResource(R.color.button_grey)
            publicPostSelected.setImageResource(R.color.bright_mint)
            anonymousPostSelected.setImageResource(R.color.button_grey)

            next.isEnabled = true
            next.setTextColor(ContextCompat.getColor(this, R.color.white))
        }
        anonymousPost.setOnClickListener {
            // The anonymous option needs a mask. With no mask chosen and no avatars loaded, the
            // tap is ignored and privacyPreference keeps its old value.
            if(selectedMask == null && avatars.isEmpty()) return@setOnClickListener
            privacyPreference = 0
            AudioManager.getInstance(this)?.playSound(R.raw.ui_privacy)

            if(selectedMask == null) {
                // This requires getAvatars to have delivered at least one avatar. The check at the
                // top of this listener ensures that.
                selectedMask = avatars[0]
            }


            privatePostIcon.colorFilter  = null
            publicPostIcon.colorFilter = null
            anonymousPostIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)

            privatePostSelected.setImageResource(R.color.button_grey)
            publicPostSelected.setImageResource(R.color.button_grey)
            anonymousPostSelected.setImageResource(R.color.bright_mint)

            // INVISIBLE keeps the space of the privacy options while the mask feed is shown in
            // their place. maskSelected swaps them back.
            maskFeed.visibility = View.VISIBLE
            privacyOptions.visibility = View.INVISIBLE

            next.isEnabled = true
            next.setTextColor(ContextCompat.getColor(this, R.color.white))
        }

        recrop = findViewById(R.id.recrop)
        pickAgain = findViewById(R.id.picknew)
        photoOptions = findViewById(R.id.photo_options)

        // Tapping the photo area always returns to step 1. Next stays enabled only if a cropped or
        // Google image already exists, for example when the user reopens the picker after a crop.
        photoPicker.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_addcoverphoto)
            currentStep = 1

            privacyPicker.visibility = View.GONE
            next.isEnabled = editedImageUri != null

            pickerBottomSheet = CoverPhotoPickerBottomSheet.newInstance(this, this)
            pickerBottomSheet?.show(supportFragmentManager, pickerBottomSheet?.tag)

            forcePendingTx()
        }

        beatTitle = findViewById(R.id.beat_name)
        beatTitleContainer = findViewById(R.id.beat_name_container)

        // Returning false leaves the keyboard action unconsumed, so the default handling still
        // runs after Next is triggered.
        beatTitle.setOnEditorActionListener { v, actionId, event ->
            if(next.isEnabled) {
                nextClicked()
            }
            false
        }
        beatTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSeq: CharSequence, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The title only gates Next in step 0. Later steps show the title field again but
                // manage Next on their own.
                if(currentStep == 0) {
                    if(beatTitle.text?.length == 0) {
                        next.isEnabled = false
                        next.setTextColor(ContextCompat.getColor(this@NewBeatActivity, R.color.disabled_button_text))
                    } else {
                        next.isEnabled = true
                        next.setTextColor(ContextCompat.getColor(this@NewBeatActivity, R.color.white))
                    }
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
    }

    /**
     * Next stays disabled until the search screen returns a result under request code 1003. If
     * that screen is cancelled, Next stays off.
     */
    override fun pickFromGoogle() {
        startActivityForResult(Intent(this, GoogleImageSearchActivity::class.java), 1003)
        next.isEnabled = false
    }

    override fun pickFromGallery() {
        // Asks for the storage permissions, then lets the user pick an image;
        // the picked image is handled in onActivityResult

        Dexter.withContext(this)
            .withPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
            .withListener(object : MultiplePermissionsListener {
                // Only when every requested permission is granted does the picker open. Otherwise
                // the user only sees a toast, and Next is left unchanged.
                override fun onPermissionsChecked(response: MultiplePermissionsReport) {
                    if (response.areAllPermissionsGranted()) {
                        val intent = Intent()

                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .setAction(Intent.ACTION_GET_CONTENT)
                            .type = "image/*"

                        // The picked image returns under request code 32697. Next stays disabled
                        // until a crop succeeds, so a cancelled pick or crop leaves it off.
                        startActivityForResult(intent, 32697)
                        next.isEnabled = false
                    } else {
                        Toast.makeText(this@NewBeatActivity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                    }
                }

                // Dexter calls this when a rationale is due. The request waits on the token until
                // the user taps Cancel or Grant Permissions, and the dialog is made non-cancelable
                // so one of the two must be chosen.
                override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                    val alertDialog = AlertDialog.Builder(this@NewBeatActivity)
                        .setTitle("Permissions Required")
                        .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                        .setNegativeButton("Cancel") { dialog, _ ->
                            token.cancelPermissionRequest()
                            AudioManager.getInstance(this@NewBeatActivity)?.playSound(R.raw.ui_xbutton)
                            dialog.dismiss()
                        }
                        .setPositiveButton("Grant Permissions") { dialog, _ ->
                            token.continuePermissionRequest()
                            dialog.dismiss()
                        }
                        .create()
                    alertDialog.setCancelable(false)
                    alertDialog.show()
                    AudioManager.getInstance(this@NewBeatActivity)?.playSound(R.raw.ui_popup)
                }
            }).check()
    }

    fun setupListViews() {

    }

    /**
     * currentStep stays at 2 and Next stays enabled, so tapping Next again retries the upload.
     */
    override fun uploadFailed() {
        Toast.makeText(this, "An error occured uploading your media. Please try again later.", Toast.LENGTH_LONG).show()
    }

    override fun uploadSuccess(url: String, fileName: String) {
        val beatName = beatTitle.text.toString().trim()
        val newBeat = Beat()

        // Anonymous beats are saved with permission type 1, the same as public, plus the mask's
        // avatar id. For example, choosing anonymous with a mask whose id is 7 gives
        // permissionTypeId 1 and anonymousAvatarId 7.
        if(privacyPreference == 0) { ///anon
            newBeat.permissionTypeId = 1
            newBeat.anonymousAvatarId = selectedMask?.anonymous_avatar_id
        } else {
            // Public and private pass through unchanged with avatar id 0. Private gives
            // permissionTypeId 2 and anonymousAvatarId 0.
            newBeat.permissionTypeId = privacyPreference
            newBeat.anonymousAvatarId = 0
        }
        newBeat.beatId = randomBeatId
        newBeat.name = beatName
        newBeat.bannerUrl = url
        val intent = Intent(this, NewBeatTopicPickerActivity :: class.java)
        // The whole Beat is passed to NewBeatTopicPickerActivity under the key "BEAT". This
        // activity stays on the back stack.
        intent.putExtra("BEAT", newBeat as Serializable)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is the gallery result. A new temp file in cacheDir becomes the crop destination,
        // and the picked uri is kept so it can be recropped later.
        if (requestCode == 32697) {
            if (resultCode == Activity.RESULT_OK) {
                if (data?.data != null) {
                    val cacheDir: File = this.cacheDir
                    val tempFile = File.createTempFile("lyf", "jpg", cacheDir)
                    editedImageUri = tempFile.toUri()
                    lastSelectedOriginalCoverPhoto = data.data
                    // a gallery photo replaces an earlier Google image
                    googleImageAttachment = null

                    Glide.with(this).load(lastSelectedOriginalCoverPhoto).into(coverPhoto)
                    // The crop is locked to a 4:3 ratio, and the result is capped at 2048 by 2048
                    // pixels. The crop result returns under UCrop.REQUEST_CROP.
                    UCrop.of(lastSelectedOriginalCoverPhoto!!, editedImageUri!!)
                        .withAspectRatio(4f, 3f)
                        .withMaxResultSize(2048, 2048)
                        .start(this@NewBeatActivity)
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // If UCrop reports no output uri, the destination set before the crop started is
                // kept.
                editedImageUri = UCrop.getOutput(data!!) ?: editedImageUri
                Log.d(
                    "LOAD REQUEST filePath",
                    "Test" + UCrop.getOutput(data!!)?.path
                )
                Log.d(
                    "LOAD editedImageUri",
                    "Test" + editedImageUri?.path
                )

                //Set preview image
                Glide.with(this).load(editedImageUri).into(coverPreview)
                Glide.with(this).load(editedImageUri).into(coverPhoto)

                previewContainer.visibility = View.VISIBLE
                previewExplanation.visibility = View.VISIBLE

                val beatName = beatTitle.text.toString().trim()
                // The preview headline shows the trimmed title next to the cropped image. While
                // the preview is up, the title field is hidden and the recrop and pick-again
                // options are shown.
                previewHeadline.text = beatName

                beatTitleContainer.visibility = View.GONE
                photoOptions.visibility = View.VISIBLE

                // Each recrop writes to a new temp file and disables Next until the new crop
                // returns.
                recrop.setOnClickListener {
                    editedImageUri = kotlin.io.createTempFile().toUri()
                    next.isEnabled = false
                    UCrop.of(lastSelectedOriginalCoverPhoto!!, editedImageUri!!)
                        .withAspectRatio(4f, 3f)
                        .withMaxResultSize(2048, 2048)
                        .start(this@NewBeatActivity)
                }

                pickAgain.setOnClickListener {
                    pickFromGallery()
                }
                // A successful crop is the only gallery path that enables Next in step 1.
                next.isEnabled = true
                next.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // The search screen sends back the chosen image under GIMG_ATTACHMENT_KEY. The image
            // is shown without cropping or a preview.
            googleImageAttachment = data?.extras?.get("GIMG_ATTACHMENT_KEY") as LocalAttachmentHolder

            Glide.with(this).load(googleImageAttachment?.remoteUri).into(coverPhoto)

            // editedImageUri only needs to be non-null here so that step 2 can pass its check. The
            // remote uri itself is later used as the banner url.
            editedImageUri = Uri.parse(googleImageAttachment?.remoteUri)

            // This advances the wizard at once, so a Google image skips the Next tap in the photo
            // step. It goes from step 1 to step 2 when the picker was opened from the photo area.
            nextClicked()
        }
    }

    private fun nextClicked() {
        AudioManager.getInstance(this)!!.playSound(R.raw.ui_popup_v2)
        // Steps 0 and 1 only change the layout and move forward. Step 2 is the only one that
        // submits, and it does so through uploadToS3 or uploadSuccess.
        when(currentStep) {
            0 -> {
                val beatName = beatTitle.text.toString().trim()
                // A blank or all-space title keeps the wizard at step 0. The privacy picker is
                // hidden either way.
                if(beatName.isNotEmpty()) {
                    currentStep = 1
                    next.isEnabled = false
                    next.setTextColor(ContextCompat.getColor(this, R.color.disabled_button_text))

                    beatExplanation.visibility = View.GONE
                    titleIdeas.visibility = View.GONE
                    photoPicker.visibility = View.VISIBLE
                }
                privacyPicker.visibility = View.GONE
            }
            1 -> {
                ///set the stage for privacy options
                currentStep = 2
                next.isEnabled = false
                next.setTextColor(ContextCompat.getColor(this, R.color.disabled_button_text))

                previewContainer.visibility = View.GONE
                previewExplanation.visibility = View.GONE

                beatTitleContainer.visibility = View.VISIBLE
                photoOptions.visibility = View.INVISIBLE

                // Empty listeners turn recrop and pick-again into no-ops once the photo step is
                // over. A new crop result attaches them again.
                recrop.setOnClickListener {  }
                pickAgain.setOnClickListener {  }

                privacyPicker.visibility = View.VISIBLE

                // The privacy explanation opens by itself only while has_seen_privacy_dialog is
                // false. The user can still open it by tapping privacyExplanation.
                if(!prefs.getBoolean(R.string.has_seen_privacy_dialog))
                    showPrivacyDialog()
            }

            ///step 2 ends with the upload {see uploadSuccess()}
            2 -> {

                val beatName = beatTitle.text.toString().trim()

                // All three inputs are checked again here. If any is missing, the tap does nothing
                // and the step stays at 2.
                if(beatName.isNotEmpty() && editedImageUri != null && privacyPreference >= 0) {
                    if(googleImageAttachment != null) { //Google images is a special case we will directly add the url to their beat.

                        uploadSuccess(googleImageAttachment!!.remoteUri, "GIMG")
                        return
                    } else {
                        // editedImageUri is a file uri for a crop, so its path is a local file
                        // path. With randomBeatId "abc", the upload is named "abc.jpeg".
                        val coverPhotoFile = File(editedImageUri!!.path!!)
                        val filename = String.format("%s.jpeg", randomBeatId)

                        // The result comes back through uploadSuccess or uploadFailed on this
                        // activity.
                        uploadToS3(coverPhotoFile, filename, BaseActivity.UploadType.BANNER, this)
                    }
                }
            }
        }
    }

    /**
     * Copies the content behind a uri into a cache file, stores that file in photoFile, and
     * returns its path.
     */
    fun getPathFromInputStreamUri(context: Context, uri: Uri): String? {
        var filePath: String? = null

        // A uri with no authority returns null without being read, and so does a stream that fails
        // to open or read.
        if (uri.authority != null) {
            try {
                context.contentResolver.openInputStream(uri).use { inputStream ->
                    this.photoFile = this.createTemporalFileFrom(inputStream)
                    filePath = this.photoFile?.let { it.path }
                }

            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return filePath
    }

    /**
     * Returns null without creating a file when the stream is null. Write errors reach the caller.
     */
    @Throws(IOException::class)
    private fun createTemporalFileFrom(inputStream: InputStream?): File? {
        var targetFile: File? = null

        if (inputStream != null) {
            var read: Int
            // Copies the stream in 8 KB chunks until read returns -1. `use` closes the output even
            // if a write throws.
            val buffer = ByteArray(8 * 1024)

            targetFile = createTemporalFile()
            FileOutputStream(targetFile).use { outputStream ->
                read = inputStream.read(buffer)
                while (read != -1) {
                    outputStream.write(buffer, 0, read)
                    read = inputStream.read(buffer)
                }
                outputStream.flush()
            }
        }

        return targetFile
    }

    /**
     * The name never changes, so each copy overwrites the previous tempPicture.jpg in cacheDir.
     */
    private fun createTemporalFile(): File {
        val temp = "tempPicture"
        val extension = ".jpg"
        return File(cacheDir, "$temp$extension")
    }
}
