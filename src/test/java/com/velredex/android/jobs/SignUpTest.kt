/*
 * Walks the onboarding pager and the sign-up screen through the email, Facebook, Google and guest
 * paths, checking which activity opens next and what the backend then holds. signUp builds a
 * set-up SignUpActivity and fills in the display name, and the form fields and validation flags
 * are read directly on the activity. Social logins are driven by queued results:
 * LoginManager.setNextLogin for Facebook, and receiveResult with a built result intent for Google.
 * Each successful path must start FingerprintOptInActivity, and the new account is then confirmed
 * through the user manager.
 */
package com.velredex.android.jobs

import android.app.Activity
import android.content.Intent
import android.content.DialogInterface
import android.app.AlertDialog
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FirebaseAuth
import com.velredex.android.Activities.FingerprintOptInActivity
import com.velredex.android.Activities.LoginActivity
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.Activities.OnboardingActivity
import com.velredex.android.Activities.SignUpActivity
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.Utility.AppOverride
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Onboarding, sign-up with email, Google or Facebook, and browsing as a guest. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    /**
     * The empty default leaves the display name blank, which the validation and guest tests use.
     */
    private fun signUp(displayName: String = ""): SignUpActivity {
        val activity = Robolectric.buildActivity(SignUpActivity::class.java).setup().get()
        activity.displayForm.setText(displayName)
        return activity
    }

    @Test
    fun onboardingPagesByDotsAndBackAndOpensSignUpOrLogin() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        // The third dot selects page index 2, and back then steps one page rather than leaving.
        activity.findViewById<android.view.View>(R.id.step_3_indicator)!!.performClick()
        assertEquals(2, activity.viewPager.currentItem)
        activity.onBackPressed()
        assertEquals(1, activity.viewPager.currentItem)
        activity.findViewById<android.view.View>(R.id.get_started)!!.performClick()
        val signUp = shadowOf(activity).nextStartedActivity
        assertEquals(SignUpActivity::class.java.name, signUp.component!!.className)
        // Sign-up opened from onboarding carries ONBOARDING=true.
        assertTrue(signUp.getBooleanExtra("ONBOARDING", false))
        activity.findViewById<android.view.View>(R.id.login)!!.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun signUpWithEmailCreatesTheAccountAndOpensTheOptIn() {
        val activity = signUp("Signer1")
        // Fields are validated asynchronously, so the test waits for the display-name check mark
        // and then each validated flag before filling the next field.
        TestSupport.settle { activity.displayCheck.visibility == android.view.View.VISIBLE }
        activity.emailForm.setText("signup1@example.com")
        TestSupport.settle { activity.emailValidated }
        activity.passwordForm.setText("Secret123!")
        TestSupport.settle { activity.passwordValidated }
        // onDateSet is called directly with no picker view; the month argument follows the
        // platform's zero-based months.
        activity.onDateSet(null, 1990, 4, 5)
        activity.signUpButton.performClick()
        val next = TestSupport.nextStarted(activity)
        assertEquals(FingerprintOptInActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("JUST_SIGNED_UP", false))
        val userManager = AppOverride.appComponent.userManager()
        // Logging in with the new credentials must return the display name typed on the form.
        assertEquals("Signer1", TestSupport.await(userManager.startSessionForUser("signup1@example.com", "Secret123!").firstOrError()).user!!.displayName)
    }

    @Test
    fun signUpFormChecksAndServerValidationShow() {
        val activity = signUp()
        activity.passwordForm.setText("123")
        // A three-character password gets the minimum-length hint and stays unvalidated.
        TestSupport.settle { activity.passwordContainer.hint == "Passwords need at least 6 characters" }
        assertFalse(activity.passwordValidated)

        activity.passwordForm.setText("")
        // Called directly with empty email, birthday and password, so each field shows its own
        // empty-field message.
        activity.attemptSignUp(0)
        assertEquals("Email cannot be empty", activity.emailContainer.hint)
        assertEquals("Birthday cannot be empty", activity.birthdayForm.error)
        assertEquals("Password cannot be empty", activity.passwordContainer.hint)
        activity.emailForm.setText("nobody")
        // A non-empty but malformed email gets a different message from the empty one.
        activity.attemptSignUp(0)
        assertEquals("Please enter a valid Email", activity.emailContainer.hint)
    }

    @Test
    fun signUpWithFacebookCreatesTheAccountAndCancelStays() {
        val activity = signUp("Fay1")
        // With no login queued, the Facebook click leads nowhere: after idling the main looper for
        // 3 seconds no activity has started and the screen is still open.
        activity.facebook.performClick()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)

        // Queues one Facebook result made of a token and profile JSON, and the email in the
        // profile must end up on the remote user.
        LoginManager.setNextLogin("fb-token-1", JSONObject().put("id", "77").put("name", "Fay").put("email", "fay@example.com"))
        activity.facebook.performClick()
        val next = TestSupport.nextStarted(activity)
        assertEquals(FingerprintOptInActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("JUST_SIGNED_UP", false))
        assertEquals("fay@example.com", TestSupport.await(AppOverride.appComponent.userManager().remoteUser).email)
    }

    @Test
    fun signUpWithGoogleCreatesTheAccountAndAFailureShowsTheMessage() {
        val activity = signUp("Gina1")
        // Builds the result the Google sign-in activity would return, with the account and status
        // under the two extras.
        fun result(account: GoogleSignInAccount?, status: Status) = Intent()
            .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", status)

        // Clicks Google and returns the intent started for a result. The matching entry is first
        // taken off the plain started-activity queue and discarded.
        fun signIn(): Intent = shadowOf(activity).run { activity.google.performClick(); nextStartedActivity; nextStartedActivityForResult.intent }
        shadowOf(activity).receiveResult(signIn(), Activity.RESULT_CANCELED, result(null, Status.RESULT_CANCELED))
        // A cancelled result must show the failure toast.
        assertEquals("Unable to create account. Please try again later.", ShadowToast.getTextOfLatestToast())

        // An account built through the library's zaa factory with an id token and email; that
        // email must reach the remote user.
        val account = GoogleSignInAccount.zaa("g1", "google-id-token-1", "gina@example.com", "Gina", null, null, null, 0L, "g1", emptySet())
        shadowOf(activity).receiveResult(signIn(), Activity.RESULT_OK, result(account, Status.RESULT_SUCCESS))
        val next = TestSupport.nextStarted(activity)
        assertEquals(FingerprintOptInActivity::class.java.name, next.component!!.className)
        assertEquals("gina@example.com", TestSupport.await(AppOverride.appComponent.userManager().remoteUser).email)
    }

    @Test
    fun guestBrowsesHomeAndIsAskedToSignInToCreate() {
        val activity = signUp()
        // Skip must open home with an anonymous Firebase user and an anonymous app user.
        activity.skipButton.performClick()
        val home = TestSupport.nextStarted(activity)
        assertEquals(MainActivityRework::class.java.name, home.component!!.className)
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        assertTrue(AppOverride.appComponent.userManager().user.isAnonymous)

        // Home is built from the intent that sign-up started.
        val main = Robolectric.buildActivity(MainActivityRework::class.java, home).setup().get()
        // A guest opening the create menu gets a dialog. After its positive button, the auth token
        // with any "Bearer" prefix removed must be blank.
        main.customBottomNavigation!!.showCreateBeatMenu()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(AppOverride.appComponent.userManager().authToken.removePrefix("Bearer").isBlank())
    }
}
