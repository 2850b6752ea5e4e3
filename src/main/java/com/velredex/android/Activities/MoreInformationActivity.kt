/*
 * Collects optional profile details after sign-up (name, display name, location, three free-text
 * answers and an avatar photo), saves them to the current user and moves on to the topic picker.
 * bindViews wires every listener and fills the fields from userManager.user. A delayed server
 * check of the display name sets displayNameValidated, and the Next button waits on that flag.
 * Text answers are edited in WelcomeEditActivity and come back through onActivityResult. Gallery
 * photos are cropped with UCrop, and camera photos are scaled and rotated. Both kinds go to
 * uploadToS3, whose uploadSuccess and uploadFailed callbacks update the avatar.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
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

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.velredex.android.Activities.SelectorActivities.TopicPickerActivity
import com.velredex.android.Activities.SelectorActivities.WelcomeEditActivity
import com.velredex.android.DataModels.Requests.ValidationRequest
import com.velredex.android.Fragments.BottomSheet.AvatarPhotoPickerBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.di.UserComponent
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.util.BitmapLoadUtils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date

/**
 * Acts as its own country-picker listener (countrySelected, dialogClosed), photo-source listener
 * for the bottom sheet (pickFromGallery, captureFromCamera) and upload listener (uploadSuccess,
 * uploadFailed).
 */
class MoreInformationActivity : BaseActivity(), Interfaces.CountrySelectedInterface, Interfaces.AvatarPhotoInterface, Interfaces.UploadInterface {

  lateinit var back               : ImageView
  lateinit var nameEntry          : EditText
  lateinit var displayNameEntry   : EditText
  lateinit var locationEntry      : TextView
  lateinit var adviceEntryButton  : ImageView
  lateinit var memoryEntryButton  : ImageView
  lateinit var lessonEntryButton  : ImageView
  lateinit var adviceText         : TextView
  lateinit var memoryText         : TextView
  lateinit var lessonText         : TextView
  lateinit var photo              : LyfAvatar
  lateinit var uploadPhoto        : TextView
  lateinit var later              : Button
  lateinit var nextButton         : Button
  lateinit var greeting           : TextView

  /**
   * Set by the gallery branch of onActivityResult before the crop starts; the crop branch reads it
   * to find the file to upload.
   */
  lateinit var editedImageUri     : Uri
  /**
   * Holds the URL reported by the last successful upload; uploadSuccess copies it onto the user
   * and loads it into the avatar view.
   */
  var avatarUrl                   : String = ""
  /**
   * Cleared on every display-name edit and set again once validation passes or the field is empty;
   * Next does nothing while it is false.
   */
  var displayNameValidated        = false
  /**
   * Non-null only while the country picker is showing, which stops a second tap from opening
   * another; countrySelected and dialogClosed clear it.
   */
  var countryDialog               : Dialog? = null

  /**
   * With reset true the error is cleared and errorText is ignored, which is why the success paths
   * can pass any string.
   */
  fun setErrorForView(form: EditText, errorText: String, reset: Boolean) {
    if (reset) {
      form.error = null
    } else {
      form.error = errorText
    }
  }

  /**
   * An empty or null field counts as valid without a request. Otherwise the trimmed text is sent
   * as a "display_name" validation. Success marks it valid and clears the error; any failure marks
   * it invalid and shows a message. Input of only spaces is not empty here, so it is sent as an
   * empty value after trim.
   */
  fun validateDisplayName() {
    if (displayNameEntry.text?.isEmpty() != false) {
      displayNameValidated = true
      setErrorForView(displayNameEntry, getString(R.string.choose_a_display_name), true)
    } else {
      val validationRequest = ValidationRequest()
      validationRequest.type = "display_name"
      validationRequest.value = displayNameEntry.text.toString().trim()
      compositeDisposable?.add(userManager!!
        .authenticatedValidation(validationRequest)
        .subscribe({ _ ->
          displayNameValidated = true
          setErrorForView(displayNameEntry, getString(R.string.choose_a_display_name), true)
        }) { err ->
          displayNameValidated = false
          // The server's error body is parsed as JSON and its "message" field shown. For example
          // {"message":"Taken"} shows "Taken". A missing body becomes the text "null", whose
          // parsed node has no "message", so the generic text is used, as it is for unparseable
          // bodies.
          if (err is HttpException) {
            // We had a non-200 http error
            var jsonInString = "${err.response().errorBody()?.string()}"
            val mapper = ObjectMapper()
            val actualObj: JsonNode? = try {
              mapper.readTree(jsonInString)
            } catch (e: IOException) {
              null
            }
            var errorText = actualObj
              ?.get("message")
              ?.asText() ?: "An error occurred. Please try again later."
            setErrorForView(displayNameEntry, errorText, false)
          } else {
            setErrorForView(displayNameEntry, "An error occurred. Please try again later.", false)
          }
        }
      )
    }
  }

  /**
   * Results are dispatched by request code. A result that is not RESULT_OK leaves the screen
   * unchanged, and unknown codes are ignored.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      // The edited advice comes back as the result intent's data string. A null or empty answer
      // blanks the text and hides the view, so only filled answers show.
      41590 -> {
        if (resultCode == Activity.RESULT_OK) {
          adviceText.text = data?.dataString
          if (adviceText.text.isNotEmpty()) {
            adviceText.visibility = View.VISIBLE
          } else {
            adviceText.visibility = View.GONE
          }
        }
      }
      // Same handling as the advice branch, for the memory answer started with 41591.
      41591 -> {
        if (resultCode == Activity.RESULT_OK) {
          memoryText.text = data?.dataString
          if (memoryText.text.isNotEmpty()) {
            memoryText.visibility = View.VISIBLE
          } else {
            memoryText.visibility = View.GONE
          }
        }
      }
      // Same handling as the advice branch, for the lesson answer started with 41592.
      41592 -> {
        if (resultCode == Activity.RESULT_OK) {
          lessonText.text = data?.dataString
          if (lessonText.text.isNotEmpty()) {
            lessonText.visibility = View.VISIBLE
          } else {
            lessonText.visibility = View.GONE
          }
        }
      }
      // Gallery pick request
      32697 -> {
        // A fresh cache file is created as the crop destination. UCrop is then started on the
        // picked image with a square 1:1 ratio and at most 2048 by 2048 pixels. Its result returns
        // under UCrop.REQUEST_CROP. A result with no data URI does nothing.
        if (resultCode == Activity.RESULT_OK) {
          data?.data?.let {
            val destinationUri = Uri.fromFile(File.createTempFile("lyf", "jpg", this.cacheDir))
            editedImageUri = destinationUri
            val uCrop = UCrop.of(data.data!!, editedImageUri)
              .withAspectRatio(1F, 1F)
              .withMaxResultSize(2048, 2048)
            uCrop.start(this)
          }
        }
      }
      UCrop.REQUEST_CROP -> {
        if (resultCode == Activity.RESULT_OK) {
          // editedImageUri is set again from UCrop's output, the destination the gallery branch
          // gave it, so it names the cropped file even if this screen was recreated.
          UCrop.getOutput(data!!)?.let { editedImageUri = it }
          // editedImageUri is a file URI, so its path names the cropped file directly.
          val file = File(editedImageUri.path!!)
          // The upload is named after the user id; for id 42 the name is "42.jpeg". Completion
          // arrives through uploadSuccess or uploadFailed on this activity.
          uploadToS3(file, String.format("%s.jpeg", userManager?.user!!.userId), BaseActivity.UploadType.AVATAR, this)
        }
      }
      // Photo Upload Request
      1000 -> {
        // The camera wrote the full photo to currentPhotoUri. The photo is read back, scaled
        // through Util.scaleDown with 1024, rotated to match its EXIF orientation and stored in
        // MediaStore. It is then copied into a cache file for upload.
        if (resultCode == Activity.RESULT_OK) {
          // Scale the image down a bit, to reduce size for upload.
          var imageM = MediaStore.Images.Media.getBitmap(this.contentResolver, currentPhotoUri)
          imageM = Util.scaleDown(imageM, 1024f, true)
          var path: String?
          try {
            // EXIF is read from photoFile, the same file the camera wrote through EXTRA_OUTPUT.
            // For example, ORIENTATION_ROTATE_90 becomes 90 degrees and turns the scaled bitmap a
            // quarter turn in createBitmap.
            val ei = ExifInterface(photoFile!!.absolutePath)
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            val orientationDegrees = BitmapLoadUtils.exifToDegrees(orientation).toFloat()
            val matrix = Matrix()
            if (orientation != 0) {
              matrix.preRotate(orientationDegrees)
            }

            path = MediaStore.Images.Media.insertImage(this.contentResolver,
              Bitmap.createBitmap(imageM, 0, 0, imageM.width, imageM.height, matrix, true),
              "Lyf-Upload-${Date().time}", null)
          } catch (e: IOException) {
            // If the EXIF cannot be read, the scaled bitmap is stored without rotation.
            e.printStackTrace()
            path = MediaStore.Images.Media.insertImage(this.contentResolver, imageM, "Lyf-Upload-${Date().time}", null)
          }
          // insertImage returns the stored image's content URI as a string; it is parsed so the
          // image can be reopened through the resolver.
          val src = path.let { Uri.parse(it) }

          val inputStream: InputStream? = this.contentResolver?.openInputStream(src)
          // The temp file prefix holds the user id after a toInt() round-trip, so a non-numeric
          // id throws here.
          val tmpFile = File.createTempFile("lyf" + userManager?.user!!.userId.toInt().toString(), "jpeg", this.cacheDir)
          val out : FileOutputStream? = try {
            FileOutputStream(tmpFile)
          } catch (e: FileNotFoundException) {
            e.printStackTrace()
            null
          }
          // The copy runs only if the resolver opened the stored image. The output stream is
          // closed either way.
          if (inputStream != null) {
            Util.copy(inputStream, out)
            inputStream.close()
          }
          out?.close()

          // Attempt to upload to s3
          uploadToS3(tmpFile, String.format("%s.jpeg", userManager?.user!!.userId), BaseActivity.UploadType.AVATAR, this)
        }
      }
    }
  }

  /**
   * Only informs the user; the avatar and the stored URL stay as they were.
   */
  override fun uploadFailed() {
    Toast.makeText(this, "An error occured uploading your media. Please try again later.", Toast.LENGTH_LONG)
      .show()
  }

  /**
   * The new URL is first written to the local user and then pushed to the server. The avatar view
   * reloads and its cache is invalidated only after the server accepts the change. Server errors
   * are ignored, which leaves the local copy updated.
   */
  override fun uploadSuccess(url: String, fileName: String) {
    avatarUrl = url
    val updatedUser = userManager!!.user
    updatedUser.avatarUrl = avatarUrl
    userManager!!.updateLocalUser(updatedUser)
    compositeDisposable?.add(
      userManager!!
        .updateUser()
        .subscribe({ _ ->
          photo.loadImage(avatarUrl)
          photo.invalidateCache()
        }) { _ ->
        }
    )
  }

  /**
   * Asks for both storage permissions through Dexter. When all are granted, a system picker for
   * any image type opens under request code 32697, which onActivityResult sends on to cropping. If
   * any permission is denied, only a toast is shown.
   */
  override fun pickFromGallery() {
    Dexter.withContext(this)
      .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
      .withListener(object : MultiplePermissionsListener {
        // Dexter waits until the token is continued or cancelled; each button below resolves it
        // once.
        override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
          val builder = AlertDialog
            .Builder(this@MoreInformationActivity)
            .setTitle("Permissions Required")
            .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
            .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
              override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                token.cancelPermissionRequest()
                val audioManager = AudioManager.getInstance(this@MoreInformationActivity)
                audioManager?.playSound(R.raw.ui_xbutton)
                dialogInterface?.dismiss()
              }
            })
            .setPositiveButton("Grant Permissions", object : DialogInterface.OnClickListener {
              override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                token.continuePermissionRequest()
                dialogInterface?.dismiss()
              }
            })
            .create()
          // Non-cancelable, so the dialog can only close through a button, and the token is never
          // left pending.
          builder.setCancelable(false)
          builder.show()
          val audioManager = AudioManager.getInstance(this@MoreInformationActivity)
          audioManager?.playSound(R.raw.ui_popup)
        }
        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
          if (report.areAllPermissionsGranted()) {
            val galleryIntent = Intent()
              .setType("image/*")
              .setAction(Intent.ACTION_GET_CONTENT)
            galleryIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivityForResult(galleryIntent, 32697)
          } else {
            Toast.makeText(this@MoreInformationActivity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG)
              .show()
          }
        }
      }).check()
  }

  /**
   * Needs camera permission as well as storage permission. The capture is launched only when some
   * app handles ACTION_IMAGE_CAPTURE and the output file was created. The file is shared through
   * the FileProvider authority, and the result returns under request code 1000.
   */
  override fun captureFromCamera() {
    Dexter.withContext(this)
      .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA)
      .withListener(object : MultiplePermissionsListener {
        override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
          val builder = AlertDialog
            .Builder(this@MoreInformationActivity)
            .setTitle("Permissions Required")
            .setMessage("Lyf will need these permissions allowed in order to upload photos and videos.")
            .setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
              override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                token.cancelPermissionRequest()
                val audioManager = AudioManager.getInstance(this@MoreInformationActivity)
                audioManager?.playSound(R.raw.ui_xbutton)
                dialogInterface?.dismiss()
              }
            })
            .setPositiveButton("Grant Permissions", object : DialogInterface.OnClickListener {
              override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                token.continuePermissionRequest()
                dialogInterface?.dismiss()
              }
            })
            .create()
          builder.setCancelable(false)
          builder.show()
          val audioManager = AudioManager.getInstance(this@MoreInformationActivity)
          audioManager?.playSound(R.raw.ui_popup)
        }

        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
          if (report.areAllPermissionsGranted()) {
            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            if (takePictureIntent.resolveActivity(packageManager) != null) {
              // Create the File where the photo should go
              var photoFile: File? = null
              try {
                // A failure here is swallowed and leaves photoFile null, so no capture is started.
                photoFile = this@MoreInformationActivity.createImageFile()
              } catch (ex: IOException) {
                // Error occurred while creating the File
              }
              // Stored on the activity so the request-code 1000 branch can read EXIF from it; a
              // failed creation also clears any earlier file.
              this@MoreInformationActivity.photoFile = photoFile
              // Continue only if the File was successfully created
              this@MoreInformationActivity.photoFile?.also {
                // currentPhotoUri is kept for the result branch, which loads the captured bitmap
                // from it.
                currentPhotoUri = FileProvider.getUriForFile(
                  this@MoreInformationActivity,
                  "com.velredex.android.Utility.GenericFileProvider",
                  it
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri)
                startActivityForResult(takePictureIntent, 1000)
              }
            }
          } else {
            Toast.makeText(this@MoreInformationActivity, "We will need these permissions to upload a photo.", Toast.LENGTH_LONG)
              .show()
          }
        }
      })
      .check()
  }

  fun selectPhoto() {
    // Passes this activity as the listener, so the sheet's choice calls pickFromGallery or
    // captureFromCamera here.
    val dialog = AvatarPhotoPickerBottomSheet.newInstance(this, this)
    dialog?.show(supportFragmentManager, dialog.getTag())
    forcePendingTx()
  }

  /**
   * Only the country code is kept, and it is what Next saves as the user's location; the name is
   * unused.
   */
  override fun countrySelected(code: String, name: String) {
    countryDialog?.dismiss()
    countryDialog = null
    locationEntry.text = code
  }

  /**
   * Closes the picker without changing the location and resets the guard so it can be opened
   * again.
   */
  override fun dialogClosed() {
    AudioManager
      .getInstance(this)
      ?.playSound(R.raw.ui_xbutton)
    countryDialog?.dismiss()
    countryDialog = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_more_information)
    bindViews()
  }

  /**
   * Listeners are attached first. Then, if there is no signed-in user, the screen logs out;
   * otherwise every field is filled from the stored user.
   */
  fun bindViews() {
    back = findViewById(R.id.back)
    back.setOnClickListener {
      AudioManager
        .getInstance(this)
        ?.playSound(R.raw.ui_back)
      finish()
    }
    nameEntry = findViewById(R.id.name_entry)
    displayNameEntry = findViewById(R.id.display_name_entry)
    locationEntry = findViewById(R.id.location_entry)

    // Validate the display name once typing pauses
    displayNameEntry.afterTextChanged {
      displayNameValidated = false
      clearRunner()
      runner = Runnable {
        if (!this.isDestroyed) validateDisplayName()
      }
      handler?.postDelayed(runner!!, 300)
    }

    // The guard on countryDialog keeps repeated taps from stacking pickers.
    locationEntry.setOnClickListener {
      if (countryDialog == null) {
        countryDialog = showCountryPickerDialog(this)
        countryDialog?.show()
      }
    }

    adviceEntryButton = findViewById(R.id.advice_edit)
    memoryEntryButton = findViewById(R.id.memory_edit)
    lessonEntryButton = findViewById(R.id.lesson_edit)
    greeting = findViewById(R.id.greeting)
    adviceText = findViewById(R.id.advice_response)
    memoryText = findViewById(R.id.memory_response)
    lessonText = findViewById(R.id.lesson_response)

    photo = findViewById(R.id.photo)
    uploadPhoto = findViewById(R.id.upload_photo)
    userManager?.user?.let { photo.loadImage(it.avatarUrl) }
    photo.setFullscreenAction(false)
    photo.setOnClickListener {
      selectPhoto()
    }
    uploadPhoto.setOnClickListener {
      selectPhoto()
    }

    // The current answer is passed in so the editor starts from it. The request code picks the
    // onActivityResult branch that writes the answer back; the memory and lesson containers below
    // follow the same pattern.
    findViewById<RelativeLayout>(R.id.advice_container).setOnClickListener {
      val intent = Intent(this@MoreInformationActivity, WelcomeEditActivity::class.java)
      intent.putExtra("EDIT_PROMPT_TITLE", getString(R.string.best_advice_prompt))
      intent.putExtra("EDIT_PROMPT_CONTENT", adviceText.text)
      startActivityForResult(intent, 41590)
    }

    findViewById<RelativeLayout>(R.id.memory_container).setOnClickListener {
      val intent = Intent(this@MoreInformationActivity, WelcomeEditActivity::class.java)
      intent.putExtra("EDIT_PROMPT_TITLE", getString(R.string.most_fond_memory_prompt))
      intent.putExtra("EDIT_PROMPT_CONTENT", memoryText.text)
      startActivityForResult(intent, 41591)
    }

    findViewById<RelativeLayout>(R.id.lesson_container).setOnClickListener {
      val intent = Intent(this@MoreInformationActivity, WelcomeEditActivity::class.java)
      intent.putExtra("EDIT_PROMPT_TITLE", getString(R.string.toughest_lesson_prompt))
      intent.putExtra("EDIT_PROMPT_CONTENT", lessonText.text)
      startActivityForResult(intent, 41592)
    }

    later = findViewById(R.id.later)
    // Skips the screen. The skip preference is set and nothing entered here is saved.
    later.setOnClickListener {
      prefs.setBoolean(R.string.skip_more_details, true)
      val intent = Intent(this, TopicPickerActivity::class.java)
      startActivity(intent)
      finish()
    }
    nextButton = findViewById(R.id.next)
    // Saves every field, trimmed, to the local user and then pushes it. Only after the server
    // accepts does it set the skip preference, forward JUST_SIGNED_UP if this screen received it,
    // and open the topic picker. On error the user stays here and only a stack trace is printed.
    nextButton.setOnClickListener {
      val name = nameEntry.text.toString().trim()
      val displayName = displayNameEntry.text.toString().trim()

      // Tapping Next within 300 ms of an edit, or after a rejected name, returns silently because
      // the flag is still false.
      if (!displayNameValidated) {
        return@setOnClickListener
      }

      val user = userManager!!.user
      user.name = nameEntry.text.toString().trim()
      user.displayName = displayName
      user.location = locationEntry.text.toString().trim()
      user.advice = adviceText.text.toString().trim()
      user.memory = memoryText.text.toString().trim()
      user.lesson = lessonText.text.toString().trim()

      userManager!!.updateLocalUser(user)

      compositeDisposable?.add(
        userManager!!
          .updateUser()
          .subscribe({ _ ->
            prefs.setBoolean(R.string.skip_more_details, true)
            val intent = Intent(this@MoreInformationActivity, TopicPickerActivity::class.java)

            if (this@MoreInformationActivity.intent.hasExtra("JUST_SIGNED_UP")) {
              intent.putExtra("JUST_SIGNED_UP", true)
            }

            startActivity(intent)
            finish()
          }) { err ->
            err.printStackTrace()
          }
      )
    }

    // Without a user nothing can be shown or saved, so the session is ended instead.
    if (userManager!!.user == null) {
      logOut(false)
    } else {
      // The placeholder is replaced with the display name. An intro such as "Hi {FIRST_NAME}!"
      // with display name Sam reads "Hi Sam!".
      val greetingPrompt = getString(R.string.more_information_intro).replace("{FIRST_NAME}", userManager?.user!!.displayName, false)
      greeting.text = greetingPrompt
      nameEntry.setText(userManager?.user!!.name)
      displayNameEntry.setText(userManager?.user!!.displayName)
      locationEntry.setText(userManager?.user!!.location)
      adviceText.setText(userManager?.user!!.advice)
      memoryText.setText(userManager?.user!!.memory)
      lessonText.setText(userManager?.user!!.lesson)

      // The same show-if-filled rule as in onActivityResult, so answers that were never filled
      // stay hidden on open.
      if (adviceText.text.isNotEmpty()) {
        adviceText.visibility = View.VISIBLE
      } else {
        adviceText.visibility = View.GONE
      }

      if (memoryText.text.isNotEmpty()) {
        memoryText.visibility = View.VISIBLE
      } else {
        memoryText.visibility = View.GONE
      }

      if (lessonText.text.isNotEmpty()) {
        lessonText.visibility = View.VISIBLE
      } else {
        lessonText.visibility = View.GONE
      }
    }
  }

  override fun onUserComponentSetup(userComponent: UserComponent?) {
  }

  override fun onBackPressed() {
    // Back navigation is disabled on this screen.
  }
}
