/*
 * Drives the sign-in screens under Robolectric against the test backend held by TestSupport:
 * email, Facebook and Google login, fingerprint opt-in and unlock, password reset and log out.
 * Each test builds activities through their lifecycle with setup(), clicks their views, then
 * checks the next started activity, toasts, dialogs, shared preferences and the Firebase user.
 * State carries forward inside a test: a sign-in, a saved password or a stored biometric decision
 * made early is what the later steps depend on. The userManager and prefs getters are read again
 * on every use, so they always follow the current app component and default preferences.
 */
package com.velredex.android.jobs

import android.app.Activity
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.JsonObject
import com.velredex.android.Activities.FingerprintOptInActivity
import com.velredex.android.Activities.ForgotPasswordActivity
import com.velredex.android.Activities.HamburgerActivity
import com.velredex.android.Activities.LoginActivity
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.Activities.MoreInformationActivity
import com.velredex.android.Activities.SetNewPasswordActivity
import com.velredex.android.Activities.SplashActivity
import com.velredex.android.DataModels.Requests.CreationRequest
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Log in (email, Google, Facebook), fingerprint opt-in and unlock, passwords, log out. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A getter, not a stored value, so every read goes back to AppOverride.appComponent instead of
     * keeping an earlier instance.
     */
    private val userManager get() = AppOverride.appComponent.userManager()
    /**
     * The keys the tests read here, such as device_push_id, skip_biometrics,
     * biometric_decision_date, saved_pwd and saved_email, are written by the screens under test.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(TestSupport.context)

    /**
     * Fills both fields and taps log in, then returns at once without waiting for the result, so
     * callers settle or read the next started activity themselves.
     */
    private fun login(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.emailForm.setText(email)
        activity.passForm.setText(password)
        activity.loginButton.performClick()
        return activity
    }

    /** A server account for a Google or Facebook sign-in, made as the sign-up chain makes it. */
    private fun socialAccount(credential: com.google.firebase.auth.AuthCredential, email: String) {
        // Signing in to Firebase first is what gives currentUser a uid to copy into the request
        // below; the !! fails the test if that sign-in left no user.
        FirebaseAuth.getInstance().signInWithCredential(credential)
        val request = CreationRequest()
        request.email = email
        // A social account carries an empty password, and its display name is the part of the
        // email before '@', so an email of the form name@host gives name.
        request.password = ""
        request.display_name = email.substringBefore('@')
        request.firebase_id = FirebaseAuth.getInstance().currentUser!!.uid
        // Blocks until the first emission of createAccount; firstOrError makes an empty stream
        // fail the test instead of hanging.
        TestSupport.await(userManager.createAccount(request).firstOrError())
        // Signs out again so the login under test starts from no Firebase user while the backend
        // account remains.
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Reads the backend's private devices map by reflection; the tests look entries up by the push
     * id the app stored in preferences.
     */
    @Suppress("UNCHECKED_CAST")
    private fun devices() = TestSupport.backend.javaClass.getDeclaredField("devices").apply { isAccessible = true }
        .get(TestSupport.backend) as Map<String, JsonObject>

    @Test
    fun emailLoginReachesHomeAndSendsTheDeviceToken() {
        // The account is made and signed in, then Firebase is signed out, so the form login has to
        // do the whole sign-in itself.
        TestSupport.signedInUser("login1@example.com", "Secret123!")
        FirebaseAuth.getInstance().signOut()
        // Turns biometrics off for this run, the state in which the test expects home to be the
        // very next screen.
        TestSupport.noBiometrics()
        val activity = login("login1@example.com", "Secret123!")
        assertEquals(MainActivityRework::class.java.name, TestSupport.nextStarted(activity).component!!.className)
        // The device record is found under the push id saved in preferences; the !! fails the test
        // if logging in registered no device under it.
        val device = devices()[prefs.getString("device_push_id", "")]!!
        // The user id is converted to Int because the device JSON holds user_id as a number read
        // with asInt.
        assertEquals(userManager.user.userId.toInt(), device.get("user_id").asInt)
        assertTrue(device.has("notification_token"))
    }

    @Test
    fun wrongPasswordShowsTheError() {
        TestSupport.signedInUser("login2@example.com", "Secret123!")
        val activity = login("login2@example.com", "nope")
        // The error is set asynchronously, so settle waits until the field holds one before its
        // text is compared.
        TestSupport.settle { activity.emailForm.error != null }
        assertEquals("Invalid Email or password.", activity.emailForm.error)
        // After a failed login the fingerprint button is expected to stay hidden.
        assertEquals(View.GONE, activity.fingerPrintButton!!.visibility)
    }

    @Test
    fun facebookAndGoogleLoginReachHomeAndAnUnknownUserIsTold() {
        TestSupport.noBiometrics()
        // The backend account is made from the same Facebook id, fb-login-1, that the next
        // Facebook login is set to return, so tapping the button resolves to an existing user.
        socialAccount(FacebookAuthProvider.getCredential("fb-login-1"), "fbl@example.com")
        LoginManager.setNextLogin("fb-login-1", null)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.facebook.performClick()
        assertEquals(MainActivityRework::class.java.name, TestSupport.nextStarted(activity).component!!.className)

        // Signs out before trying an id that has no backend account.
        FirebaseAuth.getInstance().signOut()
        LoginManager.setNextLogin("fb-nobody", null)
        val stranger = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        stranger.facebook.performClick()
        // A Facebook id with no account ends on a toast suggesting sign-up rather than on a new
        // screen; settle waits for the toast because it arrives asynchronously.
        TestSupport.settle { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("We couldn't find that user! Did you mean to sign up?", ShadowToast.getTextOfLatestToast())

        // A backend account made from a Google credential, used by the two Google attempts that
        // follow.
        socialAccount(GoogleAuthProvider.getCredential("google-login-1", null), "ggl@example.com")
        val google = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        google.google.performClick()
        // startActivityForResult also queues the intent among plain started activities; popping it
        // here is what lets the later null check prove that nothing else was started after the
        // result.
        shadowOf(google).nextStartedActivity
        // A cancelled result carrying only a cancelled status must show the Google error toast and
        // start no screen.
        shadowOf(google).receiveResult(shadowOf(google).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED))
        assertEquals("An error occurred signing into Google. Please try again later.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(google).peekNextStartedActivity())
        google.google.performClick()
        shadowOf(google).nextStartedActivity
        // The account returned on success carries the same google-login-1 value and email that the
        // backend account was created from.
        val account = GoogleSignInAccount.zaa("g2", "google-login-1", "ggl@example.com", "G", null, null, null, 0L, "g2", emptySet())
        shadowOf(google).receiveResult(shadowOf(google).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        assertEquals(MainActivityRework::class.java.name, TestSupport.nextStarted(google).component!!.className)
    }

    @Test
    fun optInNotNowStoresTheChoiceAndGoesOn() {
        TestSupport.signedInUser("optin1@example.com")
        val activity = Robolectric.buildActivity(FingerprintOptInActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.not_now)!!.performClick()
        // Not now stores the skip flag and moves on to the more-information screen, not home.
        assertTrue(prefs.getBoolean("skip_biometrics", false))
        assertEquals(MoreInformationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun fingerprintCancelLogsOutAndPassOpensHomeAndUnlocksTheNextLaunch() {
        TestSupport.signedInUser("optin2@example.com")
        val declined = Robolectric.buildActivity(FingerprintOptInActivity::class.java).setup().get()
        declined.findViewById<View>(R.id.next)!!.performClick()
        // Idling lets the prompt queued by the click come up before the shadow ends its session
        // with an error.
        ShadowLooper.idleMainLooper()
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "cancelled")
        // Idling again lets the dialog raised by the error show, so its log-out wrapper can be
        // found.
        ShadowLooper.idleMainLooper()
        val wrapper = ShadowDialog.getLatestDialog().findViewById<View>(R.id.logout_wrapper)!!
        assertEquals(View.VISIBLE, wrapper.visibility)
        wrapper.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(declined).nextStartedActivity.component!!.className)
        // Tapping the log-out wrapper opens login and leaves no Firebase user.
        assertNull(FirebaseAuth.getInstance().currentUser)

        TestSupport.signedInUser("optin3@example.com")
        val activity = Robolectric.buildActivity(FingerprintOptInActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.next)!!.performClick()
        ShadowLooper.idleMainLooper()
        // A passed prompt goes straight to home and stores when the decision was made.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(MainActivityRework::class.java.name, TestSupport.nextStarted(activity).component!!.className)
        // The stored decision date must be positive; the default 0 would mean nothing was written.
        assertTrue(prefs.getLong("biometric_decision_date", 0) > 0)

        // With a saved email and password in preferences, the splash shows a prompt dialog at
        // launch, and passing it opens home.
        prefs.edit().putString("saved_pwd", "Secret123!").putString("saved_email", "optin3@example.com").apply()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        assertEquals(MainActivityRework::class.java.name, TestSupport.nextStarted(splash).component!!.className)

        // after a log out that keeps the saved password and decision, the pass signs in with them, at launch and from the login screen
        fun passAfterLogOut(screen: () -> android.app.Activity): String {
            TestSupport.quiet()
            // Logging out of the app and of Firebase leaves only the saved password and decision
            // in preferences to bring the user back in.
            AppOverride.logOut()
            FirebaseAuth.getInstance().signOut()
            val activity = screen()
            TestSupport.settle { ShadowDialog.getLatestDialog()?.isShowing == true }
            ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
            // Returns the class of the screen started after the pass, so each caller can check
            // where it led.
            return TestSupport.nextStarted(activity).component!!.className
        }
        assertEquals(MainActivityRework::class.java.name, passAfterLogOut { Robolectric.buildActivity(SplashActivity::class.java).setup().get() })
        // After the pass at launch there is a Firebase user again, and the backend user is the
        // saved email's account.
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("optin3@example.com", TestSupport.await(userManager.remoteUser).email)
        assertEquals(MainActivityRework::class.java.name, passAfterLogOut {
            // The same pass, started from the login screen's fingerprint button instead of at
            // launch.
            Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply { fingerPrintButton!!.performClick() }
        })
        assertEquals("optin3@example.com", TestSupport.await(userManager.remoteUser).email)
        // A saved password the backend refuses: the prompt still passes, but the sign-in behind it
        // fails and the flow ends on login instead of home.
        prefs.edit().putString("saved_pwd", "refused").apply()
        assertEquals(LoginActivity::class.java.name, passAfterLogOut { Robolectric.buildActivity(SplashActivity::class.java).setup().get() })
    }

    @Test
    fun forgotPasswordAndTheResetLinkSetTheNewPassword() {
        TestSupport.signedInUser("reset1@example.com", "OldSecret1")
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        forgot.emailForm.setText("reset1@example.com")
        forgot.reset.performClick()
        // The screen finishes once the reset email is sent; waiting for that keeps the toast check
        // from running too early.
        TestSupport.settle { forgot.isFinishing }
        assertEquals("We've sent you an email!", ShadowToast.getTextOfLatestToast())
        // The reset key the backend recorded for this email, handed to the set-password screen as
        // DEEP_LINK_VALUE, the way an opened link would.
        val key = TestSupport.backend.lastSent("reset1@example.com")

        val set = Robolectric.buildActivity(SetNewPasswordActivity::class.java,
            Intent(TestSupport.context, SetNewPasswordActivity::class.java).putExtra("DEEP_LINK_VALUE", key)).setup().get()
        set.pwdForm.setText("NewSecret2")
        set.pwdConfirmForm.setText("NewSecret2")
        set.reset.performClick()
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted(set).component!!.className)
        assertEquals("Password reset successfully", ShadowToast.getTextOfLatestToast())
        // A session starts with the new password; with the old one the await throws, which
        // runCatching turns into a failure.
        TestSupport.await(userManager.startSessionForUser("reset1@example.com", "NewSecret2").firstOrError())
        assertTrue(runCatching { TestSupport.await(userManager.startSessionForUser("reset1@example.com", "OldSecret1").firstOrError()) }.isFailure)
    }

    @Test
    fun resetScreenChecks() {
        // The checks run in a fixed order and stop at the first that fails: empty password, empty
        // confirmation, length, then match. With abc and abcd the length check fires first; abcde
        // passes it, so only the mismatch remains. Since no submit passes every check, the key k
        // is never used.
        val set = Robolectric.buildActivity(SetNewPasswordActivity::class.java,
            Intent(TestSupport.context, SetNewPasswordActivity::class.java).putExtra("DEEP_LINK_VALUE", "k")).setup().get()
        set.reset.performClick()
        assertEquals("Password cannot be empty.", set.pwdForm.error)
        set.pwdForm.setText("abc")
        set.reset.performClick()
        assertEquals("Confirmation cannot be empty.", set.pwdConfirmForm.error)
        set.pwdConfirmForm.setText("abcd")
        set.reset.performClick()
        assertEquals("Too short", set.pwdForm.error)
        set.pwdForm.setText("abcde")
        set.reset.performClick()
        assertEquals("Passwords do not match", set.pwdConfirmForm.error)
    }

    @Test
    fun logOutFromTheSideMenuAndOnARefusedToken() {
        TestSupport.signedInUser("logout1@example.com")
        val menu = Robolectric.buildActivity(HamburgerActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.logout)!!.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        // The sign-out completes after the login screen is started; idling the looper lets it
        // finish before Firebase and the token are checked.
        ShadowLooper.idleMainLooper()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The token may keep its Bearer prefix; only what follows it has to be blank.
        assertTrue(userManager.authToken.removePrefix("Bearer").isBlank())

        TestSupport.signedInUser("logout2@example.com")
        // Both the app's token and the Firebase sign-in are given a value the backend refuses.
        userManager.authToken = "refused"
        FirebaseAuth.getInstance().signInWithCustomToken("refused")
        val home = Robolectric.buildActivity(MainActivityRework::class.java).setup().get()
        home.onRefresh()
        home.onRefresh()
        // After refreshing twice against the refused token, home sends the user to login.
        assertEquals(LoginActivity::class.java.name, TestSupport.nextStarted(home).component!!.className)
    }
}
