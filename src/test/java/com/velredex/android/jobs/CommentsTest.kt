/*
 * Robolectric tests for the comment detail screen. Comments are seeded straight through the user
 * manager, then the screen is launched with POST, BEAT and optional COMMENT_ID extras. Rows are
 * found by laying out the comment RecyclerView and scanning each bound row's texts. Tests cover
 * reading, paging, the empty check, replies, reactions, deleting, reporting and mention tagging.
 * Stored results are checked through page 1 of getCommentsForPost. Several tests recreate the
 * controller while a bottom sheet is open and then find the sheet again on the new activity.
 */
package com.velredex.android.jobs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.Requests.CreateCommentRequest
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.await
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    /**
     * Read through a getter, so each use sees the current app component.
     */
    private val userManager get() = AppOverride.appComponent.userManager()

    /**
     * Random suffix for display names, so names searched in sheets are this instance's own.
     */
    private val id = UUID.randomUUID().toString().take(5)

    private fun email() = "c" + UUID.randomUUID().toString().take(8) + "@example.com"

    /**
     * Builds a request with a fresh UUID id and empty attachment and mention lists. reply_id is
     * set only when replyTo is given. Blocks until the submit finishes and returns the id chosen
     * here, so callers can target or reply to that comment.
     */
    private fun comment(post: Post, text: String, replyTo: String? = null): String {
        val request = CreateCommentRequest()
        request.comment_id = UUID.randomUUID().toString()
        request.text = text
        request.attachments = ArrayList()
        request.mentions = ArrayList()
        if (replyTo != null) request.reply_id = replyTo
        await(userManager.submitCommentToPost(request, post))
        return request.comment_id!!
    }

    /**
     * Page 1 of the post's comments. The !! requires the response to carry data.
     */
    private fun comments(post: Post) = await(userManager.getCommentsForPost(post, 1)).data!!

    /**
     * open returns the activity. launch returns the controller, for tests that must recreate.
     */
    private fun open(post: Post, beat: Beat, commentId: String? = null) = launch(post, beat, commentId).get()

    /**
     * COMMENT_ID is put even when null, so the screen reads the same three keys on every launch.
     */
    private fun launch(post: Post, beat: Beat, commentId: String? = null) = Robolectric.buildActivity(CommentDetailActivity::class.java,
        Intent(TestSupport.context, CommentDetailActivity::class.java).putExtra("POST", post).putExtra("BEAT", beat)
            .putExtra("COMMENT_ID", commentId)).setup()

    /**
     * Collects the text of every TextView, including EditTexts and Buttons, depth-first. Any other
     * leaf adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows(screen: CommentDetailActivity): RecyclerView = screen.findViewById(R.id.beat_comments)!!

    /** The comment row whose text is [text], once the list shows it. */
    private fun row(screen: CommentDetailActivity, text: String): View {
        var found: View? = null
        val list = rows(screen)
        runCatching {
            waitFor {
                // Each poll measures and lays out the list at 1080×20000, so the adapter's items
                // are bound as child views. The tall height lets many rows exist at once.
                list.measure(0, 0); list.layout(0, 0, 1080, 20000)
                // Matching is by substring over any text in the row. The first row containing the
                // text wins, so "Note 2" would also match a row showing "Note 21".
                found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts(r).any { text in it } }
                found != null
            }
        }.onFailure { error("no row '$text' among ${(0 until list.childCount).map { texts(list.getChildAt(it)) }}, ${list.adapter?.itemCount} items") }
        return found!!
    }

    /**
     * Waits until any DialogFragment is attached, then returns the view of the last one added,
     * which is the sheet just opened.
     */
    private fun sheet(screen: CommentDetailActivity): View {
        waitFor { screen.supportFragmentManager.fragments.any { it is DialogFragment } }
        return screen.supportFragmentManager.fragments.last { it is DialogFragment }.requireView()
    }

    /**
     * The header shows the post text and both comments appear, even with COMMENT_ID set. A launch
     * without a POST extra finishes at once.
     */
    @Test
    fun openAPostAndReadItsComments() {
        TestSupport.signedInUser(email(), displayName = "Reader$id")
        val beat = TestSupport.experience("Learning piano")
        val post = TestSupport.newPost(beat, "Week one")
        comment(post, "Scales are hard")
        val target = comment(post, "Keep going")
        val screen = open(post, beat, target)
        waitFor { screen.findViewById<TextView>(R.id.text)!!.text.toString() == "Week one" }
        row(screen, "Scales are hard")
        row(screen, "Keep going")
        val noPost = Robolectric.buildActivity(CommentDetailActivity::class.java,
            Intent(TestSupport.context, CommentDetailActivity::class.java).putExtra("KEYBOARD_KEY", false)).setup().get()
        assertTrue(noPost.isFinishing)
    }

    @Test
    fun viewAllCommentsLoadsTheOlderPageAboveAndATargetedCommentOpensItsPage() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Book club")
        val post = TestSupport.newPost(beat, "Chapter one")
        // 25 comments are stored in order, and notes holds their ids, so notes[1] is "Note 2".
        val notes = (1..25).map { comment(post, "Note $it") }
        val screen = open(post, beat)
        row(screen, "Note 6")
        TestSupport.quiet() // a second first-page load still under way would replace the older page
        // The first page shows the newest 20, Note 6 to Note 25, oldest first.
        assertEquals((6..25).map { "Note $it" }, screen.comments.map { it.text })
        val viewAll = screen.findViewById<View>(R.id.view_all_comments)!!
        assertEquals(View.VISIBLE, viewAll.visibility)
        viewAll.performClick()
        row(screen, "Note 3")
        // View all adds the older Note 1 to Note 5 above, so all 25 stand in order.
        assertEquals((1..25).map { "Note $it" }, screen.comments.map { it.text })

        val targeted = open(post, beat, notes[1])
        // Opening at the second comment shows exactly Note 1 to Note 5.
        waitFor { targeted.comments.map { it.text } == (1..5).map { "Note $it" } }
        TestSupport.quiet() // the screen's last loads land in this test, not while the next one sets up
    }

    /**
     * Whitespace only disables send. A forced click then shows a toast and stores nothing.
     */
    @Test
    fun commentOnAPostAndItsEmptyCheck() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Gardening")
        val post = TestSupport.newPost(beat, "Tomatoes")
        val screen = open(post, beat)
        val box = screen.commentText!!
        val send = screen.commentPost!!
        box.setText("   ")
        assertFalse(send.isEnabled)
        send.performClick()
        assertEquals("You must enter something before commenting!", ShadowToast.getTextOfLatestToast())
        assertTrue(comments(post).isEmpty())

        box.setText("Water them daily")
        assertTrue(send.isEnabled)
        send.performClick()
        waitFor { comments(post).map { it.text } == listOf("Water them daily") }
        row(screen, "Water them daily")
    }

    @Test
    fun replyToACommentAndLoadItsReplies() {
        TestSupport.signedInUser(email(), displayName = "Mara$id")
        val beat = TestSupport.experience("Running")
        val post = TestSupport.newPost(beat, "First 5k")
        val parent = comment(post, "Well done")
        // Three replies to "Well done", whose rows start hidden until its expand_children view is
        // tapped.
        for (i in 1..3) comment(post, "Older reply $i", parent)
        val screen = open(post, beat)
        assertEquals(View.VISIBLE, row(screen, "Well done").findViewById<View>(R.id.expand_children)!!.visibility)
        assertEquals(View.GONE, row(screen, "Older reply 1").visibility) // collapsed until opened
        // The reply button fills the box with a mention starting with "@". The appended text is
        // stored as a reply under the post's first comment.
        row(screen, "Well done").findViewById<View>(R.id.comment1_reply)!!.performClick()
        val box = screen.commentText!!
        assertTrue(box.text.toString().startsWith("@"))
        box.append("thanks!")
        screen.commentPost!!.performClick()
        waitFor { await(userManager.getCommentReplies(comments(post)[0], 1)).any { it.text.endsWith("thanks!") } }
        box.setText("General note") // the next comment is no reply and mentions no one
        screen.commentPost!!.performClick()
        waitFor { comments(post).any { it.text == "General note" && it.mentions.isEmpty() } }

        // Expanding shows the reply rows that were GONE when the screen opened.
        row(screen, "Well done").findViewById<View>(R.id.expand_children)!!.performClick()
        waitFor { row(screen, "Older reply 1").visibility == View.VISIBLE }
    }

    @Test
    fun reactToACommentAndSeeItsReactions() {
        TestSupport.signedInUser(email(), displayName = "Agreer$id")
        val beat = TestSupport.experience("Cooking")
        val post = TestSupport.newPost(beat, "Bread")
        comment(post, "Add more salt")
        val launched = launch(post, beat)
        val screen = launched.get()
        row(screen, "Add more salt").findViewById<View>(R.id.comment1_agree)!!.performClick()
        // Tapping agree must store reactionTypeId 1 on the comment. refreshData then rebinds the
        // row before its breakdown is opened.
        waitFor { comments(post)[0].reactionTypeId == 1 }
        screen.refreshData()
        row(screen, "Add more salt").findViewById<View>(R.id.comment_breakdown_holder)!!.performClick()
        // The reactions sheet must list this user's display name, both before and after
        // recreation.
        waitFor { texts(sheet(screen)).any { "Agreer$id" in it } }
        launched.recreate() // the open sheet comes back on the new screen
        waitFor { texts(sheet(launched.get())).any { "Agreer$id" in it } }
    }

    /**
     * The owner long-presses their own comment and deletes it through the sheet's delete_beat
     * view. On another user's comment on the owner's post, the sheet offers delete instead.
     */
    @Test
    fun deleteMyCommentByLongPress() {
        val ownerEmail = email()
        TestSupport.signedInUser(ownerEmail)
        val beat = TestSupport.experience("Travel")
        val post = TestSupport.newPost(beat, "Lisbon")
        comment(post, "Go in spring")
        val screen = launch(post, beat)
        row(screen.get(), "Go in spring").performLongClick()
        screen.recreate() // the open sheet comes back on the new screen
        sheet(screen.get()).findViewById<View>(R.id.delete_beat)!!.performClick()
        waitFor { comments(post).isEmpty() }

        TestSupport.signedInUser(email()) // someone else's comment on my experience
        comment(post, "Go in autumn")
        // The post owner signs back in, so the second long-press is done by the owner.
        TestSupport.signIn(ownerEmail)
        val again = launch(post, beat)
        row(again.get(), "Go in autumn").performLongClick()
        again.recreate() // the open sheet comes back on the new screen
        sheet(again.get()).findViewById<View>(R.id.delete)!!.performClick()
        waitFor { comments(post).isEmpty() }
    }

    /**
     * A non-owner's long-press sheet offers report. Submitting empty content sets an error, and
     * real content ends in an AlertDialog with the success title.
     */
    @Test
    fun reportSomeoneElsesCommentAndItsEmptyCheck() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Hiking")
        val post = TestSupport.newPost(beat, "Ridge trail")
        comment(post, "Bring water")
        TestSupport.signedInUser(email())
        val launched = launch(post, beat)
        row(launched.get(), "Bring water").performLongClick()
        launched.recreate() // the open sheet comes back on the new screen
        val screen = launched.get()
        sheet(screen).findViewById<View>(R.id.report)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextInputEditText>(R.id.report_content)!!
        dialog.findViewById<View>(R.id.submit)!!.performClick()
        assertEquals("Please provide content.", text.error.toString())
        text.setText("Spam")
        dialog.findViewById<View>(R.id.submit)!!.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? android.app.AlertDialog)?.let { org.robolectric.Shadows.shadowOf(it).title == "Report Successfully Submitted" } == true }
    }

    @Test
    fun typingAtListsFollowersToTagAndTheCommentCarriesTheMention() {
        val ownerEmail = email()
        TestSupport.signedInUser(ownerEmail)
        val beat = TestSupport.experience("Chess")
        val post = TestSupport.newPost(beat, "Opening ideas")
        // A second user with a known display name follows the experience, so the owner can tag
        // them.
        TestSupport.signedInUser(email(), displayName = "Knight$id")
        // Captured while the follower is signed in, before switching back to the owner.
        val follower = userManager.user
        await(userManager.followBeat(beat))
        TestSupport.signIn(ownerEmail)
        val screen = open(post, beat)
        val box = screen.commentText!!
        // "@Kni" must list the follower in tag_user. That list is measured and laid out at exactly
        // 1080×200 on each poll so its rows get bound.
        box.setText("Thanks @Kni")
        val tags = screen.findViewById<RecyclerView>(R.id.tag_user)!!
        waitFor { tags.visibility == View.VISIBLE }
        waitFor {
            tags.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            tags.layout(0, 0, 1080, 200)
            tags.childCount > 0
        }
        tags.getChildAt(0).performClick()
        // Picking the row replaces "@Kni" with the full display name and a trailing space.
        assertEquals("Thanks @Knight$id ", box.text.toString())
        screen.commentPost!!.performClick()
        // The stored comment must be the only one, and its mentions must hold exactly the
        // follower's id.
        waitFor { comments(post).singleOrNull()?.mentions?.map { it.userId } == listOf(follower.userId) }
    }
}
