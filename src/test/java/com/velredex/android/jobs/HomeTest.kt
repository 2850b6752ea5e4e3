/*
 * Robolectric tests cover the home feed, the "see all" list, the explore screen, invite sharing,
 * the rating prompt and quick exit, all running against the test backend reached through
 * TestSupport. Each test signs a user in, seeds experiences or quotes, and builds an activity with
 * Robolectric. It then polls with waitFor or TestSupport.settle until the loader hides or a data
 * set reaches the expected size, and only then asserts. Started screens are read from
 * shadowOf(...).nextStartedActivity, and dialogs from ShadowDialog.getLatestDialog. The helpers
 * homeKinds and assertShared collect the feed's section classes and check a share chooser.
 */
package com.velredex.android.jobs

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.suke.widget.SwitchButton
import com.velredex.android.Activities.HamburgerActivity
import com.velredex.android.Activities.ViewAllActivity
import com.velredex.android.Util.Constants
import com.velredex.android.Utility.AppOverride
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.CategoryButtonView
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.Activities.NotificationActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.Activities.SearchActivity
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.Views.BeatRectVListComponent
import com.velredex.android.Utility.Views.BeatSquareHScrollerComponent
import com.velredex.android.Utility.Views.CreateAnotherExperienceButtonComponent
import com.velredex.android.Utility.Views.CreateExperienceCTAComponent
import com.velredex.android.Utility.Views.ExploreAllBeatsButtonComponent
import com.velredex.android.Utility.Views.LyfLinkCTAComponent
import com.velredex.android.Utility.Views.LyfSupportCTAComponent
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
        // The first user authors the beat and the quote. Signing in a second user afterwards lets
        // someone other than the author follow that beat.
        TestSupport.signedInUser("home17@example.test")
        val beat = TestSupport.experience("Home feed beat")
        TestSupport.backend.addQuote("One day at a time.", "Anon")
        TestSupport.signedInUser("home17b@example.test")
        val userManager = AppOverride.appComponent.userManager()
        // homeKinds() with no argument builds a fresh MainActivityRework for whichever user is
        // signed in, here the follower. containsAll ignores section order and any extra sections.
        TestSupport.await(userManager.followBeat(beat))
        assertTrue(homeKinds().containsAll(listOf<Class<*>>(BeatRectVListComponent::class.java, CreateExperienceCTAComponent::class.java)))
        // firstOrError takes the first login emitted by the session stream. Its token signs
        // FirebaseAuth back in as the author, and awaiting remoteUser lets that user load before
        // the next home screen is built.
        val login = TestSupport.await(userManager.startSessionForUser("home17@example.test", "Secret123!").firstOrError())
        FirebaseAuth.getInstance().signInWithCustomToken(login.token!!)
        TestSupport.await(userManager.remoteUser)

        val main = Robolectric.buildActivity(MainActivityRework::class.java).setup().get()
        // For the author the feed must hold every listed section type, in any order.
        assertTrue(homeKinds(main).containsAll(listOf<Class<*>>(BeatSquareHScrollerComponent::class.java, QuotesComponent::class.java,
                InviteFriendsComponent::class.java, CreateAnotherExperienceButtonComponent::class.java, LyfLinkCTAComponent::class.java,
                LyfSupportCTAComponent::class.java, ExploreAllBeatsButtonComponent::class.java)))
        // The badge is compared as text, so it must read exactly "1".
        assertEquals("1", main.findViewById<TextView>(R.id.notifications_count)!!.text.toString())
        assertTrue(main.adapter!!.count >= 1)

        // An experience created after the page has loaded only appears after onRefresh. Waiting
        // for the loader to hide again means the "Your Experiences" section holds both
        // experiences.
        TestSupport.experience("Home feed second")
        main.onRefresh()
        waitFor { main.loader.visibility == View.GONE }
        // The section is found by its title text rather than its position, because the position
        // depends on which other sections were built.
        val mine = (0 until main.feed!!.childCount).map { main.feed!!.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.title)?.text == "Your Experiences" }
        // The section's own inner RecyclerView reuses the id R.id.feed, so this lookup runs inside
        // the section view and must count 2 items.
        assertEquals(2, mine.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.feed)!!.adapter!!.itemCount)

        val tabs = mapOf(R.id.explore to SearchActivity::class.java, R.id.notifications to NotificationActivity::class.java,
                R.id.profile to ProfileActivityRework::class.java)
        // nextStartedActivity removes the intent it returns from the queue, so each pass sees only
        // the screen its own click started.
        for ((id, screen) in tabs) {
            main.findViewById<View>(id)!!.performClick()
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // This checks the reverse path: the home button on SearchActivity must start
        // MainActivityRework.
        val explore = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        explore.findViewById<View>(R.id.home)!!.performClick()
        assertEquals(MainActivityRework::class.java.name, shadowOf(explore).nextStartedActivity.component!!.className)
    }

    /** The kinds of section views the home screen built. */
    private fun homeKinds(main: MainActivityRework = Robolectric.buildActivity(MainActivityRework::class.java).setup().get()): List<Class<*>> {
        // Children are read only after the loader hides; before that the feed may be empty or only
        // partly built.
        waitFor { main.loader.visibility == View.GONE }
        return (0 until main.feed!!.childCount).map { main.feed!!.getChildAt(it).javaClass }
    }

    @Test
    fun seeAllListsTheSectionsExperiencesSearchingAsTheUserTypes() {
        TestSupport.signedInUser("seeall18@example.test")
        TestSupport.experience("Moving abroad")
        TestSupport.experience("Starting school")
        val main = Robolectric.buildActivity(MainActivityRework::class.java).setup().get()
        waitFor { main.loader.visibility == View.GONE }
        val mine = (0 until main.feed!!.childCount).map { main.feed!!.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.title)?.text == "Your Experiences" }
        // Tapping see_all on the "Your Experiences" section must start a screen whose
        // VIEW_ALL_TYPE extra is the MY_BEATS enum name.
        mine.findViewById<View>(R.id.see_all)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Constants.ViewAllTypes.MY_BEATS.name, intent.getStringExtra("VIEW_ALL_TYPE"))

        // The intent captured from the home screen is passed straight in, so ViewAllActivity gets
        // exactly the extras that home chose.
        val all = Robolectric.buildActivity(ViewAllActivity::class.java, intent).setup().get()
        // The two experiences seeded above are the whole expected list: 2 items.
        waitFor { all.dataSet.size == 2 }
        assertTrue(all.beatsFeed.adapter is Adapters.GridSquareFormatBeatAdapter)
        // listStyle switches the list from the grid adapter to the horizontal adapter.
        all.listStyle.performClick()
        assertTrue(all.beatsFeed.adapter is Adapters.HorizontalFormatBeatAdapter)

        all.searchBox.setText("abroad")
        // The search runs only after a delay, so the main looper is idled 500 ms before polling
        // for the single "abroad" match.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor { all.dataSet.size == 1 }
        assertEquals("Moving abroad", all.dataSet[0].name)
    }

    @Test
    fun seeAllClosesWithoutTitleTypeOrUser() {
        TestSupport.signedInUser("seeall18b@example.test")
        // This intent has a type but no TITLE, and the activity must finish on its own.
        val noTitle = Intent(TestSupport.context, ViewAllActivity::class.java).putExtra("VIEW_ALL_TYPE", "RECENT")
        val closed = Robolectric.buildActivity(ViewAllActivity::class.java, noTitle).setup().get()
        waitFor { closed.isFinishing }
        // This one has a type and a title but no user extra for the YOUR_BEATS type, and must also
        // finish.
        val noUser = Intent(TestSupport.context, ViewAllActivity::class.java).putExtra("VIEW_ALL_TYPE", "YOUR_BEATS").putExtra("TITLE", "Theirs")
        val closedToo = Robolectric.buildActivity(ViewAllActivity::class.java, noUser).setup().get()
        waitFor { closedToo.isFinishing }
        // A title without any VIEW_ALL_TYPE must likewise finish.
        val noType = Robolectric.buildActivity(ViewAllActivity::class.java, Intent(TestSupport.context, ViewAllActivity::class.java).putExtra("TITLE", "Untyped")).setup().get()
        waitFor { noType.isFinishing }
    }

    @Test
    fun seeAllAndExploreLoadTheNextPageOnScroll() {
        TestSupport.signedInUser("paging18@example.test")
        // The random suffix makes these names unique to this run, so searching for the word
        // matches only the 52 experiences seeded here.
        val word = "Pager" + java.util.UUID.randomUUID().toString().take(6)
        // 52 is one first page of 50 plus 2 more, so exactly one extra page load is needed.
        repeat(52) { TestSupport.experience("$word $it") }
        val intent = Intent(TestSupport.context, ViewAllActivity::class.java).putExtra("VIEW_ALL_TYPE", "MY_BEATS").putExtra("TITLE", "Mine")
        val all = Robolectric.buildActivity(ViewAllActivity::class.java, intent).setup().get()
        waitFor { all.dataSet.size == 50 }
        // Scrolling to index 49, the last loaded item, must trigger the next page. The check on
        // distinct beatId values then shows that no item was loaded twice across pages.
        all.beatsFeed.scrollToPosition(49)
        TestSupport.settle { all.dataSet.size == 52 }
        assertEquals(52, all.dataSet.map { it.beatId }.toSet().size)
        // A query that matches nothing must end with an empty list, loadedAllBeats set and no load
        // still running.
        all.searchBox.setText("nomatch$word")
        TestSupport.settle { all.loadedAllBeats && !all.currentlyLoading && all.dataSet.isEmpty() }
        // Searching for the real word starts over from the first page of 50, and scrolling again
        // fetches the last 2.
        all.searchBox.setText(word)
        TestSupport.settle { all.dataSet.size == 50 && !all.currentlyLoading }
        all.beatsFeed.scrollToPosition(49)
        TestSupport.settle { all.dataSet.size == 52 }

        // The first category the user manager returns is used as the topic.
        val category = TestSupport.await(AppOverride.appComponent.userManager().categories).first().categoryId!!
        val topic = Robolectric.buildActivity(ViewAllActivity::class.java, Intent(TestSupport.context, ViewAllActivity::class.java)
                .putExtra("VIEW_ALL_TYPE", "CATEGORY").putExtra("TITLE", "Topic").putExtra("CATEGORY_ID_KEY", category)).setup().get()
        waitFor { topic.dataSet.isNotEmpty() }
        topic.searchBox.setText(word)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) // the search runs; the unfiltered first page can already hold 51 of these
        // After the search the topic list must hold 51 items, each starting with the word.
        // Scrolling to index 50 then loads the rest.
        TestSupport.settle { topic.dataSet.size == 51 && topic.dataSet.all { it.name.startsWith(word) } }
        topic.beatsFeed.scrollToPosition(50)
        TestSupport.settle { topic.dataSet.size >= 52 }
        assertEquals(52, topic.dataSet.map { it.beatId }.toSet().size)
        // Both the distinct count and the raw size must be 52, so the topic list holds no
        // duplicates.
        assertEquals(52, topic.dataSet.size)

        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // The explore screen must first show 11 topic tokens and 51 items before the search is
        // typed.
        waitFor { search.topicTokens.childCount == 11 && search.currentData.size == 51 }
        search.searchBox.setText(word)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor { search.currentData.size == 51 && search.currentData.all { it.name.startsWith(word) } }
        // Each settle attempt scrolls totalContainer to the bottom of its first child and then
        // reports whether the 52nd item has arrived, so the scroll repeats until the next page
        // loads.
        TestSupport.settle { search.totalContainer.scrollTo(0, search.totalContainer.getChildAt(0).height); search.currentData.size == 52 }
        assertEquals(52, search.currentData.map { it.beatId }.toSet().size)
    }

    @Test
    fun exploreShowsCategoriesSearchesAndAsksBeforeAgeRestricted() {
        TestSupport.signedInUser("explore19@example.test")
        TestSupport.experience("Explore zebra crossing")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // The first of the 11 tokens must be the "All" category.
        waitFor { search.topicTokens.childCount == 11 && search.currentData.isNotEmpty() }
        assertEquals("All", (search.topicTokens.getChildAt(0) as CategoryButtonView).category!!.name)

        search.searchBox.setText("zebra crossing")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        waitFor { search.currentData.size == 1 }
        assertEquals("Explore zebra crossing", search.currentData[0].name)

        // Token index 10 is the one this test treats as age-restricted; clicking it opens a
        // dialog.
        val restricted = search.topicTokens.getChildAt(10) as CategoryButtonView
        restricted.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Dismissing the dialog without changing the switch must leave categoryId 0 selected.
        dialog.findViewById<View>(R.id.dismiss)!!.performClick()
        assertEquals(0, search.selectedCategory!!.categoryId)
        restricted.performClick()
        val again = ShadowDialog.getLatestDialog()
        // Turning the switch off updates the remote user, so the test polls until
        // hide_age_restricted_flag reads 0.
        again.findViewById<SwitchButton>(R.id.sensitive_content_switch)!!.toggle(false)
        val userManager = AppOverride.appComponent.userManager()
        waitFor { TestSupport.await(userManager.remoteUser).hide_age_restricted_flag == 0 }
        // Once the flag is cleared, dismissing the dialog selects the restricted category.
        again.findViewById<View>(R.id.dismiss)!!.performClick()
        assertEquals(restricted.category!!.categoryId, search.selectedCategory!!.categoryId)
    }

    @Test
    fun inviteSharesTheBranchLinkFromMenuAndHome() {
        TestSupport.signedInUser("invite20@example.test")
        val menu = Robolectric.buildActivity(HamburgerActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.social_invite_friends)!!.performClick()
        // Both the menu entry and the home feed's invite section must produce the same share
        // chooser.
        assertShared(shadowOf(menu).nextStartedActivity)

        val main = Robolectric.buildActivity(MainActivityRework::class.java).setup().get()
        waitFor { main.loader.visibility == View.GONE }
        val invite = (0 until main.feed!!.childCount).map { main.feed!!.getChildAt(it) }.first { it is InviteFriendsComponent }
        invite.findViewById<View>(R.id.invite_a_friend)!!.performClick()
        assertShared(shadowOf(main).nextStartedActivity)
    }

    /**
     * The chooser must wrap an ACTION_SEND intent whose EXTRA_TEXT equals the expected link string
     * exactly.
     */
    private fun assertShared(chooser: Intent) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("lyf://home", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun ratingDialogAppearsOnceAtEachUsageStepAndOpensTheStore() {
        TestSupport.signedInUser("rate21@example.test")
        // Only create() runs at first, so the rating preferences can be reset before start() and
        // resume() trigger the check.
        val controller = Robolectric.buildActivity(HamburgerActivity::class.java).create()
        val menu = controller.get()
        // Clearing each asked flag and the store flag makes every threshold eligible again,
        // whatever earlier runs stored.
        for (key in listOf(R.string.asked_rating_5, R.string.asked_rating_10, R.string.asked_rating_15, R.string.shown_app_store)) {
            menu.prefs.setBoolean(key, false)
        }
        // At a usage count of 4 no showing dialog may exist.
        menu.prefs.setLong(R.string.total_usage_count, 4)
        controller.start().resume()
        assertEquals(null, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing })

        // At 5 a resume must show the dialog, and its review button opens the store page for this
        // package.
        menu.prefs.setLong(R.string.total_usage_count, 5)
        controller.pause().resume()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.review)!!.performClick()
        assertEquals("market://details?id=${menu.packageName}", shadowOf(menu).nextStartedActivity.data.toString())

        // Resuming again at the same count must not show the dialog again. At 10 it shows once
        // more.
        controller.pause().resume()
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)
        menu.prefs.setLong(R.string.total_usage_count, 10)
        controller.pause().resume()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // The menu's rate entry opens a store URI directly, without the dialog.
        menu.findViewById<View>(R.id.social_rate_us)!!.performClick()
        assertTrue(shadowOf(menu).nextStartedActivity.data.toString().startsWith("market://details?id="))
    }

    @Test
    fun quickExitLeavesForTheHomeScreen() {
        TestSupport.signedInUser("quickexit22@example.test")
        // JUST_SIGNED_UP makes the home screen show a dialog at start, and that dialog holds the
        // quick_exit button.
        val intent = Intent(TestSupport.context, MainActivityRework::class.java).putExtra("JUST_SIGNED_UP", true)
        val main = Robolectric.buildActivity(MainActivityRework::class.java, intent).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.quick_exit)!!.performClick()
        // Quick exit must start the launcher's MAIN/HOME intent and finish the home screen.
        val home = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(main.isFinishing)
    }
}
