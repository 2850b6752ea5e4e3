/*
 * Implements a profile-settings screen where the user edits their email, replaces their avatar,
 * flips account switches, logs out or deletes the account. The avatar path runs as follows:
 * selectPhoto shows AvatarPhotoPickerBottomSheet, and this activity, passed to it, implements
 * pickFromGallery and captureFromCamera. Those ask for permissions through Dexter and start the
 * gallery or camera for a result. onActivityResult crops the gallery image, or rotates and
 * rescales the camera image, then uploads it, and uploadSuccess or uploadFailed receives the
 * outcome. Switch changes are written to the local user and then sent to the server at once, while
 * email edits wait for validateAndSave. bindViews must run after setContentView and needs
 * userManager ready.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.velredex.android.Activities.SelectorActivities.ChangePasswordActivity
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

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

/**
 * Acts as the upload callback target for uploadToS3 and as the avatar-source callback for the
 * picker sheet, so both interfaces route back into this activity's state.
 */
class CondensedEditProfileActivity : BaseActivity(), Interfaces.UploadInterface, Interfaces.AvatarPhotoInterface
{
    lateinit var back : ImageView
    lateinit var nextButton : Button
    lateinit var emailClear : ImageView
    lateinit var passwordClear : ImageView
    lateinit var photo : LyfAvatar
    lateinit var uploadPhoto : TextView
    lateinit var logout : ConstraintLayout
    lateinit var emailEntry : EditText
    lateinit var passwordEntry : TextView
    lateinit var hideLustSwitch : SwitchButton
    lateinit var deleteAccount : ConstraintLayout
    lateinit var pickerBottomSheet : AvatarPhotoPickerBottomSheet
    // Holds the crop destination; it is assigned before UCrop starts and read when the crop result
    // arrives, so it is only valid between those two callbacks.
    lateinit var editedImageUri : Uri
    lateinit var appSounds : SwitchButton
    lateinit var deactivateChatSwitch : SwitchButton
    // Stores the avatar URL that validateAndSave writes back to the user; it is filled from the
    // stored user in bindViews and replaced after each successful upload.
    var avatarUrl : String = ""
    // Once set to true by safeExit, nothing in this class sets it back to false, so every later
    // exit attempt shows the unsaved-changes prompt.
    var changesMade : Boolean = false

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_condensed_edit_profile)
        bindViews()

    }

    override fun onUserComponentSetup(userComponent: UserComponent?)
    {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 32697 is the one pickFromGallery uses, so this branch receives the chosen
        // gallery image and forwards it to the crop screen.
        if (requestCode == 32697)
        {
            if (resultCode == RESULT_OK && data?.data != null)
            {
                // The crop output goes to a temp file in cacheDir, and editedImageUri keeps its
                // location; the UCrop.REQUEST_CROP branch sets it again from UCrop's output.
                val tempFile = File.createTempFile("lyf", "jpg", this.cacheDir)
                editedImageUri = Uri.fromFile(tempFile)
                // UCrop.start launches with UCrop.REQUEST_CROP, so the cropped result comes back
                // through the next branch; the crop is fixed square at 1:1 and capped at 2048 by
                // 2048.
                UCrop.of(data.data!!, editedImageUri)
                        .withAspectRatio(1f, 1f)
                        .withMaxResultSize(2048, 2048)
                        .start(this)
            }
        }
        else if (requestCode == UCrop.REQUEST_CROP)
        {
            if (resultCode == RESULT_OK)
            {
                // If UCrop returns no output URI, the file URI assigned before the crop is kept;
                // either way it is a file URI, so its path can be opened as a File.
                UCrop.getOutput(data!!)?.let { editedImageUri = it }
                val photoFile = File(editedImageUri.path!!)

                // The upload name is the user id plus ".jpeg", so user 42 always uploads
                // "42.jpeg"; the camera branch uses the same name.
                uploadToS3(photoFile, String.format("%s.jpeg", userManager!!.user.userId), UploadType.AVATAR, this)
            }
        }
        else if (requestCode == 1000)
        {
            if (resultCode == RESULT_OK)
            {
                // The bitmap is read back through the content URI given to the camera and passed
                // to Util.scaleDown with 1024f and true before rotation.
                val scaledDownBitmap = Util.scaleDown(MediaStore.Images.Media.getBitmap(this.contentResolver, currentPhotoUri), 1024f, true)
                var uri : String
                try
                {
                    val imageFile = photoFile!!
                    var sourceImgPath : String = imageFile.absolutePath
                    // ExifInterface reads the orientation tag from the original file on disk,
                    // because the decoded bitmap carries no EXIF data; its constructor is what can
                    // raise the IOException caught below.
                    var exif = ExifInterface(sourceImgPath)
                    var orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                    // exifToDegrees turns the tag into an angle, for example ORIENTATION_ROTATE_90
                    // gives 90, and the matrix applies it when the new bitmap is built.
                    var rotate = BitmapLoadUtils.exifToDegrees(orientation)
                    var m = Matrix()

                    if (orientation != ExifInterface.ORIENTATION_UNDEFINED)
                    {
                        m.preRotate(rotate.toFloat())
                    }
                    val rotatedBitmap = Bitmap.createBitmap(scaledDownBitmap!!, 0, 0, scaledDownBitmap.width, scaledDownBitmap.height, m, true)
                    // insertImage stores the rotated bitmap in MediaStore and returns the new
                    // item's content URI as a string, which is reopened below to get the bytes as
                    // a stream.
                    uri = MediaStore.Images.Media.insertImage(this.contentResolver, rotatedBitmap, "Lyf-Upload-${Date().time}", null)
                }
                catch (ex : IOException)
                {
                    ex.printStackTrace()
                    uri = MediaStore.Images.Media.insertImage(this.contentResolver, scaledDownBitmap, "Lyf-Upload-${Date().time}", null)
                }

                val iStream = contentResolver.openInputStream(Uri.parse(uri))

                // padStart keeps the temp-file prefix at least three characters long, which
                // File.createTempFile requires; user id 7 gives the prefix "007".
                val tempFile = File.createTempFile(userManager!!.user!!.userId.toString().padStart(3, '0'), "jpeg", this.cacheDir)
                var outputStream : FileOutputStream? = null
                try
                {
                    outputStream = FileOutputStream(tempFile)
                }
                catch (ex : FileNotFoundException)
                {
                    ex.printStackTrace()
                }
                if (iStream != null)
                {
                    Util.copy(iStream, outputStream)
                    iStream.close()
                }
                outputStream?.close()
                uploadToS3(tempFile, String.format("%s.jpeg", userManager!!.user.userId), UploadType.AVATAR, this)
            }
        }
        else if (requestCode == 41594)
        {
            if (resultCode == RESULT_OK)
            {
                compositeDisposable?.add(userManager!!.setUserPassword(6, data?.dataString)
                        .subscribe({
                             Toast.makeText(this, "Password updated successfully.", Toast.LENGTH_LONG).show()
                        }, { error ->
                            Toast.makeText(this, "Password failed to update, please try again later.", Toast.LENGTH_LONG).show()
                            error.printStackTrace()
                        })
                )
            }
        }
    }

    override fun uploadFailed()
    {
        Toast.makeText(this, "An error occured uploading your media. Please try again later.", Toast.LENGTH_LONG).show()
    }

    // The new URL is saved to the local user first and then pushed with updateUser; the image view
    // is reloaded and its cache cleared only after the server call succeeds.
    override fun uploadSuccess(url : String, fileName : String)
    {
        avatarUrl = url
        val user = userManager!!.user
        user.avatarUrl = avatarUrl
        userManager!!.updateLocalUser(user)
        compositeDisposable?.add(userManager!!.updateUser()
                .subscribe({
                    photo.loadImage(avatarUrl)
                    photo.invalidateCache()
                }, {
                    error ->
                })
        )
    }

    override fun pickFromGallery()
    {
        // Gallery access asks only for the two storage permissions; if any is refused, the user
        // gets a toast and no picker opens.
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener
                {
                    override fun onPermissionsChecked(report : MultiplePermissionsReport)
                    {
                        if (report.areAllPermissionsGranted())
                        {
                            var photoPickerIntent = Intent()
                            photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            photoPickerIntent.action = Intent.ACTION_GET_CONTENT
                            photoPickerIntent.type = "image/*"

                            startActivityForResult(photoPickerIntent, 32697)
                        }
                        else
                        {
                            Toast.makeText(this@CondensedEditProfileActivity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions : List<PermissionRequest>, token : PermissionToken)
                    {
                        // Each button resolves the Dexter token, either continuing or cancelling
                        // the request, and setCancelable(false) means the dialog can only close
                        // through one of them.
                        val dialog = AlertDialog.Builder(this@CondensedEditProfileActivity)
                                .setTitle("Permissions Required")
                                .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                                .setNegativeButton("Cancel") { dialog, _ ->
                                    token.cancelPermissionRequest()
                                    AudioManager.getInstance(this@CondensedEditProfileActivity)?.playSound(R.raw.ui_xbutton)
                                    dialog.dismiss()
                                }
                                .setPositiveButton("Grant Permissions") { dialog, _ ->
                                    token.continuePermissionRequest()
                                    dialog.dismiss()
                                }
                                .create()
                        dialog.setCancelable(false)
                        dialog.show()
                        AudioManager.getInstance(this@CondensedEditProfileActivity)?.playSound(R.raw.ui_popup)
                    }
                })
                .check()
    }

    override fun captureFromCamera()
    {
        // Adds CAMERA to the storage permissions, and all three must be granted before the capture
        // intent is built.
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(object : MultiplePermissionsListener
                {
                    override fun onPermissionsChecked(report : MultiplePermissionsReport)
                    {
                        if (report.areAllPermissionsGranted())
                        {
                            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // Ensure that there's a camera activity to handle the intent
                            if (takePictureIntent.resolveActivity(packageManager) != null)
                            {
                                // Create the File where the photo should go
                                photoFile = try
                                {
                                    createImageFile()
                                }
                                catch (ex : IOException)
                                {
                                    null
                                }
                                // Continue only if the File was successfully created
                                photoFile?.also {
                                    // getUriForFile throws if this authority does not match a
                                    // declared FileProvider or the file lies outside its paths;
                                    // the URI it returns lets the camera app write into this app's
                                    // file.
                                    currentPhotoUri = FileProvider.getUriForFile(
                                            this@CondensedEditProfileActivity,
                                            "com.velredex.android.Utility.GenericFileProvider",
                                            it
                                    )
                                    // EXTRA_OUTPUT makes the camera save the full-size image to
                                    // that URI rather than returning a thumbnail, which is why the
                                    // 1000 branch reads from currentPhotoUri and photoFile.
                                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri)
                                    startActivityForResult(takePictureIntent, 1000)
                                }
                            }
                        }
                        else
                        {
                            Toast.makeText(this@CondensedEditProfileActivity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG).show()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions : List<PermissionRequest>, token : PermissionToken)
                    {
                        val dialog = AlertDialog.Builder(this@CondensedEditProfileActivity)
                                .setTitle("Permissions Required")
                                .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
                                .setNegativeButton("Cancel") { dialog, _ ->
                                    token.cancelPermissionRequest()
                                    AudioManager.getInstance(this@CondensedEditProfileActivity)?.playSound(R.raw.ui_xbutton)
                                    dialog.dismiss()
                                }
                                .setPositiveButton("Grant Permissions") { dialog, _ ->
                                    token.continuePermissionRequest()
                                    dialog.dismiss()
                                }
                                .create()
                        dialog.setCancelable(false)
                        dialog.show()
                        AudioManager.getInstance(this@CondensedEditProfileActivity)?.playSound(R.raw.ui_popup)
                    }
                })
                .check()
    }

    fun selectPhoto()
    {
        // The activity passes itself to newInstance twice, matching the two roles it plays for the
        // sheet.
        pickerBottomSheet = AvatarPhotoPickerBottomSheet.newInstance(this, this)
        pickerBottomSheet.show(supportFragmentManager, pickerBottomSheet.tag)
        forcePendingTx()
    }

    override fun onBackPressed()
    {
        // safeExit finishes the activity itself or asks first when there are unsaved changes
        safeExit()
    }

    // Only the email field is compared with the stored user; switch changes and avatar uploads are
    // already saved when they happen, so they never trigger the prompt.
    fun safeExit()
    {
        val email = userManager!!.user.email
        if (compareStringForChanges(email, emailEntry.text.toString()))
        {
            changesMade = true
        }
        if (changesMade)
        {
            AlertDialog.Builder(this)
                    .setTitle("Are you sure?")
                    .setMessage("You have unsaved changes. Would you like to leave without saving?")
                    .setNegativeButton("Discard Changes") { dialog, i ->
                        dialog.dismiss()
                        this.finish()
                    }
                    .setPositiveButton("Stay") { dialog, i ->
                        AudioManager.getInstance(this)?.playSound(R.raw.ui_xbutton)
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
        }
        else
        {
            this.finish()
        }
    }

    fun compareStringForChanges(base : String?, input : String?) : Boolean
    {
        return if (base == null)
        {
            input != null && (input != "")
        }
        else
        {
            input != base
        }
    }

    fun bindViews()
    {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            this.safeExit()
        }
        deactivateChatSwitch = findViewById(R.id.deactivate_chat)
        hideLustSwitch = findViewById(R.id.hide_lust)
        appSounds = findViewById(R.id.app_sounds)
        // The email field is bound to R.id.name_entry and the password label to
        // R.id.display_name_entry; the two must stay paired this way for validation and the
        // prefill below.
        emailEntry = findViewById(R.id.name_entry)
        passwordEntry = findViewById(R.id.display_name_entry)
        deleteAccount = findViewById(R.id.delete_account)
        deleteAccount.setOnClickListener {
            AlertDialog.Builder(this)
                    .setTitle("Are you sure?")
                    .setMessage("You are about to delete your entire account! This action is permanent, you will lose access to all your experiences, posts, comments, and reactions. Do you want to delete your account?")
                    .setPositiveButton("Yes, Delete It") { dialog, i ->
                        dialog.dismiss()
                        // The account is logged out only after the server confirms the delete; on
                        // failure the user stays on this screen.
                        compositeDisposable?.add(userManager!!.deleteAccount()
                                .subscribe({
                                    logOut(false)
                                }, {
                                    error ->
                                    error.printStackTrace()
                                })
                        )
                    }
                    .setNegativeButton("Cancel") { dialog, i ->
                        AudioManager.getInstance(this)?.playSound(R.raw.ui_xbutton)
                        dialog.dismiss()
                    }
                    .create()
                    .show()
            AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
        }
        logout = findViewById(R.id.logout)
        logout.setOnClickListener {
            logOut(false)
        }

        emailClear = findViewById(R.id.email_clear)
        passwordClear = findViewById(R.id.password_clear)

        emailClear.setOnClickListener {
            emailEntry.setText("")
        }
        passwordClear.setOnClickListener {
            // Both password controls open ChangePasswordActivity with startActivity rather than
            // startActivityForResult, so this screen gets no result back from them.
            var intent = Intent(this, ChangePasswordActivity::class.java)
            intent.putExtra("EDIT_PROMPT_TITLE", "Enter New Password")
            intent.putExtra("EDIT_PROMPT_CONTENT", "")
            startActivity(intent)
        }
        passwordEntry.setOnClickListener {
            var intent = Intent(this, ChangePasswordActivity::class.java)
            intent.putExtra("EDIT_PROMPT_TITLE", "Enter New Password")
            intent.putExtra("EDIT_PROMPT_CONTENT", "")
            startActivity(intent)
        }
        photo = findViewById(R.id.photo)
        uploadPhoto = findViewById(R.id.upload_photo)

        photo.setOnClickListener {
            selectPhoto()
        }

        uploadPhoto.setOnClickListener {
            selectPhoto()
        }
        // A null or empty stored URL leaves avatarUrl at its initial value, and loadImage is
        // called with whichever value remains.
        if (!userManager!!.user.avatarUrl.isNullOrEmpty())
        {
            avatarUrl = userManager!!.user.avatarUrl
        }
        photo.loadImage(avatarUrl)

        val optOutChat = userManager!!.user.chatEnabledFlag
        // Both switches are inverted views of their flags: a flag of 0 shows as checked. Their
        // initial states are set here, before the listeners are attached below, so loading the
        // screen sends no updates.
        deactivateChatSwitch.isChecked = (optOutChat == 0)

        val hideLust = userManager!!.user.hide_age_restricted_flag
        hideLustSwitch.isChecked = (hideLust == 0)
        appSounds.isChecked = !prefs.getBoolean(R.string.inapp_sounds_disabled)

        deactivateChatSwitch.setOnCheckedChangeListener { view, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            val user = userManager!!.user
            // Turning the chat switch on stores 0 and off stores 1, so a user whose flag is 1 who
            // turns the switch on triggers setUserProperty(1, 0).
            if (isChecked)
            {
                user.chatEnabledFlag = 0
            }
            else
            {
                user.chatEnabledFlag = 1
            }
            userManager!!.updateLocalUser(user)
            compositeDisposable?.add(userManager!!.setUserProperty(1, user.chatEnabledFlag)
                    .subscribe({ next ->
                        compositeDisposable?.add(userManager!!.getRemoteUser()
                                .subscribe({
                                }, {
                                    it.printStackTrace()
                                }))
                        refreshData()
                    }, {
                        it.printStackTrace()
                    }))
        }

        hideLustSwitch.setOnCheckedChangeListener { view, isChecked ->
            AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            val user = userManager!!.user
            if (isChecked)
            {
                user.hide_age_restricted_flag = 0
            }
            else
            {
                user.hide_age_restricted_flag = 1
            }
            userManager!!.updateLocalUser(user)
            // Works the same way as the chat switch, but for hide_age_restricted_flag, sent with
            // the first argument 4.
            compositeDisposable?.add(userManager!!.setUserProperty(4, user.hide_age_restricted_flag)
                    .subscribe({ next ->
                        compositeDisposable?.add(userManager!!.getRemoteUser()
                                .subscribe({
                                }, {
                                    it.printStackTrace()
                                }))
                        refreshData()
                    }, {
                        it.printStackTrace()
                    }))
        }

        appSounds.setOnCheckedChangeListener { view, isChecked ->
            prefs.setBoolean(R.string.inapp_sounds_disabled, !isChecked)
            if (isChecked)
            {
                AudioManager.getInstance(this)?.playSound(R.raw.ui_togglenotification)
            }
        }

        nextButton = findViewById(R.id.save)
        nextButton.setOnClickListener {
            validateAndSave()
        }
        if(userManager!!.user == null)
        {
            logOut(false)
        }
        else
        {
            emailEntry.setText(userManager!!.user.email)
            // The password field always shows the fixed text "Password" rather than a stored
            // value.
            passwordEntry.setText("Password")
        }
    }

    fun validateAndSave()
    {
        emailEntry.error = null
        if (!emailEntry.text.toString().contains("@") || !emailEntry.text.toString().contains("."))
        {
            emailEntry.error = "Please enter a valid email address"
        }
        else if (passwordEntry.text.toString().trim().isEmpty())
        {
            emailEntry.error = "Please enter a valid email address"
        }
        else
        {
            // The trimmed email and the current avatarUrl are written to the local user before
            // updateUser runs, and the screen closes only when the server call succeeds.
            val user = userManager!!.user
            user.avatarUrl = avatarUrl
            user.email = emailEntry.text.toString().trim()
            userManager!!.updateLocalUser(user)

            compositeDisposable?.add(userManager!!.updateUser()
                    .subscribe({
                        finish()
                    }, {
                        it.printStackTrace()
                    }))
        }
    }
}
