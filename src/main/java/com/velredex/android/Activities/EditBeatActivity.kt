/*
 * Shows an editing screen for the Beat passed in the launching intent under "BEAT". onCreate binds
 * the views and then fills them from that beat through setupDetails. A new cover comes from either
 * the gallery or a Google image search. A gallery image is cropped with UCrop and uploaded through
 * uploadToS3, which reports back through uploadSuccess or uploadFailed. A Google image's remote
 * URL goes straight to uploadSuccess, which sends an UpdateBeatRequest with the new banner URL.
 * Categories and the description are edited in other activities; when they return OK, the beat is
 * fetched again and setupDetails runs again. Privacy and title edits are tracked in fields that
 * safeExit checks before it lets the screen close.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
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
import com.bumptech.glide.signature.ObjectKey
import com.velredex.android.Activities.SelectorActivities.BeatTopicPickerActivity
import com.velredex.android.Activities.SelectorActivities.EditBeatDescriptionActivity
import com.velredex.android.Activities.SelectorActivities.GoogleImageSearchActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Requests.UpdateBeatRequest
import com.velredex.android.Fragments.BottomSheet.BeatPrivacyPickerBottomSheet
import com.velredex.android.Fragments.BottomSheet.CoverPhotoPickerBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent
import com.karumi.dexter.Dexter
import com.suke.widget.SwitchButton
import com.yalantis.ucrop.UCrop
import io.reactivex.functions.Consumer
import java.io.File

class EditBeatActivity : BaseActivity(), Interfaces.CategorySelectionInterface,
    Interfaces.UploadInterface, Interfaces.PrivacySelectionInterface,
    Interfaces.CoverPhotoInterface {

    lateinit var beatCoverImage : ImageView
    lateinit var changeCoverImage : ConstraintLayout
    lateinit var pickerPrivacyImage : ImageView
    lateinit var privacyText : TextView
    lateinit var beatTitle : TextView
    lateinit var beatAuthor : TextView
    lateinit var beatPrivacy : ImageView
    lateinit var aboutBeat : TextView
    lateinit var beatTitleInput : EditText
    lateinit var privacyBottomSheet: BeatPrivacyPickerBottomSheet
    lateinit var pickerBottomSheet: CoverPhotoPickerBottomSheet
    lateinit var beatTitleClear : ImageView
    lateinit var editPrivacy: ConstraintLayout
    lateinit var editCategories: ConstraintLayout
    lateinit var categoryPencil: ImageView
    lateinit var beatCategoriesFeed: RecyclerView
    lateinit var editCommenting: ConstraintLayout
    lateinit var editDescripiton: ConstraintLayout
    lateinit var commentingToggle: SwitchButton
    lateinit var completeBeat: ConstraintLayout
    lateinit var completeBeatText: TextView
    lateinit var tint: ImageView
    lateinit var deleteBeat: ConstraintLayout
    lateinit var cancel: Button
    lateinit var save: Button

    /**
     * Privacy level as used in this class: 0 anonymous, 1 public, 2 private.
     */
    var currentPrivacy = 0
    /**
     * Holds the selected mask while the privacy is anonymous and -1 otherwise, so privacySelected
     * can tell when only the mask changed.
     */
    var currentAnonymousAvatarId = -1
    var beat: Beat? = null
    /**
     * The gallery Uri chosen before cropping, kept beside the cropped result in editedImageUri.
     */
    var lastSelectedOriginalCoverPhoto: Uri? = null

    /**
     * Holds the UCrop destination file first and then the cropped output, or the remote Uri of a
     * Google image.
     */
    var editedImageUri: Uri? = null
    /**
     * CategoryChipAdapter is given this same list instance, so changes made to it in place
     * followed by notifyDataSetChanged update the chips.
     */
    var currentCategories = mutableListOf<Category>()
    /**
     * Set by privacySelected and read by safeExit to decide whether leaving needs a confirmation.
     */
    var privacyChanged = false

    var googleImageAttachment: LocalAttachmentHolder? = null


    /**
     * setContentView must come before bindViews, because findViewById needs the layout. bindViews
     * must come before setupDetails, which writes into the bound views. bindViews also reads beat,
     * so beat must be set first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        beat = intent.getSerializableExtra("BEAT") as Beat

        if (beat == null) {
            finish()
        }

        setContentView(R.layout.activity_edit_beat)
        bindViews()
        setupDetails()
    }

    /**
     * The result arrives in onActivityResult under request code 1003.
     */
    override fun pickFromGoogle() {
        val i = Intent(this, GoogleImageSearchActivity::class.java)
        startActivityForResult(i, 1003)
    }

    /**
     * Both storage permissions are requested through Dexter. What happens after the user answers
     * is left to PickFromGalleryPermissionListener, which gets this activity.
     */
    override fun pickFromGallery() {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(
                PickFromGalleryPermissionListener(this)
            ).check()
    }

    /**
     * A change is recorded when the level differs, or when the level stays anonymous but the mask
     * differs. Example: with state (0, mask 5), selecting (0, 7) marks a change and selecting (0,
     * 5) does not. Only the picker row's image and text are updated here; the header badge
     * beatPrivacy is left as it is. A beat with statusId 2 gets the "(Complete)" label.
     */
    override fun privacySelected(currentPrivacy: Int, maskId: Int) {

        if(this.currentPrivacy != currentPrivacy || (currentPrivacy == 0 && maskId != currentAnonymousAvatarId)){
            privacyChanged = true
        }

        if (currentPrivacy == 0) {
            // anonymous

            this.currentPrivacy = 0
            currentAnonymousAvatarId = maskId

            Glide.with(this)
                .load(R.drawable.anonymous_post)
                .into(pickerPrivacyImage)

            if(beat?.statusId == 2){
                privacyText.text = "Anonymous (Complete)"
            }else{
                privacyText.text = getString(R.string.privacy_anonymous)
            }


        }

        // A level other than 1 or 2 is stored, but the label and image are left unchanged.
        if (currentPrivacy != 0) {
            this.currentPrivacy = currentPrivacy
            // not anonymous
            currentAnonymousAvatarId = -1

            if (currentPrivacy == 1) {
                if(beat?.statusId == 2){
                    privacyText.text = "Public (Complete)"
                }else{
                    privacyText.text = getString(R.string.privacy_public)
                }

                Glide.with(this)
                    .load(R.drawable.public_post)
                    .into(pickerPrivacyImage)
            } else if (currentPrivacy == 2) {
                if(beat?.statusId == 2){
                    privacyText.text = "Private (Complete)"
                }else{
                    privacyText.text = getString(R.string.privacy_private)
                }

                Glide.with(this)
                    .load(R.drawable.private_post)
                    .into(pickerPrivacyImage)
            }
        }
    }

    /**
     * Appends to the shared list and refreshes the chips. Nothing is saved here.
     */
    override fun categorySelected(user: Category) {
        currentCategories.add(user)
        this.beatCategoriesFeed.adapter?.notifyDataSetChanged()
    }

    /**
     * Deselecting removes nothing from the list; it opens the category picker instead.
     */
    override fun categoryDeselected(user: Category) {
        changeCategories()
    }

    fun setupDetails() {

        // set cover image; the signature changes every minute so the cached banner is refreshed
        Glide.with(this)
            .load(beat!!.bannerUrl)
            .signature(ObjectKey(System.currentTimeMillis() / 60000))
            .into(beatCoverImage)

        // Clearing and refilling keeps the list instance the adapter holds. On the first call the
        // adapter is still null, so the refresh below does nothing until the adapter is created
        // further down.
        currentCategories.clear()
        currentCategories.addAll(beat!!.categories)
        this.beatCategoriesFeed.adapter?.notifyDataSetChanged()

        currentAnonymousAvatarId = beat!!.anonymousAvatarId

        // set title
        beatTitle.text = beat!!.name
        beatTitleInput.setText(beat!!.name)

        // permissionTypeId 1 means public when anonymousAvatarId is 0 and anonymous otherwise;
        // permissionTypeId 2 means private. Any other value leaves currentPrivacy, the labels and
        // the badges as they were.
        if (beat?.permissionTypeId == 1) {

            if (beat?.anonymousAvatarId == 0) {
                // public
                currentPrivacy = 1
                if(beat?.statusId == 2){
                    privacyText.text = "Public (Complete)"
                }else{
                    privacyText.text = getString(R.string.privacy_public)
                }
                beatAuthor.text = beat?.creator?.displayName

                Glide.with(this)
                    .load(R.drawable.public_post)
                    .into(beatPrivacy)

                Glide.with(this)
                    .load(R.drawable.public_post)
                    .into(pickerPrivacyImage)
            } else {

                currentPrivacy = 0
                currentAnonymousAvatarId = beat!!.anonymousAvatarId
                beatAuthor.text = getString(R.string.privacy_anonymous)
                if(beat?.statusId == 2){
                    privacyText.text = "Anonymous (Complete)"
                }else{
                    privacyText.text = getString(R.string.privacy_anonymous)
                }

                Glide.with(this)
                    .load(R.drawable.anonymous_post)
                    .into(beatPrivacy)

                Glide.with(this)
                    .load(R.drawable.anonymous_post)
                    .into(pickerPrivacyImage)
            }
        }else if(beat?.permissionTypeId == 2){
            currentPrivacy = 2
            if(beat?.statusId == 2){
                privacyText.text = "Private (Complete)"
            }else{
                privacyText.text = getString(R.string.privacy_private)
            }
            beatAuthor.text = beat?.creator?.displayName

            Glide.with(this)
                .load(R.drawable.private_post)
                .into(beatPrivacy)

            Glide.with(this)
                .load(R.drawable.private_post)
                .into(pickerPrivacyImage)
        }

        // A beat with statusId 2 is treated as complete. The button offers reactivation, a teal
        // overlay is shown, and the privacy badge becomes a green check. The image tint is cleared
        // so the check keeps its own colors.
        if(beat?.statusId == 2){
            completeBeatText.text = "Reactivate Experience"
            tint.setImageResource(R.color.deep_teal)
            tint.alpha = 0.6f
            Glide.with(this)
                .load(R.drawable.green_circle_check)
                .into(beatPrivacy)
            beatPrivacy.imageTintList = null
        }

        // setupDetails runs again after each refresh, so this listener and the adapter below are
        // replaced each time rather than added a second time.
        changeCoverImage.setOnClickListener {
            pickerBottomSheet = CoverPhotoPickerBottomSheet.newInstance(this, this)
            pickerBottomSheet!!.show(supportFragmentManager, pickerBottomSheet!!.tag)
            forcePendingTx()
        }

        this.beatCategoriesFeed.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        this.beatCategoriesFeed.adapter =
            Adapters.CategoryChipAdapter(currentCategories, this, this)


        // aboutBeat
        aboutBeat.text = beat!!.description

        // The About text is hidden when the description is null or empty.
        if (beat!!.description != null && beat!!.description!!.isNotEmpty()) {
            aboutBeat.visibility = View.VISIBLE
        }else{
            aboutBeat.visibility = View.GONE
        }
    }

    /**
     * Fetches the beat again and rebuilds every view from it, so changes saved by the category or
     * description screens appear here.
     */
    fun refreshBeatAndSetup() {
        this.compositeDisposable?.add(userManager!!.getBeat(beat)
            .subscribe(
                Consumer { response ->
                    this.beat = response

                    setupDetails()
                },
                RefreshBeatAndSetupErrorConsumer
            )
        )
    }

    /**
     * Only replaces the beat field and does not redraw anything. The cover has already been drawn
     * locally by the time this runs after a banner update.
     */
    fun refreshBeat() {
        this.compositeDisposable?.add(userManager!!.getBeat(beat)
            .subscribe(
                Consumer { response ->
                    this.beat = response
                },
                RefreshBeatErrorConsumer
            )
        )
    }

    /**
     * Called through UploadInterface when uploadToS3 fails.
     */
    override fun uploadFailed() {
        Toast.makeText(this, "An error occured uploading your media. Please try again later.", Toast.LENGTH_LONG).show()
    }

    /**
     * The request is built from the current beat with only banner_url replaced; fileName is not
     * read here. The Google image path calls this directly with a remote URL, without any upload.
     * On success only the beat field is refreshed.
     */
    override fun uploadSuccess(url: String, fileName: String) {
        val request = UpdateBeatRequest(beat!!)
        request.banner_url = url

        this.compositeDisposable?.add(
            userManager!!.updateBeat(request, beat!!.beatId)
                .subscribe(
                    Consumer { data ->
                        refreshBeat()
                    },
                    Consumer { error ->
                        error.printStackTrace()
                        Toast.makeText(this, "An Error Occurred.", Toast.LENGTH_SHORT).show()
                    })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 32697 is the gallery pick. A new temp file in cacheDir is made the crop destination, and
        // UCrop is started at a 4:3 aspect ratio with a limit of 2048×2048. Its result comes back
        // as UCrop.REQUEST_CROP.
        if (requestCode == 32697) {
            // Take file path from gallery
            if (resultCode == Activity.RESULT_OK) {
                val imageUri = data?.data

                if (imageUri != null) {

                    val tempImagePath = File.createTempFile("lyf", "jpg", cacheDir)
                    editedImageUri = Uri.fromFile(tempImagePath);
                    lastSelectedOriginalCoverPhoto = data!!.data

                   UCrop.of(imageUri, editedImageUri!!)
                        .withAspectRatio(4f, 3f)
                        .withMaxResultSize(2048, 2048)
                        .start(this);
                }

            }

        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

            // return from Crop Library
            var resultUri = UCrop.getOutput(data!!);
            editedImageUri = resultUri

            Log.d("LOAD REQUEST filePath", "Test" + resultUri?.path)
            Log.d("LOAD editedImageUri", "Test" + editedImageUri?.path)
            Glide.with(this)
                .load(editedImageUri)
                .signature(ObjectKey(System.currentTimeMillis() / 60000))
                .into(beatCoverImage)

            // editedImageUri was just set from UCrop's output (the destination given in UCrop.of),
            // so it names the cropped file even if this screen was recreated during the crop.
            var image = File(editedImageUri?.path!!)

            // The upload name depends only on the beat id: beatId 42 gives "42.jpeg", so each new
            // cover for a beat reuses the same name.
            val filename = "%s.jpeg".format(beat!!.beatId)

            // Passing this as the UploadInterface routes the result to uploadSuccess or
            // uploadFailed.
            uploadToS3(image, filename, BaseActivity.UploadType.BANNER, this)
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            // The search screen returns a LocalAttachmentHolder under "GIMG_ATTACHMENT_KEY". Its
            // remoteUri is both displayed and saved as the banner.
            val bits = data?.extras
            googleImageAttachment =
                bits?.get("GIMG_ATTACHMENT_KEY") as LocalAttachmentHolder

            // set cover image
            Glide.with(this)
                .load(googleImageAttachment?.remoteUri)
                .signature(ObjectKey(System.currentTimeMillis() / 60000))
                .into(beatCoverImage)

            editedImageUri = Uri.parse(googleImageAttachment?.remoteUri)

            uploadSuccess(googleImageAttachment!!.remoteUri!!, "GIMG")
        } else if (requestCode == 1515) {
            if (resultCode == Activity.RESULT_OK) {
                refreshBeatAndSetup()
            }
        } else if (requestCode == 1616) {
            if (resultCode == Activity.RESULT_OK) {
                refreshBeatAndSetup()
            }
        }
    }

    /**
     * Unsaved changes mean a privacy change or a title that differs from beat.name. Example: name
     * "Rain" and input "Rain " differ, so the dialog is shown. Cover changes are not checked here,
     * because uploadSuccess has already sent them.
     */
    fun safeExit(){
        val noChanges = (beatTitleInput.text.toString() == beat!!.name)

        if(privacyChanged || !noChanges){

            AlertDialog.Builder( this).setTitle( "Are you sure?")
                .setMessage("You have unsaved changes, are you sure you'd like to leave without saving?")
                .setPositiveButton("Yes", object: DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        this@EditBeatActivity.finish()
                    }
                })
                .setNegativeButton("Go back", object: DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {
                        AudioManager.getInstance(this@EditBeatActivity)?.playSound(R.raw.ui_xbutton)
                        di?.dismiss()
                    }
                })
                .create()
                .show()

            // The popup sound plays right after the dialog is shown, while the choice is still
            // pending.
            AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
        }else{
            finish()
        }
    }

    /**
     * Back goes through the same unsaved-change check as Cancel.
     */
    override fun onBackPressed() {
        safeExit()
    }

    /**
     * Looks up every view and attaches the click handlers. Save, complete, delete and
     * comment-toggle handling live in listener classes that get this activity.
     */
    fun bindViews(){
        beatCoverImage = findViewById(R.id.beat_cover_image)
        changeCoverImage = findViewById(R.id.change_cover_image)
        pickerPrivacyImage = findViewById(R.id.picker_privacy_image)
        privacyText = findViewById(R.id.privacy_text)
        beatTitle = findViewById(R.id.beat_title)
        beatAuthor = findViewById(R.id.author_name)
        beatPrivacy = findViewById(R.id.privacy_image)
        aboutBeat = findViewById(R.id.about_beat)
        beatTitleInput = findViewById(R.id.beat_title_input)
        beatTitleClear = findViewById(R.id.clear_title)
        editPrivacy = findViewById(R.id.edit_privacy)
        editCategories = findViewById(R.id.edit_categories)
        categoryPencil = findViewById(R.id.category_pencil)
        beatCategoriesFeed = findViewById(R.id.beat_categories)
        editCommenting = findViewById(R.id.edit_commenting)
        editDescripiton = findViewById(R.id.edit_description)
        // This lambda is registered before commentingToggle is assigned. That works because the
        // field is read at click time, not when the listener is attached.
        editCommenting.setOnClickListener {
            commentingToggle.toggle()
        }
        commentingToggle = findViewById(R.id.commenting_toggle)
        completeBeat = findViewById(R.id.complete_beat)
        completeBeat.setOnClickListener(EditBeatCompleteClickListener(this@EditBeatActivity))
        completeBeatText = findViewById(R.id.complete_beat_text)
        tint = findViewById(R.id.tint)
        deleteBeat = findViewById(R.id.delete_beat)
        deleteBeat.setOnClickListener(EditBeatDeleteClickListener(this@EditBeatActivity))
        // The toggle is checked when allowCommentsFlag is 0. It is set before its listener is
        // attached, so the initial state does not fire that listener.
        commentingToggle.isChecked = (beat!!.allowCommentsFlag == 0)
        commentingToggle.setOnCheckedChangeListener(EditBeatCommentsToggleListener(this@EditBeatActivity))
        cancel = findViewById(R.id.cancel)
        save = findViewById(R.id.save)
        save.setOnClickListener(EditBeatSaveClickListener(this@EditBeatActivity))
        cancel.setOnClickListener{
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            safeExit()
        }

        editPrivacy.setOnClickListener {

            // The sheet is opened with the current level and mask so it can show the current
            // choice; its selection comes back through privacySelected.
            privacyBottomSheet = BeatPrivacyPickerBottomSheet.newInstance(
                this,
                this,
                currentPrivacy,
                currentAnonymousAvatarId
            )
            privacyBottomSheet!!.show(supportFragmentManager, privacyBottomSheet!!.tag)
            forcePendingTx()
        }

        beatTitleClear.setOnClickListener {
            beatTitleInput.setText("")
        }

        // Turning off nested scrolling on the horizontal chip row leaves vertical scrolling to the
        // surrounding layout.
        beatCategoriesFeed.setNestedScrollingEnabled(false);

        categoryPencil.setOnClickListener {
            changeCategories()
        }

        beatCategoriesFeed.setOnClickListener {
            changeCategories()
        }

        editCategories.setOnClickListener{
            changeCategories()
        }

        editDescripiton.setOnClickListener{
            changeDescription()
        }
    }

    /**
     * The picker gets the whole beat, and its result is handled under 1515.
     */
    fun changeCategories() {
        val i = Intent(this, BeatTopicPickerActivity::class.java)
        i.putExtra("BEAT", beat!!)
        startActivityForResult(i, 1515)
    }

    /**
     * The description editor gets the whole beat, and its result is handled under 1616.
     */
    fun changeDescription() {
        val i = Intent(this, EditBeatDescriptionActivity::class.java)
        i.putExtra("BEAT", beat!!)
        startActivityForResult(i, 1616)
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }
}
