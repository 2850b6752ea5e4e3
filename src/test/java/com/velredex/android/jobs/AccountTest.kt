/*
 * Robolectric tests for the account screens: profile editing, account settings, password change,
 * account deletion and email or mobile change. Each test signs in a new user with a random
 * address, drives the screen by setting view text and clicking views, and checks what the user
 * manager's remoteUser returns. Screens that start other activities for a result get their answers
 * by hand through receiveResult. Asynchronous work is waited out with waitFor, pause or
 * TestSupport.quiet. pickAvatar pushes a generated JPEG through the gallery and UCrop steps, as
 * both avatar tests need.
 */
package com.velredex.android.jobs

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.velredex.android.Activities.ChangeEmailActivity
import com.velredex.android.Activities.ChangeMobileNumberActivity
import com.velredex.android.Activities.CondensedEditProfileActivity
import com.velredex.android.Activities.EditProfileActivity
import com.velredex.android.Activities.SelectorActivities.ChangePasswordActivity
import com.velredex.android.Activities.SelectorActivities.TopicPickerActivity
import com.yalantis.ucrop.UCropActivity
import java.io.File
import com.velredex.android.Fragments.BottomSheet.AvatarPhotoPickerBottomSheet
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.await
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.suke.widget.SwitchButton
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The getter reads the app component on every access, so it uses whatever component is current
     * rather than one captured when the test instance was built.
     */
    private val userManager get() = AppOverride.appComponent.userManager()

    /**
     * Five random characters added to display names, so each test instance writes names that
     * differ from those of other instances.
     */
    private val id = UUID.randomUUID().toString().take(5)

    private fun email() = "a" + UUID.randomUUID().toString().take(8) + "@example.com"

    /** Lets the screens' 300 ms typing debounce run. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350))

    /**
     * Blocks until userManager.remoteUser completes and returns its result. The tests compare
     * screen actions against this value, not against the views.
     */
    private fun remote() = await(userManager.remoteUser)

    /**
     * Covers the unsaved-changes prompt, the advice result, the instant follows switch and the
     * final save of name, display name and advice.
     */
    @Test
    fun editMyProfileSavesItsFieldsAndAsksBeforeLeavingWithChanges() {
        TestSupport.signedInUser(email(), displayName = "Before$id")
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.name_entry)!!.setText("Ann Lee")
        // A changed name makes back ask first instead of finishing. The positive button of that
        // prompt still leaves the screen open, so editing goes on.
        screen.onBackPressed()
        assertFalse(screen.isFinishing)
        TestSupport.pressDialog(DialogInterface.BUTTON_POSITIVE)
        assertFalse(screen.isFinishing)

        screen.findViewById<EditText>(R.id.display_name_entry)!!.setText("After$id")
        screen.findViewById<View>(R.id.advice_container)!!.performClick()
        val ask = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("Be kind")))
        val follows = screen.findViewById<SwitchButton>(R.id.experiences_toggle)!!
        // The switch is flipped rather than set, so it changes whatever its starting state. The
        // stored flag must then be 1 when checked and 0 when not, with no save pressed.
        follows.isChecked = !follows.isChecked
        TestSupport.quiet()
        assertEquals(if (follows.isChecked) 1 else 0, remote().show_follows_flag)
        // Save finishes the screen only after storing. The three text fields are then read back
        // together from one remoteUser fetch.
        screen.findViewById<View>(R.id.save)!!.performClick()
        waitFor { screen.isFinishing }
        val saved = remote()
        assertEquals(listOf("Ann Lee", "After$id", "Be kind"), listOf(saved.name, saved.displayName, saved.advice))
    }

    /**
     * Country comes from a searchable dialog, topics from TopicPickerActivity, and the avatar from
     * the shared gallery and crop helper.
     */
    @Test
    fun editMyProfileTakesTheCountryFromThePickerTopicsAndAnUploadedAvatar() {
        val me = TestSupport.signedInUser(email())
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        val location = screen.findViewById<TextView>(R.id.location_entry)!!
        location.performClick()
        val picker = ShadowDialog.getLatestDialog()
        // Searching "belg" must leave the wanted country as row 0. Tapping it fills the field with
        // the code "BE" and closes the dialog.
        picker.findViewById<EditText>(R.id.search_box)!!.setText("belg")
        TestSupport.row(picker.findViewById(R.id.countries)!!, 0).performClick()
        assertEquals("BE", location.text.toString())
        assertFalse(picker.isShowing)

        screen.findViewById<View>(R.id.topics_container)!!.performClick()
        // The picker is built from the intent the profile screen started, so it gets that screen's
        // extras. Ten topics must load before the third one is tapped.
        val topics = Robolectric.buildActivity(TopicPickerActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent).setup().get()
        waitFor { topics.gridLayout.childCount == 10 }
        topics.gridLayout.getChildAt(2).performClick()
        topics.nextButton.performClick()
        waitFor { topics.isFinishing }

        pickAvatar(screen) { screen.pickerBottomSheet }
        // The upload is done when the avatar URL ends with a path that holds this user's id.
        waitFor { remote().avatarUrl?.endsWith("lyf/avatars/${me.userId}.jpeg") == true }

        screen.findViewById<View>(R.id.save)!!.performClick()
        waitFor { screen.isFinishing }
        val saved = remote()
        assertEquals("BE", saved.location)
        // The saved categories must equal the picker's selectedIds in the same order.
        assertEquals(topics.selectedIds.map { it.categoryId }, saved.categories.map { it.categoryId })
    }

    /** Picks a photo in the gallery through the screen's avatar sheet and crops it in UCrop, as the user does. */
    private fun pickAvatar(screen: Activity, sheet: () -> androidx.fragment.app.DialogFragment) {
        // Both storage permissions are granted before the sheet opens, and nothing later in this
        // helper answers a permission prompt.
        shadowOf(screen.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.upload_photo)!!.performClick()
        // sheet is a lambda, so it is read only after upload_photo has been clicked and returns
        // the sheet that click opened.
        sheet().requireView().findViewById<View>(R.id.select_from_gallery)!!.performClick()
        waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val gallery = shadowOf(screen).nextStartedActivityForResult.intent
        val photo = File(screen.cacheDir, "me.jpg")
        // Writes a real 300×300 JPEG at quality 90 into the cache directory, so the crop screen
        // gets a decodable file behind the file URI.
        photo.outputStream().use { Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // Returning the gallery pick makes the screen start the crop request. UCrop runs on that
        // intent, its first Button is pressed, and its result code and intent are fed back as the
        // crop result.
        val cropRequest = shadowOf(screen).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropRequest).setup().get()
        firstButton(crop.window.decorView)!!.performClick()
        shadowOf(screen).receiveResult(cropRequest, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /**
     * Depth-first search. It returns the view itself if it is a Button, otherwise the first
     * non-null hit among its children in order. It gives null for a non-group leaf or an empty
     * group.
     */
    private fun firstButton(view: View): View? = view as? android.widget.Button
            ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { firstButton(g.getChildAt(it)) } }

    /**
     * Each switch is stored as soon as it changes. The avatar sheet must survive recreation. Save
     * checks the email format first.
     */
    @Test
    fun accountSettingsSaveSwitchesSoundsPhotoAndEmailWithItsCheck() {
        val me = TestSupport.signedInUser(email())
        val screen = Robolectric.buildActivity(CondensedEditProfileActivity::class.java).setup().get()
        screen.findViewById<SwitchButton>(R.id.deactivate_chat)!!.isChecked = true
        // Checking deactivate_chat must store chatEnabledFlag as 0, and checking hide_lust must
        // store hide_age_restricted_flag as 0.
        waitFor { remote().chatEnabledFlag == 0 }
        screen.findViewById<SwitchButton>(R.id.hide_lust)!!.isChecked = true
        waitFor { remote().hide_age_restricted_flag == 0 }
        screen.findViewById<SwitchButton>(R.id.app_sounds)!!.isChecked = false
        // App sounds are checked in the screen's prefs under inapp_sounds_disabled, not on the
        // remote user.
        TestSupport.settle { screen.prefs.getBoolean(R.string.inapp_sounds_disabled) }
        pickAvatar(screen) { screen.pickerBottomSheet }
        waitFor { remote().avatarUrl?.endsWith("lyf/avatars/${me.userId}.jpeg") == true }
        // A second instance of the same screen is kept as a controller, because recreate needs the
        // controller, not the activity.
        val again = Robolectric.buildActivity(CondensedEditProfileActivity::class.java).setup()
        again.get().findViewById<View>(R.id.upload_photo)!!.performClick()
        again.recreate() // the open sheet comes back on the new screen
        // After recreation the sheet is looked up in the new activity's fragment manager. last()
        // takes the most recently added one.
        again.get().supportFragmentManager.fragments.filterIsInstance<AvatarPhotoPickerBottomSheet>().last().gallery.performClick()
        waitFor { shadowOf(again.get()).peekNextStartedActivityForResult()?.intent?.action == Intent.ACTION_GET_CONTENT }

        // On this screen the email is typed into the view with id name_entry.
        val emailBox = screen.findViewById<EditText>(R.id.name_entry)!!
        emailBox.setText("not-an-email")
        screen.findViewById<View>(R.id.save)!!.performClick()
        // An address with no valid form keeps the screen open and sets this error text on the box.
        assertEquals("Please enter a valid email address", emailBox.error.toString())
        val newEmail = email()
        emailBox.setText(newEmail)
        screen.findViewById<View>(R.id.save)!!.performClick()
        waitFor { screen.isFinishing }
        assertEquals(newEmail, remote().email)
    }

    /**
     * Mismatched confirmation is flagged both while typing and on save. A matching one changes the
     * password, which is then checked by signing in.
     */
    @Test
    fun changePasswordChecksTheConfirmationThenLoginTakesTheNewOne() {
        val address = email()
        TestSupport.signedInUser(address)
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        val confirm = screen.findViewById<EditText>(R.id.confirm_entry)!!
        screen.findViewById<EditText>(R.id.old_password)!!.setText("Secret123!")
        screen.findViewById<EditText>(R.id.prompt_entry)!!.setText("Newer456!")
        // Lets the typing debounce pass between fields, so the check runs on the confirmation
        // typed next.
        pause()
        confirm.setText("Other456!")
        pause()
        assertEquals("Passwords do not match.", confirm.error.toString())
        // Save is pressed only once password_check is visible, and the mismatch error must still
        // stand afterwards.
        waitFor { screen.findViewById<View>(R.id.password_check)!!.visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.save)!!.performClick()
        assertEquals("Passwords do not match.", confirm.error.toString())

        confirm.setText("Newer456!")
        screen.findViewById<View>(R.id.save)!!.performClick()
        waitFor { screen.isFinishing }
        assertEquals("Password updated successfully.", ShadowToast.getTextOfLatestToast())
        // Signing in with no password fails after the change, while signing in with "Newer456!"
        // succeeds, so the new password is the one stored.
        assertTrue(runCatching { TestSupport.signIn(address) }.isFailure)
        TestSupport.signIn(address, "Newer456!")
    }

    @Test
    fun deleteMyAccountAfterItsWarning() {
        val address = email()
        TestSupport.signedInUser(address)
        val screen = Robolectric.buildActivity(CondensedEditProfileActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.delete_account)!!.performClick()
        TestSupport.pressDialog(DialogInterface.BUTTON_POSITIVE)
        // Deletion is confirmed by the address no longer signing in. That is polled because the
        // delete completes asynchronously.
        waitFor { runCatching { TestSupport.signIn(address) }.isFailure }
    }

    /**
     * On the email screen an empty submit shows a toast, and a valid new address typed into the
     * view with id phone is stored once email_check appears.
     */
    @Test
    fun changeEmailAndMobileScreensOpenAndSendTheirRequests() {
        TestSupport.signedInUser(email())
        val screen = Robolectric.buildActivity(ChangeEmailActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.next)!!.performClick()
        assertEquals("Unable to submit request.", ShadowToast.getTextOfLatestToast())
        val newEmail = email()
        screen.findViewById<EditText>(R.id.phone)!!.setText(newEmail)
        pause()
        waitFor { screen.findViewById<View>(R.id.email_check)!!.visibility == View.VISIBLE }
        screen.findViewById<View>(R.id.next)!!.performClick()
        waitFor { remote().email == newEmail }

        val mobile = Robolectric.buildActivity(ChangeMobileNumberActivity::class.java).setup().get()
        mobile.findViewById<EditText>(R.id.phone)!!.setText("5551234567")
        pause()
        waitFor { mobile.findViewById<View>(R.id.email_check)!!.visibility == View.VISIBLE }
        // Picking another country clears phoneValidated at once. It turns true again only after
        // revalidation, and only then is next pressed.
        mobile.countrySelected("AU", "Australia")
        assertFalse(mobile.phoneValidated)
        waitFor { mobile.phoneValidated }
        mobile.findViewById<View>(R.id.next)!!.performClick()
        // The request is confirmed by the test backend having recorded a message for the typed
        // number.
        waitFor { TestSupport.backend.lastSent("5551234567") != null }
    }
}
