/*
 * Launches SplashActivity under Robolectric and checks which screen it opens for two starting
 * states: a fresh install, and a stored signed-in user who skipped biometrics.
 */
package com.velredex.android.Activities

import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.Util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's start, as its host runs it: SplashActivity with AppOverride, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Runs the main looper until the splash starts an activity, then checks that no second start
     * is queued behind it, and returns the first one's class name.
     */
    private fun reachedFromSplash(): String {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: String? = null
        TestSupport.waitFor { next = shadowOf(splash).nextStartedActivity?.component?.className; next != null }
        assertNull(shadowOf(splash).nextStartedActivity)
        println("Reached: $next")
        return next!!
    }

    @Test
    fun freshInstallReachesOnboarding() {
        // Reading backend starts the stub server and points the app's traffic at it before the
        // splash is built.
        TestSupport.backend
        assertEquals(OnboardingActivity::class.java.name, reachedFromSplash())
    }

    @Test
    fun storedSignedInUserWhoSkippedBiometricsReachesHome() {
        TestSupport.signedInUser("start@example.com")
        AppPreferences(TestSupport.context).setBoolean(R.string.skip_biometrics, true)
        assertEquals(MainActivityRework::class.java.name, reachedFromSplash())
    }
}
