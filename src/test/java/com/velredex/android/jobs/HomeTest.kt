package com.velredex.android.jobs

import android.view.View
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.Activities.NotificationActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.Activities.SearchActivity
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.Views.BeatSquareHScrollerComponent
import com.velredex.android.Utility.Views.CreateExperienceCTAComponent
import com.velredex.android.Utility.Views.InviteFriendsComponent
import com.velredex.android.Utility.Views.QuotesComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun homeFeedShowsTheBackendPageAndTabsOpenTheirScreens() {
        TestSupport.signedInUser("home17@example.test")
        TestSupport.experience("Home feed beat")
        TestSupport.backend.addQuote("One day at a time.", "Anon")
        val main = Robolectric.buildActivity(MainActivityRework::class.java).setup().get()
        waitFor { main.loader.visibility == View.GONE }
        val kinds = (0 until main.feed!!.childCount).map { main.feed!!.getChildAt(it).javaClass }
        assertTrue(kinds.containsAll(listOf<Class<*>>(BeatSquareHScrollerComponent::class.java, QuotesComponent::class.java,
                InviteFriendsComponent::class.java, CreateExperienceCTAComponent::class.java)))
        assertTrue(main.adapter!!.count >= 1)

        main.onRefresh()
        waitFor { main.loader.visibility == View.GONE }
        assertEquals(kinds.size, main.feed!!.childCount)

        val tabs = mapOf(R.id.explore to SearchActivity::class.java, R.id.notifications to NotificationActivity::class.java,
                R.id.profile to ProfileActivityRework::class.java)
        for ((id, screen) in tabs) {
            main.findViewById<View>(id)!!.performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
    }
}
