/*
 * Drives three profile-setup screens under Robolectric against the backend reached through
 * TestSupport, and checks both what each screen shows or starts next and what the remote user
 * record holds afterwards. Each test signs in a new account first, builds the activity, acts on
 * its views and lets TestSupport.settle run queued work before asserting. The user manager is only
 * used at the end of each step to read back the saved remote user.
 */
package com.velredex.android.jobs

import android.app.Activity
import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.FingerprintOptInActivity
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.Activities.MoreInformationActivity
import com.velredex.android.Activities.SelectorActivities.TopicPickerActivity
import com.velredex.android.Activities.TwoFactorAuthenticationActivity
import com.velredex.android.TestSupport
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** The two-factor screen, more information after sign-up, and topics. */
@RunWith(RobolectricTestRunner::class)
class ProfileSetupTest {
    /**
     * A getter, so each use reads AppOverride.appComponent at that moment instead of once when the
     * test instance is created.
     */
    private val userManager get() = AppOverride.appComponent.userManager()

    @Test
    fun twoFactorCodeFromTheBackendChangesTheNumber() {
        TestSupport.signedInUser("twofa1@example.com")
        // The extras put the screen into the change-existing-number path for 5551234567, and the
        // same number is used below to read back the code the backend recorded.
        val activity = Robolectric.buildActivity(TwoFactorAuthenticationActivity::class.java,
            Intent(TestSupport.context, TwoFactorAuthenticationActivity::class.java).putExtra("CHANGE_EXISTING_MOBILE", true)
                .putExtra("PHONE_NUMBER", "5551234567").putExtra("COUNTRY_CODE", "us")).setup().get()
        activity.sendAgain.performClick()
        // Send again must have made the backend record a code for this number before lastSent can
        // hand it to the test.
        TestSupport.settle { TestSupport.backend.lastSent("5551234567") != null }
        activity.verificationEntry.setText("wrong")
        activity.next.performClick()
        // The error is awaited rather than asserted straight after the click, since it may only be
        // set once queued work runs.
        TestSupport.settle { activity.verificationEntry.error != null }
        assertEquals("Verification Code does not match.", activity.verificationEntry.error)
        // Typing exactly the code the backend recorded is the success path, which must start the
        // fingerprint opt-in screen and save the number on the remote user.
        activity.verificationEntry.setText(TestSupport.backend.lastSent("5551234567"))
        activity.next.performClick()
        assertEquals(FingerprintOptInActivity::class.java.name, TestSupport.nextStarted(activity).component!!.className)
        assertEquals("5551234567", TestSupport.await(userManager.remoteUser).phone)
    }

    @Test
    fun moreInformationValidatesTheNameUploadsTheAvatarAndGoesToTopics() {
        val user = TestSupport.signedInUser("more1@example.com")
        val activity = Robolectric.buildActivity(MoreInformationActivity::class.java).setup().get()
        activity.displayNameEntry.setText("x")
        // Each check advances the main looper clock by 300 ms so that validation posted with a
        // delay gets to run; "x" has one character, below the minimum of 2 given in the message.
        TestSupport.settle { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); activity.displayNameEntry.error != null }
        assertEquals("Display names are 2 to 30 letters, digits, dots, dashes or underscores", activity.displayNameEntry.error)
        // With the name still invalid, Next must start nothing.
        activity.nextButton.performClick()
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())

        // A three-byte temporary file is enough for the upload under the key "<userId>.jpeg";
        // avatarUrl is awaited until it is no longer empty.
        val photo = File.createTempFile("avatar", ".jpeg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        activity.uploadToS3(photo, "${user.userId}.jpeg", BaseActivity.UploadType.AVATAR, activity)
        TestSupport.settle { activity.avatarUrl.isNotEmpty() }
        assertTrue(activity.avatarUrl.endsWith("lyf/avatars/${user.userId}.jpeg"))

        activity.displayNameEntry.setText("MoreOne")
        // "MoreOne" has 7 characters, inside the 2 to 30 range, so after the same 300 ms steps
        // displayNameValidated should turn true before Next is pressed again.
        TestSupport.settle { ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); activity.displayNameValidated }
        activity.nextButton.performClick()
        assertEquals(TopicPickerActivity::class.java.name, TestSupport.nextStarted(activity).component!!.className)
        val saved = TestSupport.await(userManager.remoteUser)
        assertEquals("MoreOne", saved.displayName)
        assertEquals(activity.avatarUrl, saved.avatarUrl)
    }

    @Test
    fun chosenTopicsAreSavedAndTheProfileButtonSavesAndReturns() {
        TestSupport.signedInUser("topics1@example.com")
        val activity = Robolectric.buildActivity(TopicPickerActivity::class.java).setup().get()
        // The grid is awaited until it holds 10 topic views, which the clicks below index into.
        TestSupport.settle { activity.gridLayout.childCount == 10 }
        // Picking the children at index 1 and 3 gives two topics, so the saved list must have
        // exactly 2 entries, in the same order as selectedIds.
        activity.gridLayout.getChildAt(1).performClick()
        activity.gridLayout.getChildAt(3).performClick()
        activity.nextButton.performClick()
        assertEquals(MainActivityRework::class.java.name, TestSupport.nextStarted(activity).component!!.className)
        val chosen = TestSupport.await(userManager.remoteUser).categories.map { it.categoryId }
        assertEquals(activity.selectedIds.map { it.categoryId }, chosen)
        assertEquals(2, chosen.size)

        // FROM_PROFILE puts the same picker into its profile mode: a SAVE button, no skip button,
        // and the screen finishing instead of starting another one.
        val profile = Robolectric.buildActivity(TopicPickerActivity::class.java,
            Intent(TestSupport.context, TopicPickerActivity::class.java).putExtra("FROM_PROFILE", true)).setup().get()
        TestSupport.settle { profile.gridLayout.childCount == 10 }
        assertEquals("SAVE", profile.nextButton.text.toString())
        assertEquals(View.GONE, profile.skipButton.visibility)
        profile.gridLayout.getChildAt(1).performClick()
        profile.nextButton.performClick()
        TestSupport.settle { profile.isFinishing }
        // The saved count drops from 2 to 1, so saving from the profile writes the picker's
        // current selection rather than adding to the earlier two.
        assertEquals(1, TestSupport.await(userManager.remoteUser).categories.size)
    }
}
