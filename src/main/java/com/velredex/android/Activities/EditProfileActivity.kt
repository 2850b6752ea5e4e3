/*
 * An activity where the user edits a profile: name, display name, a location chosen from a country
 * dialog, three written answers edited on a separate screen, an avatar photo and two visibility
 * switches. bindViews fills the views from userManager's current user and wires every click.
 * Results from the answer editor, the gallery, the camera and UCrop all return through
 * onActivityResult and are told apart by request code. An avatar goes either gallery → UCrop crop
 * → uploadToS3, or camera → scale and rotate → MediaStore → cache file → uploadToS3, and
 * uploadSuccess stores the returned URL on the user. The switches are saved at once; text fields
 * are written only by Save, and safeExit compares the screen with the stored user to warn about
 * unsaved edits.
 */
package com.velredex.android.Activities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import com.velredex.android.Activities.SelectorActivities.TopicPickerActivity
import com.velredex.android.Activities.SelectorActivities.WelcomeEditActivity
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.Fragments.BottomSheet.AvatarPhotoPickerBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.di.UserComponent
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.suke.widget.SwitchButton
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.util.BitmapLoadUtils

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

class EditProfileActivity : BaseActivity(), Interfaces.UploadInterface, Interfaces.AvatarPhotoInterface,
    Interfaces.CountrySelectedInterface {
    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    /**
     * Built anew on each selectPhoto call, with this activity passed to newInstance.
     */
    lateinit var pickerBottomSheet : AvatarPhotoPickerBottomSheet
    /**
     * Non-null only while the country picker is open; the location click listener checks it so a
     * second dialog is never stacked, and both dialog callbacks reset it to null.
     */
    var countryDialog: Dialog? = null
    /**
     * Target file for the cropped gallery image; set when a picked image is handed to UCrop and
     * read back when the crop result arrives.
     */
    lateinit var editedImageUri: Uri

    /**
     * Answer views; they are filled from the stored user in bindViews and from the edit screen's
     * result, and are hidden whenever their text is empty.
     */
    lateinit var adviceText: TextView
    lateinit var memoryText: TextView
    lateinit var lessonText: TextView

    /**
     * Starts empty, takes the stored URL in bindViews if there is one, then the URL from each
     * successful upload; Save writes it to the user and safeExit compares it.
     */
    var avatarUrl = ""
    /**
     * Only ever set to true, inside safeExit; nothing here clears it.
     */
    var changesMade = false

    /**
     * The field shows the country code, not the name, so a later Save stores the code as the
     * location.
     */
    override fun countrySelected(code: String, name: String) {
        countryDialog?.dismiss()
        countryDialog = null
        locationEntry.setText(code)
    }

    /**
     * Closing the picker without a choice leaves the location field as it was.
     */
    override fun dialogClosed() {
        AudioManager.getInstance(this)?.playSound(R.raw.ui_xbutton)
        countryDialog?.dismiss()
        countryDialog = null
    }

    /**
     * The layout has to be set before bindViews, since every findViewById there looks inside it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        bindViews()
    }

    /**
     * Two separate chains: the first handles the three answer editors (41590 advice, 41591 memory,
     * 41592 lesson), the second the avatar flows. Any result other than RESULT_OK changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 41590) {
            if (resultCode == Activity.RESULT_OK) {
                // The edited answer comes back as the result intent's data string. A null intent
                // gives null, which the TextView shows as empty text, so the view is then hidden;
                // an answer such as "Be kind" has length 7 and stays visible.
                adviceText.setText(data?.dataString)
                if (adviceText.text.length > 0) {
                    adviceText.visibility = View.VISIBLE
                } else {
                    adviceText.visibility = View.GONE
                }
            }
        } else if (requestCode == 41591) {
            if (resultCode == Activity.RESULT_OK) {
                memoryText.setText(data?.dataString)
                if (memoryText.text.length > 0) {
                    memoryText.visibility = View.VISIBLE
                } else {
                    memoryText.visibility = View.GONE
                }
            }
        } else if (requestCode == 41592) {
            if (resultCode == Activity.RESULT_OK) {
                lessonText.setText(data?.dataString)
                if (lessonText.text.length > 0) {
                    lessonText.visibility = View.VISIBLE
                } else {
                    lessonText.visibility = View.GONE
                }
            }
        }
        // Result of the ACTION_GET_CONTENT picker started in pickFromGallery.
        if (requestCode == 32697) {
            if (resultCode == RESULT_OK) {
                val imageUri = data?.data
                if (imageUri != null) {
                    // The suffix has no dot, so the name ends in "jpg" straight after the random
                    // digits.
                    val file = File.createTempFile("lyf", "jpg", cacheDir)
                    // This is kept in a field, and the crop result (code 69) sets it again from
                    // UCrop's output, which names this file even if the screen was recreated.
                    this.editedImageUri = Uri.fromFile(file)
                    // The crop is forced square and capped at 2048 by 2048 pixels; start(this)
                    // sends the result back to this activity.
                    UCrop.of(data?.data!!, this.editedImageUri)
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(2048, 2048).start(this)
                }
            }
        } else if (requestCode == 69) {
            // Cropped image returned by UCrop
            if (resultCode == RESULT_OK) {
                // If UCrop returns no output URI, the file URI set in the pick step is used.
                UCrop.getOutput(data!!)?.let { this.editedImageUri = it }
                val f = File(this.editedImageUri.path!!)
                // The server name depends only on the user id, e.g. user 42 gives "42.jpeg", so
                // every avatar upload by a user goes out under the same name.
                val completeFileName = String.format("%s.jpeg", userManager!!.user.userId)
                uploadToS3(f, completeFileName, UploadType.AVATAR, this)
            }
        } else if (requestCode == 1000) {
            // The camera app wrote the photo to currentPhotoUri, passed as EXTRA_OUTPUT in
            // captureFromCamera, so the image is read from there and not from data.
            if (resultCode == RESULT_OK) {
                val bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), currentPhotoUri)
                // Only this scaled copy is rotated and stored; the full bitmap is not used again.
                val scaledDownBitmap = Util.scaleDown(bmp, 1024f, true)

                var fileString = ""
                try {

                    // Now read the orientation of the image and rotate it appropriately.
                    val source = ExifInterface(photoFile!!.absolutePath)
                    val orientation = source.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                    // exifToDegrees turns the tag into an angle, e.g. ORIENTATION_ROTATE_90 gives
                    // 90, so createBitmap below returns the image turned 90 degrees with width and
                    // height swapped.
                    val rotation = BitmapLoadUtils.exifToDegrees(orientation)
                    val matrix = Matrix()
                    // An undefined orientation leaves the matrix as identity and the bitmap
                    // unrotated.
                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                        matrix.preRotate(rotation.toFloat())
                    }
                    val rotatedBitmap =
                        Bitmap.createBitmap(scaledDownBitmap, 0, 0, scaledDownBitmap.width, scaledDownBitmap.height, matrix, true)
                    // insertImage returns the new image's content URI as a string, which is read
                    // back below.
                    fileString = MediaStore.Images.Media.insertImage(
                        getContentResolver(),
                        rotatedBitmap,
                        "Lyf-Upload-" + Date().time,
                        null
                    )
                } catch (e1: IOException) {
                    e1.printStackTrace()
                    // If reading the EXIF data fails, the scaled bitmap is stored without
                    // rotation.
                    fileString = MediaStore.Images.Media.insertImage(
                        getContentResolver(),
                        scaledDownBitmap,
                        "Lyf-Upload-" + Date().time,
                        null
                    )
                }

                // The stored image is copied into a cache file because uploadToS3 takes a File.
                val inputStream = getContentResolver().openInputStream(Uri.parse(fileString))
                var out: FileOutputStream? = null
                // Only the temp file's prefix holds the user id. The name on the server comes from
                // completeFileName below.
                val tempFile: File = File.createTempFile("lyf" + userManager!!.user.userId.toString(), "jpeg", cacheDir)
                // If the file can't be opened, out stays null and the close below is skipped by
                // the safe call.
                try {
                    out = FileOutputStream(tempFile)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }


                if (inputStream != null) {
                    Util.copy(inputStream, out)
                    inputStream.close()
                }
                out?.close()
                // Same naming rule as the crop path, so both avatar flows upload under one name
                // per user.
                val completeFileName = String.format("%s.jpeg", userManager!!.user.userId)
                uploadToS3(tempFile, completeFileName, UploadType.AVATAR, this)
            }
        }
    }

    /**
     * Only a message is shown; avatarUrl and the stored user keep their previous values.
     */
    override fun uploadFailed() {
        Toast.makeText(
            this,
            "An error occured uploading your media. Please try again later.",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * All view fields are assigned in bindViews; touching any of them earlier throws because they
     * are lateinit.
     */
    lateinit var photo: LyfAvatar
    lateinit var uploadPhoto : TextView
    lateinit var back : ImageView
    lateinit var experiencesToggle: SwitchButton
    lateinit var reactionsToggle: SwitchButton
    lateinit var nextButton: Button
    lateinit var nameEntry : EditText
    lateinit var displayNameEntry : EditText
    lateinit var locationEntry : TextView
    lateinit var nameClear: ImageView
    lateinit var displayNameClear: ImageView
    lateinit var locationClear: ImageView
    lateinit var adviceEntryButton: ImageView
    lateinit var memoryEntryButton: ImageView
    lateinit var lessonEntryButton: ImageView
    lateinit var topicEditButton: ImageView

    /**
     * The local user is updated before the server call, so user.avatarUrl already equals avatarUrl
     * and safeExit doesn't count a finished upload as an unsaved change.
     */
    override fun uploadSuccess(url:String, fileName: String) {
        avatarUrl = url
        val user = userManager!!.user
        user!!.avatarUrl = avatarUrl
        userManager!!.updateLocalUser(user)
        // The image view is refreshed only after the server update succeeds; its cache is cleared
        // first so the new URL is fetched. On error the stack trace is printed and the old image
        // stays.
        compositeDisposable?.add(userManager!!.updateUser().subscribe(Consumer<MessageResponse> {
            photo.invalidateCache()
            photo.loadImage(avatarUrl)
        }, Consumer<Throwable>{
            it.printStackTrace()
        }))
    }

    /**
     * Both storage permissions must be granted before the image picker opens with request code
     * 32697; if any is denied, only a message is shown.
     */
    override fun pickFromGallery() {
        Dexter.withContext(this)
            .withPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(response: MultiplePermissionsReport) {
                    if (response.areAllPermissionsGranted()) {
                        val i = Intent()
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        i.action = Intent.ACTION_GET_CONTENT
                        i.type = "image/*"
                        startActivityForResult(i, 32697)
                    } else {
                        Toast.makeText(
                            this@EditProfileActivity,
                            "We will need these permissions to upload a photo.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // The dialog can't be dismissed by tapping outside, so the user has to press a
                    // button and one of the two token calls always runs, which Dexter needs in
                    // order to continue.
                    val builder = AlertDialog.Builder(this@EditProfileActivity).setTitle("Permissions Required")
                        .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                        .setNegativeButton(
                            "Cancel"
                        ) { dialog, which ->
                            token.cancelPermissionRequest()
                            AudioManager.getInstance(this@EditProfileActivity)?.playSound(R.raw.ui_xbutton)
                            dialog.dismiss()
                        }.setPositiveButton("Grant Permissions") { dialog, which ->
                            token.continuePermissionRequest()
                            dialog.dismiss()
                        }.create()
                    builder.setCancelable(false)
                    builder.show()
                    AudioManager.getInstance(this@EditProfileActivity)?.playSound(R.raw.ui_popup)
                }
            }).check()
    }

    /**
     * Same permission flow as pickFromGallery with CAMERA added; the capture intent starts only
     * when some app can handle it.
     */
    override fun captureFromCamera() {
        Dexter.withContext(this)
            .withPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA
            ).withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        val i = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                        if (i.resolveActivity(this@EditProfileActivity.getPackageManager()) != null) {
                            // Create the File where the photo should go
                            var file: File? = null
                            // A failure here leaves file null, so the camera is not launched and
                            // no message is shown.
                            try {
                                file = createImageFile()
                            } catch (ex: IOException) {
                                // Error occurred while creating the File
                            }

                            // photoFile and currentPhotoUri are fields because the result for code
                            // 1000 reads both again.
                            photoFile = file
                            // Continue only if the File was successfully created
                            if (photoFile != null) {

                                // The authority string must match the FileProvider declared in the
                                // app manifest, or getUriForFile throws.
                                currentPhotoUri =
                                    FileProvider.getUriForFile(
                                        this@EditProfileActivity,
                                        "com.velredex.android.Utility.GenericFileProvider",
                                        photoFile!!
                                    )
                                i.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri)
                                startActivityForResult(i, 1000)
                            }
                        }
                    } else {
                        Toast.makeText(
                            this@EditProfileActivity,
                            "We will need these permissions to upload a photo.",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    val builder = AlertDialog.Builder(this@EditProfileActivity).setTitle("Permissions Required")
                        .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                        .setNegativeButton(
                            "Cancel"
                        ) { dialog, which ->
                            token.cancelPermissionRequest()
                            AudioManager.getInstance(this@EditProfileActivity)?.playSound(R.raw.ui_xbutton)
                            dialog.dismiss()
                        }.setPositiveButton("Grant Permissions") { dialog, which ->
                            token.continuePermissionRequest()
                            dialog.dismiss()
                        }.create()
                    builder.setCancelable(false)
                    builder.show()
                    AudioManager.getInstance(this@EditProfileActivity)?.playSound(R.raw.ui_popup)
                }
            }).check()
    }


    /**
     * show() commits its fragment transaction asynchronously; forcePendingTx is called right after
     * it.
     */
    fun selectPhoto() {
        pickerBottomSheet = AvatarPhotoPickerBottomSheet.newInstance(this, this)
        pickerBottomSheet.show(this.supportFragmentManager, pickerBottomSheet.tag)
        forcePendingTx()
    }

    override fun onBackPressed() {
        // safeExit finishes the activity itself or asks first when there are unsaved changes
        safeExit()
    }

    /**
     * Each field is compared with the stored user as typed, while Save trims, so a stored "Ann"
     * against "Ann " counts as a change. If anything differs, the dialog offers Discard Changes,
     * which finishes, or Stay; otherwise the activity finishes at once.
     */
    fun safeExit() {
        var compareString2 = userManager!!.user.name
        if(compareStringForChanges(compareString2, nameEntry.text.toString()))
            changesMade = true
        compareString2 = userManager!!.user.displayName
        if(compareStringForChanges(compareString2, displayNameEntry.text.toString()))
            changesMade = true
        compareString2 = userManager!!.user.location
        if(compareStringForChanges(compareString2, locationEntry.text.toString()))
            changesMade = true
        compareString2 = userManager!!.user.advice
        if(compareStringForChanges(compareString2, adviceText.text.toString()))
            changesMade = true
        compareString2 = userManager!!.user.memory
        if(compareStringForChanges(compareString2, memoryText.text.toString()))
            changesMade = true
        compareString2 = userManager!!.user.lesson
        if(compareStringForChanges(compareString2, lessonText.text.toString()))
            changesMade = true
        compareString2 = userManager!!.user.avatarUrl
        if(compareStringForChanges(compareString2, this.avatarUrl))
            changesMade = true

        if (changesMade) {
            val builder = AlertDialog.Builder(this@EditProfileActivity).setTitle("Are you sure?")
                .setMessage("You have unsaved changes. Would you like to leave without saving?")
                .setNegativeButton("Discard Changes") { dialog, which ->
                    dialog.dismiss()
                    finish()
                }.setPositiveButton("Stay") { dialog, which ->
                    AudioManager.getInstance(this@EditProfileActivity)?.playSound(R.raw.ui_xbutton)
                    dialog.dismiss()
                }.create()
            builder.show()
            AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
        } else {
            finish()
        }
    }

    /**
     * Returns true when input differs from base. A null base counts as equal to null or "", so
     * (null, "") gives false, while ("", null) and ("Ann", "ann") give true.
     */
    fun compareStringForChanges(base: String?, input: String?) : Boolean {
        if(base == null) {
            if(input == null || input == "") {
                return false
            } else {
                return true
            }
        } else {
            if(input == base) {
                return false
            } else {
                return true
            }
        }
    }

    fun bindViews() {
        back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            safeExit()
        }

        experiencesToggle = findViewById(R.id.experiences_toggle)
        reactionsToggle = findViewById(R.id.reactions_toggle)
        nameEntry = findViewById(R.id.name_entry)
        displayNameEntry = findViewById(R.id.display_name_entry)
        locationEntry = findViewById(R.id.location_entry)
        // A tap while the picker is already open does nothing.
        locationEntry.setOnClickListener {
            if(countryDialog == null) {
                countryDialog = showCountryPickerDialog(this)
                countryDialog?.show()
            }
        }
        nameClear = findViewById(R.id.name_clear)
        displayNameClear = findViewById(R.id.displayname_clear)
        locationClear = findViewById(R.id.location_clear)

        nameClear.setOnClickListener {
            nameEntry.setText("")
        }
        displayNameClear.setOnClickListener {
            displayNameEntry.setText("")
        }
        locationClear.setOnClickListener {
            locationEntry.setText("")
        }

        adviceEntryButton = findViewById(R.id.advice_edit)
        memoryEntryButton = findViewById(R.id.memory_edit)
        lessonEntryButton = findViewById(R.id.lesson_edit)
        topicEditButton = findViewById(R.id.topics_edit)
        adviceText = findViewById(R.id.advice_response)
        memoryText = findViewById(R.id.memory_response)
        lessonText = findViewById(R.id.lesson_response)
        photo = findViewById(R.id.photo)
        uploadPhoto = findViewById(R.id.upload_photo)
        photo.setOnClickListener {
            selectPhoto()
        }
        uploadPhoto.setOnClickListener {
            selectPhoto()
        }
        // With no stored URL, avatarUrl stays "" and loadImage is called with the empty string.
        if(!userManager!!.user.avatarUrl.isNullOrEmpty()) {
            avatarUrl = userManager!!.user.avatarUrl
        }
        photo.loadImage(avatarUrl)

        // The current answer is passed along so the editor starts from it; the edited text comes
        // back under 41590.
        findViewById<RelativeLayout>(R.id.advice_container).setOnClickListener {
            val intent = Intent(this, WelcomeEditActivity::class.java)
            intent.putExtra("EDIT_PROMPT_TITLE", getString(R.string.best_advice_prompt))
            intent.putExtra("EDIT_PROMPT_CONTENT", adviceText.text)
            startActivityForResult(intent, 41590)
        }
        findViewById<RelativeLayout>(R.id.memory_container).setOnClickListener {
            val intent = Intent(this, WelcomeEditActivity::class.java)
            intent.putExtra("EDIT_PROMPT_TITLE", getString(R.string.most_fond_memory_prompt))
            intent.putExtra("EDIT_PROMPT_CONTENT", memoryText.text)
            startActivityForResult(intent, 41591)
        }
        // Same flow as the advice answer, returning under 41592.
        findViewById<RelativeLayout>(R.id.lesson_container).setOnClickListener {
            val intent = Intent(this, WelcomeEditActivity::class.java)
            intent.putExtra("EDIT_PROMPT_TITLE", getString(R.string.toughest_lesson_prompt))
            intent.putExtra("EDIT_PROMPT_CONTENT", lessonText.text)
            startActivityForResult(intent, 41592)
        }
        // Opens the topic picker with FROM_PROFILE set to true, under request code 41593.
        findViewById<RelativeLayout>(R.id.topics_container).setOnClickListener {
            val intent = Intent(this, TopicPickerActivity::class.java)
            intent.putExtra("FROM_PROFILE", true)
            startActivityForResult(intent, 41593)
        }

        // A flag of 1 means on and any other value off. The switches are set before their
        // listeners are attached, so this initial state sends no update.
        reactionsToggle.isChecked = userManager!!.user.show_reactions_flag == 1
        experiencesToggle.isChecked = userManager!!.user.show_follows_flag == 1

        // The switch is saved at once, both locally and to the server; on error the trace is
        // printed and the switch is not turned back.
        reactionsToggle.setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener { view, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            val user = userManager!!.user
            if (isChecked) {
                user.show_reactions_flag = 1
            } else {
                user.show_reactions_flag = 0
            }
            userManager!!.updateLocalUser(user)
            compositeDisposable?.add(userManager!!.updateUser().subscribe(Consumer<MessageResponse>{

            }, Consumer<Throwable>{
                it.printStackTrace()
            }))
        })

        experiencesToggle.setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener { view, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            val user = userManager!!.user
            if (isChecked) {
                user.show_follows_flag = 1
            } else {
                user.show_follows_flag = 0
            }
            userManager!!.updateLocalUser(user)
            compositeDisposable?.add(userManager!!.updateUser().subscribe(Consumer<MessageResponse>{

            }, Consumer<Throwable>{
                it.printStackTrace()
            }))
        })

        nextButton = findViewById(R.id.save)
        // Every text field is trimmed and written with avatarUrl to the user, saved locally, then
        // sent; the screen finishes only when the server call succeeds, and on error it stays open
        // with no message.
        nextButton.setOnClickListener {
            var user = userManager!!.user
            user!!.avatarUrl = this.avatarUrl
            user!!.displayName = this.displayNameEntry.text.toString().trim()
            user!!.name = this.nameEntry.text.toString().trim()
            user!!.location = this.locationEntry.text.toString().trim()

            user!!.advice = this.adviceText.text.toString().trim()
            user!!.memory = this.memoryText.text.toString().trim()
            user!!.lesson = this.lessonText.text.toString().trim()

            userManager!!.updateLocalUser(user)

            compositeDisposable?.add(userManager!!.updateUser().subscribe(Consumer<MessageResponse>{
                finish()
            }, Consumer<Throwable>{
                it.printStackTrace()
            }))
        }

        // Fills the fields from the stored user; empty answers are hidden with the same rule used
        // in onActivityResult.
        if(userManager!!.user == null) {
            logOut(false)
        } else {
            val user = userManager!!.user

            nameEntry.setText(user.name)
            displayNameEntry.setText(user.displayName)
            locationEntry.setText(user.location)

            adviceText.setText(user.advice)
            memoryText.setText(user.memory)
            lessonText.setText(user.lesson)


            if(adviceText.text.length > 0) {
                adviceText.visibility = View.VISIBLE
            } else {
                adviceText.visibility = View.GONE
            }
            if(memoryText.text.length > 0) {
                memoryText.visibility = View.VISIBLE
            } else {
                memoryText.visibility = View.GONE
            }
            if(lessonText.text.length > 0) {
                lessonText.visibility = View.VISIBLE
            } else {
                lessonText.visibility = View.GONE
            }
        }
    }
}
