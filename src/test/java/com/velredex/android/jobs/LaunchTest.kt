package com.velredex.android.jobs

import android.content.Intent
import android.net.Uri
import com.velredex.android.Activities.ChatThreadActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.FingerprintOptInActivity
import com.velredex.android.Activities.LoginActivity
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.Activities.NotificationActivity
import com.velredex.android.Activities.SetNewPasswordActivity
import com.velredex.android.Activities.SplashActivity
import com.velredex.android.Activities.VideoCallActivity
import com.velredex.android.TestSupport
import com.velredex.android.Utility.AppOverride
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Where the app's start leads, by session, biometrics, Branch link and notification extras. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * The default intent has no data and no extras, so the splash decides by session alone.
     */
    private fun launch(intent: Intent = Intent(TestSupport.context, SplashActivity::class.java)): Intent =
        TestSupport.nextStarted(Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get())

    /** What MainActivityRework opens for the intent the splash handed it. */
    private fun throughHome(intent: Intent): Intent {
        // The target is checked before building, so a route that skips home fails here instead of
        // at a later assertion.
        assertEquals(MainActivityRework::class.java.name, intent.component!!.className)
        return TestSupport.nextStarted(Robolectric.buildActivity(MainActivityRework::class.java, intent).setup().get())
    }

    @Test
    fun storedSessionIsRefreshedAndReachesHomeOrTheOptIn() {
        TestSupport.signedInUser("launch1@example.com")
        // With biometrics available, a signed-in user lands on the opt-in screen. After
        // noBiometrics the same user goes straight to home.
        assertEquals(FingerprintOptInActivity::class.java.name, launch().component!!.className)

        TestSupport.noBiometrics()
        val userManager = AppOverride.appComponent.userManager()
        // A stale token forces a refresh. Afterwards authToken must equal "Bearer " followed by
        // the current Firebase ID token.
        userManager.authToken = "stale"
        assertEquals(MainActivityRework::class.java.name, launch().component!!.className)
        assertEquals("Bearer " + FirebaseAuth.getInstance().currentUser!!.getIdToken(false).result!!.token, userManager.authToken)
    }

    @Test
    fun aFailedRefreshReachesLogin() {
        TestSupport.signedInUser("launch4@example.com")
        // Once the account is deleted the refresh fails, and the splash must send the user to
        // login.
        TestSupport.await(AppOverride.appComponent.userManager().deleteAccount())
        assertEquals(LoginActivity::class.java.name, launch().component!!.className)
    }

    @Test
    fun branchLinksOpenTheirScreens() {
        // The password-reset link works with no signed-in user, and its key query value is passed
        // as DEEP_LINK_VALUE.
        val reset = launch(Intent(Intent.ACTION_VIEW, Uri.parse("lyf://password_reset/?key=K42")))
        assertEquals(SetNewPasswordActivity::class.java.name, reset.component!!.className)
        assertEquals("K42", reset.getStringExtra("DEEP_LINK_VALUE"))

        TestSupport.signedInUser("launch2@example.com")
        val experience = launch(Intent(Intent.ACTION_VIEW, Uri.parse("lyf://experience/?key=B7")))
        // The experience link goes to home carrying DEEP_LINK_TYPE 1. getIntExtra defaults to 0,
        // so a missing extra fails the check.
        assertEquals(1, experience.getIntExtra("DEEP_LINK_TYPE", 0))
        assertEquals("B7", experience.getStringExtra("DEEP_LINK_VALUE"))
        // The support link is followed through home, which must open the chat thread with the
        // LYF_SUPPORT flag and the thread key.
        val support = throughHome(launch(Intent(Intent.ACTION_VIEW, Uri.parse("lyf://lyfsupport/?key=T9"))))
        assertEquals(ChatThreadActivity::class.java.name, support.component!!.className)
        assertEquals(true, support.getBooleanExtra("LYF_SUPPORT", false))
        assertEquals("T9", support.getStringExtra("THREAD_KEY"))
        // Even with an empty key, the createbeat link must carry DEEP_LINK_TYPE 4.
        val create = launch(Intent(Intent.ACTION_VIEW, Uri.parse("lyf://createbeat/?key=")))
        assertEquals(4, create.getIntExtra("DEEP_LINK_TYPE", 0))
    }

    @Test
    fun notificationTapsOpenTheirScreens() {
        TestSupport.signedInUser("launch3@example.com")
        // tap builds a notification intent from a type string and string extras, then follows it
        // through home to the final screen.
        fun tap(type: String, vararg extras: Pair<String, String>): Intent {
            val intent = Intent(TestSupport.context, SplashActivity::class.java)
                .putExtra("NOTIFICATION_DEEP_LINK", true).putExtra("DEEP_LINK_TYPE", type)
            extras.forEach { intent.putExtra(it.first, it.second) }
            return throughHome(launch(intent))
        }
        assertEquals("T1", tap("threads", "THREAD_KEY" to "T1").getStringExtra("THREAD_KEY"))
        val link = tap("lyflink", "THREAD_KEY" to "T2")
        assertEquals(true, link.getBooleanExtra("LYF_LINK", false))
        assertEquals("T2", link.getStringExtra("THREAD_KEY"))
        assertEquals(true, tap("lyfsupport", "THREAD_KEY" to "T3").getBooleanExtra("LYF_SUPPORT", false))
        assertEquals(NotificationActivity::class.java.name, tap("notifications").component!!.className)
        val post = tap("post", "DEEP_LINK_VALUE" to "P4")
        assertEquals(CommentDetailActivity::class.java.name, post.component!!.className)
        assertEquals("P4", post.getStringExtra("DEEP_LINK_VALUE"))

        // The experience notification is checked at the splash output: its string type becomes the
        // int 1, and its value passes through unchanged.
        val experience = launch(Intent(TestSupport.context, SplashActivity::class.java)
            .putExtra("NOTIFICATION_DEEP_LINK", true).putExtra("DEEP_LINK_TYPE", "experience").putExtra("DEEP_LINK_VALUE", "B5"))
        assertEquals(1, experience.getIntExtra("DEEP_LINK_TYPE", 0))
        assertEquals("B5", experience.getStringExtra("DEEP_LINK_VALUE"))

        // Video-call extras, followed through home, must open VideoCallActivity with the same
        // session. The token is only checked for presence.
        val call = throughHome(launch(Intent(TestSupport.context, SplashActivity::class.java)
            .putExtra("NOTIFICATION_DEEP_LINK", true).putExtra("VIDEO_CALL_KEY", true).putExtra("VIDEO_CALL_SESSION", "S6").putExtra("VIDEO_CALL_TOKEN", "tok")))
        assertEquals(VideoCallActivity::class.java.name, call.component!!.className)
        assertEquals("S6", call.getStringExtra("VIDEO_CALL_SESSION"))
        assertNotNull(call.getStringExtra("VIDEO_CALL_TOKEN"))
    }
}
