/*
 * Checks the user manager end to end against the backend replacement. An account made through
 * TestSupport.signedInUser logs in with the same password and gets the same user id, and the
 * remote user carries the display name given at sign-up. A wrong password must make the login
 * fail.
 */
package com.velredex.android.networking

import com.velredex.android.TestSupport
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserManagerTest {
    @Test
    fun signUpLogInAndAuthenticatedCallAgainstTheBackendReplacement() {
        val created = TestSupport.signedInUser("ann@example.com", "Secret123!", "Ann")
        val userManager = AppOverride.appComponent.userManager()

        val login = TestSupport.await(userManager.startSessionForUser("ann@example.com", "Secret123!").firstOrError())
        assertEquals(created.userId, login.user!!.userId)

        assertEquals("Ann", TestSupport.await(userManager.remoteUser).displayName)

        // runCatching captures the failed await so the failure can be asserted instead of ending
        // the test.
        val refused = runCatching { TestSupport.await(userManager.startSessionForUser("ann@example.com", "wrong").firstOrError()) }
        assertTrue(refused.isFailure)
    }
}
