/*
 * Exercises the notifications list and the profile screen, both the user's own and another user's,
 * by switching between several accounts inside one test: other accounts act on the main user's
 * posts, beats or friend list, then the main user signs back in and the screens are checked. Lists
 * are RecyclerViews, so rows are found by laying the list out and searching each row's visible
 * text through texts and row. Outcomes are confirmed on the backend too, through userManager calls
 * wrapped in await, with waitFor around each check whose effect arrives later.
 */
package com.velredex.android.jobs

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.NotificationActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Requests.CreateCommentRequest
import com.velredex.android.DataModels.User
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.await
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    private val userManager get() = AppOverride.appComponent.userManager()

    /**
     * Five characters of a random UUID; JUnit builds a new instance for each test method, so each
     * test appends its own suffix to display names and beat names, and text searches match only
     * what that test created.
     */
    private val id = UUID.randomUUID().toString().take(5)

    /**
     * Eight random characters keep each new account's email distinct, since most tests sign up
     * several accounts.
     */
    private fun email() = "f" + UUID.randomUUID().toString().take(8) + "@example.com"

    /**
     * Collects the text of every TextView in a view tree, depth first; TextView is tested before
     * ViewGroup, any other view adds nothing, and buttons and edit fields count because they are
     * TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of [list] that shows [text], once it is there. */
    private fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        waitFor {
            // Robolectric has no window to lay the list out, so it is measured and laid out by
            // hand on each try; the 20000-pixel height lets many rows be bound at once, so rows
            // further down can be found.
            list.measure(0, 0); list.layout(0, 0, 1080, 20000)
            // The first laid-out row whose texts contain the wanted text as a substring wins, so a
            // longer line that includes a name still matches that name.
            found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts(r).any { text in it } }
            found != null
        }
        return found!!
    }

    /**
     * Without a user the intent carries no USER_ID extra and the screen shows the signed-in user's
     * own profile; with one it shows that user's profile.
     */
    private fun profileOf(user: User?) = profileScreen(user).get()

    /**
     * Returns the Robolectric controller rather than the activity, so a test can recreate the
     * screen, as blockAUserAfterTheConfirmation does.
     */
    private fun profileScreen(user: User?) = Robolectric.buildActivity(ProfileActivityRework::class.java,
        Intent(TestSupport.context, ProfileActivityRework::class.java).apply { if (user != null) putExtra("USER_ID", user.userId) }).setup()

    /**
     * Called right after a sign-in, it reads back both the friends and the pending requests to
     * confirm what a screen changed.
     */
    private fun friendsOf() = await(userManager.getFriendlistForUser(1, ""))

    private fun sheet(screen: BaseActivity): View {
        // Waits for a DialogFragment to be attached, then returns the view of the last one, the
        // sheet shown most recently; requireView throws if that fragment has no view yet.
        waitFor { screen.supportFragmentManager.fragments.any { it is DialogFragment } }
        return screen.supportFragmentManager.fragments.last { it is DialogFragment }.requireView()
    }

    @Test
    fun notificationsListRequestsFirstAndOpenWhatTheyPointTo() {
        // The owner's email is kept so the test can sign back in as the owner after three other
        // accounts have acted.
        val ownerEmail = email()
        TestSupport.signedInUser(ownerEmail, displayName = "Owner$id")
        val owner = userManager.user
        val beat = TestSupport.experience("Sailing")
        val post = TestSupport.newPost(beat, "Calm sea")
        TestSupport.signedInUser(email(), displayName = "Commenter$id")
        // The commenter follows the owner's beat and comments on the post, and the asker then
        // sends a friend request, which is what the rows searched for below refer to.
        await(userManager.followBeat(beat))
        val request = CreateCommentRequest()
        request.comment_id = UUID.randomUUID().toString()
        request.text = "Lovely"
        request.attachments = ArrayList()
        request.mentions = ArrayList()
        await(userManager.submitCommentToPost(request, post))
        TestSupport.signedInUser(email(), displayName = "Asker$id")
        await(userManager.requestFriend(owner.userId))
        TestSupport.signIn(ownerEmail)
        val badge = profileOf(null).findViewById<TextView>(R.id.notifications_count)!!
        assertEquals("4", badge.text.toString())

        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.notifications_feed)!!
        // The asker's row must be the first child once it is laid out, so the friend request is
        // listed ahead of the follow and the comment.
        row(list, "Asker$id")
        assertTrue(texts(list.getChildAt(0)).any { "Asker$id" in it })
        row(list, "commented on your post").performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(CommentDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(request.comment_id, opened.getStringExtra("COMMENT_ID"))
        // Opening the notification should mark it read on the backend: page 1 is fetched until its
        // one notification of type_id 4 has read_flag 1.
        waitFor { await(userManager.getNotificationsV2(1)).data!!.single { it.type_id == 4 }.read_flag == 1 }
        row(list, "started following").performClick()
        assertEquals(beat.beatId, (shadowOf(screen).nextStartedActivity.getSerializableExtra("BEAT") as com.velredex.android.DataModels.Beat).beatId)
        row(list, "Asker$id").performClick()
        // The intent started by the asker's row builds the profile screen, which must show "@"
        // plus the asker's name and stay open.
        val asker = Robolectric.buildActivity(ProfileActivityRework::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        waitFor { asker.findViewById<TextView>(R.id.profile_display_name)!!.text.toString() == "@Asker$id" }
        assertTrue(!asker.isFinishing)
    }

    @Test
    fun notificationsLoadTheNextPageOnScroll() {
        val posterEmail = email()
        TestSupport.signedInUser(posterEmail)
        val beat = TestSupport.experience("Daily$id")
        val readerEmail = email()
        TestSupport.signedInUser(readerEmail)
        await(userManager.followBeat(beat))
        TestSupport.signIn(posterEmail)
        // 21 posts is one more than the 20 rows the first page must hold, so the 21st only appears
        // after scrolling to the last loaded row, index 19, after which loadedAllBeats must be
        // true.
        repeat(21) { TestSupport.newPost(beat, "Entry $it") }
        TestSupport.signIn(readerEmail)
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        waitFor { screen.displayData.size == 20 }
        screen.notificationFeed.scrollToPosition(19)
        TestSupport.settle { screen.displayData.size == 21 }
        assertTrue(screen.loadedAllBeats)
    }

    @Test
    fun acceptAFriendRequestFromANotificationAndDeclineOneOnMyProfile() {
        val meEmail = email()
        TestSupport.signedInUser(meEmail, displayName = "Host$id")
        val me = userManager.user
        TestSupport.signedInUser(email(), displayName = "Alice$id")
        await(userManager.requestFriend(me.userId))
        TestSupport.signedInUser(email(), displayName = "Bob$id")
        await(userManager.requestFriend(me.userId))
        TestSupport.signIn(meEmail)

        val notes = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        // Alice's request is accepted with the add button inside her notification row; she should
        // then be the only friend.
        row(notes.findViewById(R.id.notifications_feed)!!, "Alice$id").findViewById<View>(R.id.add)!!.performClick()
        waitFor { friendsOf().friends!!.data!!.map { it.displayName } == listOf("Alice$id") }

        val profile = profileOf(null)
        // Bob's request is declined with the delete button in the own profile's pending list;
        // afterwards no requests remain and Alice is still the only friend.
        row(profile.findViewById(R.id.pending_friend_list)!!, "Bob$id").findViewById<View>(R.id.delete)!!.performClick()
        waitFor { friendsOf().requests!!.isEmpty() }
        assertEquals(listOf("Alice$id"), friendsOf().friends!!.data!!.map { it.displayName })
    }

    @Test
    fun myProfileShowsMyDetailsSearchesFriendsAndFollowsAndReloadsOnPull() {
        val meEmail = email()
        TestSupport.signedInUser(meEmail, displayName = "Selfie$id")
        val me = userManager.user
        val post = TestSupport.newPost(TestSupport.experience("Selfie diary$id"), "Hi")
        TestSupport.signedInUser(email(), displayName = "Buddy$id")
        val buddy = userManager.user
        await(userManager.reactToPost(post, 2))
        val followed = listOf(TestSupport.experience("Knitting$id"), TestSupport.experience("Rowing$id"))
        await(userManager.requestFriend(me.userId))
        TestSupport.signedInUser(email(), displayName = "Pending$id")
        await(userManager.requestFriend(me.userId))
        TestSupport.signIn(meEmail)
        // Accepting Buddy and following Buddy's two beats leaves Pending's request as the one open
        // request and Buddy as the one friend, the counts the screen is checked for.
        await(userManager.addFriend(buddy.userId))
        followed.forEach { await(userManager.followBeat(it)) }
        val profile = profileOf(null)
        assertEquals("@Selfie$id", profile.findViewById<TextView>(R.id.profile_display_name)!!.text.toString())
        // Buddy reacted with 2 to the main user's post, which shows as a react2_count of 1.
        assertEquals("1", profile.findViewById<TextView>(R.id.react2_count)!!.text.toString())
        waitFor { profile.findViewById<TextView>(R.id.friend_request_count)!!.text.toString() == "1" }
        row(profile.findViewById(R.id.pending_friend_list)!!, "Pending$id")
        val friends = profile.findViewById<RecyclerView>(R.id.friend_list)!!
        waitFor { friends.adapter?.itemCount == 1 }
        val search = profile.findViewById<android.widget.EditText>(R.id.friend_search_box)!!
        search.setText("zz")
        // The friend filter applies as soon as the text changes, since the counts are asserted
        // with no wait; "zz" matches nothing and "budd" matches "Buddy" plus the suffix despite
        // the case.
        assertEquals(0, friends.adapter!!.itemCount)
        search.setText("budd")
        assertEquals(1, friends.adapter!!.itemCount)

        waitFor { profile.searchFollowingList.size == 2 }
        profile.findViewById<android.widget.EditText>(R.id.following_search_box)!!.setText("rowing")
        // The following filter also ignores case: "rowing" leaves only "Rowing" plus the suffix
        // out of the two followed beats.
        waitFor { profile.searchFollowingList.map { it.name } == listOf("Rowing$id") }

        TestSupport.signedInUser(email(), displayName = "Late$id")
        await(userManager.requestFriend(me.userId))
        TestSupport.signIn(meEmail)
        // The third request is made while the profile is already open, so onRefresh must reload
        // from the backend for the count to go from 1 to 2.
        profile.onRefresh()
        waitFor { profile.findViewById<TextView>(R.id.friend_request_count)!!.text.toString() == "2" }
    }

    @Test
    fun anotherUsersProfileSendCancelAndRemoveAFriend() {
        val otherEmail = email()
        TestSupport.signedInUser(otherEmail, displayName = "Other$id")
        val other = userManager.user
        val meEmail = email()
        TestSupport.signedInUser(meEmail, displayName = "Me$id")
        val me = userManager.user

        val profile = profileOf(other)
        waitFor { profile.findViewById<TextView>(R.id.profile_display_name)!!.text.toString() == "@Other$id" }
        val prompt = profile.findViewById<TextView>(R.id.friends_prompt)!!
        assertEquals(profile.getString(R.string.add_friend), prompt.text.toString())
        // The friend_user button toggles: the first click sends a request and turns the prompt to
        // request_sent, the second cancels it and turns it back to add_friend.
        profile.findViewById<View>(R.id.friend_user)!!.performClick()
        waitFor { prompt.text.toString() == profile.getString(R.string.request_sent) }
        profile.findViewById<View>(R.id.friend_user)!!.performClick()
        waitFor { prompt.text.toString() == profile.getString(R.string.add_friend) }

        profile.findViewById<View>(R.id.nav_chat)!!.performClick()
        sheet(profile).findViewById<View>(R.id.send_friend_request)!!.performClick()
        waitFor { profile.supportFragmentManager.fragments.none { it is DialogFragment } }
        TestSupport.signIn(otherEmail)
        // The request sent from the sheet is checked from the other side: once the sheet has
        // closed, the other account sees exactly one request, from the main user, and accepts it.
        waitFor { friendsOf().requests!!.map { it.userId } == listOf(me.userId) }
        await(userManager.addFriend(me.userId))
        TestSupport.signIn(meEmail)

        val again = profileOf(other)
        waitFor { again.findViewById<TextView>(R.id.friends_prompt)!!.text.toString() == again.getString(R.string.friends) }
        // With the two now friends, the same button asks for confirmation, and only the positive
        // button removes the friendship.
        again.findViewById<View>(R.id.friend_user)!!.performClick()
        TestSupport.pressDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor { friendsOf().friends!!.data!!.isEmpty() }
    }

    @Test
    fun anotherUsersProfileShowsTheirFollowsOnlyWhileTheyShowThem() {
        val meEmail = email()
        TestSupport.signedInUser(meEmail)
        val hobby = TestSupport.experience("Shy hobby$id")
        val otherEmail = email()
        TestSupport.signedInUser(otherEmail, displayName = "Shy$id")
        val other = userManager.user
        await(userManager.followBeat(hobby))
        TestSupport.signIn(meEmail)
        val profile = profileOf(other)
        val card = profile.findViewById<View>(R.id.following_container)!!
        // Name and card visibility are awaited together because the profile loads after the screen
        // opens; with the flag left at its default the following card is visible.
        waitFor { profile.findViewById<TextView>(R.id.profile_display_name)!!.text.toString() == "@Shy$id" && card.visibility == View.VISIBLE }

        TestSupport.signIn(otherEmail)
        // The local copy is changed before updateUser runs, and its first result is awaited, so
        // the hidden flag is on the backend before the main user looks again.
        val hidden = userManager.user.apply { show_follows_flag = 0 }
        userManager.updateLocalUser(hidden)
        await(userManager.updateUser().firstOrError())
        TestSupport.signIn(meEmail)
        val again = profileOf(other)
        waitFor { again.findViewById<TextView>(R.id.profile_display_name)!!.text.toString() == "@Shy$id" }
        assertEquals(View.GONE, again.findViewById<View>(R.id.following_container)!!.visibility)
    }

    @Test
    fun blockAUserAfterTheConfirmation() {
        TestSupport.signedInUser(email(), displayName = "Pest$id")
        val other = userManager.user
        val post = TestSupport.newPost(TestSupport.experience("Pest diary"), "Hello")
        val request = CreateCommentRequest()
        request.comment_id = UUID.randomUUID().toString()
        request.text = "spam"
        request.attachments = ArrayList()
        request.mentions = ArrayList()
        await(userManager.submitCommentToPost(request, post))
        TestSupport.signedInUser(email(), displayName = "Blocker$id")
        // Before the block the blocker sees Pest's one comment; after it the same query returns
        // none and the profile screen closes.
        assertEquals(1, await(userManager.getCommentsForPost(post, 1)).data!!.size)

        val screen = profileScreen(other)
        val profile = screen.get()
        waitFor { profile.findViewById<TextView>(R.id.profile_display_name)!!.text.toString() == "@Pest$id" }
        profile.findViewById<View>(R.id.nav_chat)!!.performClick()
        screen.recreate() // the open sheet comes back on the new screen
        // recreate destroys the first activity instance, so the sheet is looked up on screen.get()
        // again rather than on profile.
        sheet(screen.get()).findViewById<View>(R.id.block_user)!!.performClick()
        TestSupport.pressDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor { screen.get().isFinishing }
        assertTrue(await(userManager.getCommentsForPost(post, 1)).data!!.isEmpty())
    }
}
