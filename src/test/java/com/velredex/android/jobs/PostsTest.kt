/*
 * Drives the post screens end to end under Robolectric. Each test signs in a fresh user, creates
 * an experience (a Beat), builds activities from explicit intents and clicks their views, then
 * checks the outcome through user manager calls or through intents the activity started.
 * Activities started by the screen under test are not launched by Robolectric, so the tests take
 * the next started intent from the shadow, build that activity themselves and pass results back
 * with receiveResult. The helpers share one pattern: waitFor is given a condition to wait on, row
 * lays a RecyclerView out and finds a child by its text, and sheet finds the newest dialog
 * fragment. Drafts are read straight from the Room database on a worker thread, and uploaded media
 * are fetched back from the test backend's file store.
 */
package com.velredex.android.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.CreatePostActivity
import com.velredex.android.Activities.EditPostActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.Requests.CreateCommentRequest
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.await
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID
import android.app.Activity
import com.velredex.android.Activities.FullscreenVideoPlayer
import com.velredex.android.Activities.SelectorActivities.YouTubeSearchActivity
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import com.velredex.android.Activities.BeatDetailActivity
import java.time.Duration
import java.util.concurrent.Executors
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.velredex.android.Activities.ManageDraftsActivity
import com.velredex.android.Room.AppDatabase
import android.Manifest
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl
import com.velredex.android.Activities.SelectorActivities.VimeoSearchActivity
import java.io.File
import java.io.OutputStream
import java.net.URL
import javax.imageio.ImageIO
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * The Robolectric runner supplies the Android framework shadows, so activities, loopers and
 * dialogs run on the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class PostsTest {
    /**
     * Looked up through a getter on each access instead of being stored when the class is built,
     * because tests switch the signed-in user partway through.
     */
    private val userManager get() = AppOverride.appComponent.userManager()

    /**
     * JUnit builds a new instance for each test, so each test gets its own five-character suffix.
     * It is appended to video ids, display names and titles so that rows and search results from
     * this run can be picked out.
     */
    private val id = UUID.randomUUID().toString().take(5)

    /**
     * Each call makes a new address of "p" plus eight random UUID characters, so every signed-in
     * user in a test is a separate account.
     */
    private fun email() = "p" + UUID.randomUUID().toString().take(8) + "@example.com"

    /**
     * Fetches the beat's posts with the arguments 1 and 1 and blocks on the result through await.
     * Tests that expect exactly one post call single() on it.
     */
    private fun postsIn(beat: Beat) = await(userManager.getPostsForBeat(beat, 1, 1))

    /**
     * Submits a comment as the current user and returns its id, which is generated here before
     * submission, so the non-null assertion on return holds. reply_id is set only when replyTo is
     * given, and mentions defaults to an empty list.
     */
    private fun comment(post: Post, text: String, replyTo: String? = null, mentions: List<Creator> = ArrayList()): String {
        val request = CreateCommentRequest()
        request.comment_id = UUID.randomUUID().toString()
        request.text = text
        request.attachments = ArrayList()
        request.mentions = mentions
        if (replyTo != null) request.reply_id = replyTo
        // Blocks until the backend call completes, so the comment exists before the caller opens
        // any screen.
        await(userManager.submitCommentToPost(request, post))
        return request.comment_id!!
    }

    /**
     * Returns the activity itself, for tests that never recreate it.
     */
    private fun openPost(post: Post, beat: Beat) = postScreen(post, beat).get()

    /**
     * Builds the comment detail screen for a post and its beat and runs setup() on it. The
     * controller is returned so that callers can recreate() it.
     */
    private fun postScreen(post: Post, beat: Beat) = Robolectric.buildActivity(CommentDetailActivity::class.java,
        Intent(TestSupport.context, CommentDetailActivity::class.java).putExtra("POST", post).putExtra("BEAT", beat)).setup()

    /**
     * Gathers the text of every TextView under a view, depth first in child order, so assertions
     * can search a row or dialog by its visible text. EditText counts too because it extends
     * TextView, and any other view adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the content of the most recently added DialogFragment, after waiting until one is
     * attached, since a dialog shown by a click need not be attached at once. last picks the
     * newest one if an earlier dialog is still present.
     */
    private fun sheet(activity: AppCompatActivity): View {
        waitFor { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
        return (activity.supportFragmentManager.fragments.last { it is DialogFragment }).requireView()
    }

    @Test
    fun postToAnExperienceWithAYouTubeVideo() {
        TestSupport.signedInUser(email())
        // Registers a video that the search screen can find. The id carries this test's suffix, so
        // the expected watch URL at the end is unique.
        TestSupport.backend.addYouTubeVideo("vid$id", "Sunrise timelapse", "https://example.com/vid.jpg")
        val beat = TestSupport.experience("Night walks")
        val screen = Robolectric.buildActivity(CreatePostActivity::class.java,
            Intent(TestSupport.context, CreatePostActivity::class.java).putExtra("BEAT", beat)).setup().get()
        screen.findViewById<View>(R.id.youtube)!!.performClick()
        // The YouTube button starts a search for a result. The test builds that activity from the
        // captured intent and later hands its result back.
        val pick = shadowOf(screen).nextStartedActivityForResult
        val search = Robolectric.buildActivity(YouTubeSearchActivity::class.java, pick.intent).setup().get()
        search.findViewById<EditText>(R.id.search_box)!!.setText("Sunrise")
        // Advances the main looper's clock by 600 ms so that delayed work queued after typing has
        // a chance to run before the results are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        row(search.findViewById(R.id.search_results)!!, "Sunrise timelapse").performClick()
        // Delivers the search activity's result intent to the create screen as a RESULT_OK, which
        // attaches the chosen video.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(search).resultIntent)
        // The surrounding spaces let the assertion below check that the posted text is trimmed to
        // "First light".
        screen.findViewById<EditText>(R.id.post_text)!!.setText("  First light  ")
        val submit = screen.findViewById<View>(R.id.post)!!
        submit.performClick()
        // Checks that the submit view is disabled right after the click, before the screen
        // finishes.
        assertFalse(submit.isEnabled)
        waitFor { screen.isFinishing }
        val posted = postsIn(beat).single()
        assertEquals("First light", posted.text)
        // The attachment URL is the watch URL built from the video id, not the thumbnail given
        // when the video was registered.
        assertEquals(listOf("https://www.youtube.com/watch?v=vid$id"), posted.attachments.map { it.url })
    }

    @Test
    fun editDeleteAndShareMyPost() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Moving house")
        val post = TestSupport.newPost(beat, "Boxes everywhere")
        val screen = postScreen(post, beat)
        val detail = screen.get()
        // The detail screen fills in the post asynchronously, so the test waits for its text
        // before opening the menu.
        waitFor { detail.findViewById<TextView>(R.id.text)!!.text.toString() == "Boxes everywhere" }

        detail.findViewById<View>(R.id.more_options)!!.performClick()
        sheet(detail).findViewById<View>(R.id.edit_post)!!.performClick()
        // The edit screen is not launched on its own. Its intent is taken from the shadow and the
        // activity is built from it.
        val editIntent = shadowOf(detail).nextStartedActivity
        assertEquals(EditPostActivity::class.java.name, editIntent.component!!.className)
        val edit = Robolectric.buildActivity(EditPostActivity::class.java, editIntent).setup().get()
        edit.findViewById<EditText>(R.id.post_text)!!.setText("Boxes unpacked")
        edit.findViewById<View>(R.id.post)!!.performClick()
        waitFor { edit.isFinishing }
        // The edit is checked against the backend, not against the detail screen.
        assertEquals("Boxes unpacked", await(userManager.getPostById(post.postId)).text)

        detail.findViewById<View>(R.id.share)!!.performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("lyf://post/?key=" + post.postId, shared.getStringExtra(Intent.EXTRA_TEXT))
        // Hands the shared link to TestSupport.openLink and expects the resulting intent to target
        // the detail screen with the post id as DEEP_LINK_VALUE.
        val opened = TestSupport.openLink(shared.getStringExtra(Intent.EXTRA_TEXT)!!)
        assertEquals(CommentDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(post.postId, opened.getStringExtra("DEEP_LINK_VALUE"))

        detail.findViewById<View>(R.id.more_options)!!.performClick()
        screen.recreate() // the open sheet comes back on the new screen
        // After recreation the old activity is gone, so the sheet has to be looked up on the
        // controller's new activity.
        sheet(screen.get()).findViewById<View>(R.id.delete_post)!!.performClick()
        // Confirms the delete prompt. The post leaves the beat list only once the backend call is
        // done, hence the wait.
        TestSupport.pressDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor { postsIn(beat).isEmpty() }
    }

    /**
     * Opens a fresh create-post screen for a beat. Each call makes a new activity instance.
     */
    private fun create(beat: Beat) = Robolectric.buildActivity(CreatePostActivity::class.java,
        Intent(TestSupport.context, CreatePostActivity::class.java).putExtra("BEAT", beat)).setup().get()

    /**
     * Reads the texts of all drafts stored for the beat in the "drafts" Room database. The query
     * runs on a single-thread executor and get() blocks for it, because Room rejects queries on
     * the main thread by default and Robolectric runs tests on the main thread.
     */
    private fun draftsOf(beat: Beat): List<String> = Executors.newSingleThreadExecutor().submit<List<String>> {
        Room.databaseBuilder(TestSupport.context, AppDatabase::class.java, "drafts").build().draftDao().getAllForBeat(beat.beatId).map { it!!.text!! }
    }.get()

    /**
     * Finds the first child whose texts contain the given string as a substring. A RecyclerView
     * has child views only after layout, so each attempt measures the list and lays it out in a
     * 1080 by 20000 box, tall enough to bind many rows at once. The search repeats inside waitFor
     * until matching data is bound.
     */
    private fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        runCatching {
            waitFor {
                list.measure(0, 0); list.layout(0, 0, 1080, 20000)
                found = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { r -> texts(r).any { text in it } }
                found != null
            }
        }.onFailure { error("no row '$text' among ${(0 until list.childCount).map { texts(list.getChildAt(it)) }}, ${list.adapter?.itemCount} items") }
        // found is non-null here, because the wait only succeeds once it has been set.
        return found!!
    }

    @Test
    fun saveManageDeleteResumeAndPostDrafts() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Journal")
        for (text in listOf("Half a thought", "Scrap this")) {
            val screen = create(beat)
            screen.findViewById<EditText>(R.id.post_text)!!.setText(text)
            // Backing out of an unsaved post brings up a prompt. Pressing its positive button
            // keeps the text as a draft, which the later draft count confirms.
            screen.onBackPressed()
            TestSupport.pressDialog(DialogInterface.BUTTON_POSITIVE)
            waitFor { screen.isFinishing }
        }
        // Waits on the database rather than the UI, because the draft may be written after the
        // screen is gone.
        waitFor { draftsOf(beat).size == 2 }
        val again = create(beat)
        val manage = again.findViewById<TextView>(R.id.drafts)!!
        // The drafts link on a new create screen shows the count, here "Manage (2)" for the two
        // saved drafts.
        waitFor { manage.text.toString() == "Manage (2)" }
        manage.performClick()
        val manageScreen = Robolectric.buildActivity(ManageDraftsActivity::class.java, shadowOf(again).nextStartedActivity).setup()
        // A long press opens the options sheet for that draft.
        row(manageScreen.get().findViewById(R.id.drafts_feed)!!, "Scrap this").performLongClick()
        manageScreen.recreate() // the open sheet comes back on the new screen
        val drafts = manageScreen.get()
        val list = drafts.findViewById<RecyclerView>(R.id.drafts_feed)!!
        // The sheet's delete_beat button removes the draft. The wait checks both the database and
        // the adapter, which goes from 2 items to 1.
        sheet(drafts).findViewById<View>(R.id.delete_beat)!!.performClick()
        waitFor { draftsOf(beat) == listOf("Half a thought") && list.adapter?.itemCount == 1 }

        row(list, "Half a thought").performClick()
        // Tapping a draft starts a create screen that is loaded with the draft's text.
        val resumed = Robolectric.buildActivity(CreatePostActivity::class.java, shadowOf(drafts).nextStartedActivity).setup().get()
        assertEquals("Half a thought", resumed.findViewById<EditText>(R.id.post_text)!!.text.toString())
        resumed.findViewById<View>(R.id.post)!!.performClick()
        // Posting a resumed draft must finish the screen and leave no drafts for the beat. The
        // beat's only post then holds that draft's text.
        waitFor { resumed.isFinishing && draftsOf(beat).isEmpty() }
        assertEquals(listOf("Half a thought"), postsIn(beat).map { it.text })
    }

    @Test
    fun aDraftSavedWhileEditingResumesInTheEditorAndPostingRemovesIt() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Recipes")
        val post = TestSupport.newPost(beat, "Soup")
        // This intent is reused below to open the editor again, so both edit screens refer to the
        // same post.
        val editIntent = Intent(TestSupport.context, EditPostActivity::class.java).putExtra("POST", post).putExtra("BEAT", beat)
        val edit = Robolectric.buildActivity(EditPostActivity::class.java, editIntent).setup().get()
        edit.findViewById<EditText>(R.id.post_text)!!.setText("Soup with leeks")
        edit.onBackPressed()
        TestSupport.pressDialog(DialogInterface.BUTTON_POSITIVE)
        // A draft saved from the editor goes into the same per-beat table, so the count becomes 1.
        waitFor { edit.isFinishing && draftsOf(beat).size == 1 }
        val again = Robolectric.buildActivity(EditPostActivity::class.java, editIntent).setup().get()
        val manage = again.findViewById<TextView>(R.id.drafts)!!
        waitFor { manage.text.toString() == "Manage (1)" }
        manage.performClick()
        val drafts = Robolectric.buildActivity(ManageDraftsActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
        row(drafts.findViewById(R.id.drafts_feed)!!, "Soup with leeks").performClick()
        val resumed = Robolectric.buildActivity(EditPostActivity::class.java, shadowOf(drafts).nextStartedActivity).setup().get()
        // A draft of an edit reopens in EditPostActivity, not in the create screen, and that
        // screen must stay open.
        assertFalse(resumed.isFinishing)
        assertEquals("Soup with leeks", resumed.findViewById<EditText>(R.id.post_text)!!.text.toString())
        resumed.findViewById<View>(R.id.post)!!.performClick()
        waitFor { resumed.isFinishing && draftsOf(beat).isEmpty() }
        // Posting updates the existing post by id instead of adding a new one.
        assertEquals("Soup with leeks", await(userManager.getPostById(post.postId)).text)
    }

    @Test
    fun reactToAPostInTheFeedAndSeeWhoReacted() {
        val ownerEmail = email()
        TestSupport.signedInUser(ownerEmail)
        val beat = TestSupport.experience("Marathon")
        val post = TestSupport.newPost(beat, "Mile 20")
        // Switches to a second user who reacts. The display name with the suffix is how that
        // user's row is found in the reactions list later.
        TestSupport.signedInUser(email(), displayName = "Cheerer$id")
        // Captured now because the signed-in user changes again below. The profile check at the
        // end compares against this id.
        val reactor = userManager.user
        val feed = Robolectric.buildActivity(BeatDetailActivity::class.java,
            Intent(TestSupport.context, BeatDetailActivity::class.java).putExtra("BEAT", beat)).setup().get()
        val list = feed.findViewById<RecyclerView>(R.id.beat_posts)!!
        val touch = row(list, "Mile 20").findViewById<View>(R.id.touch_area)!!
        // Starts a press on the row's touch area and holds it for 300 ms of looper time before
        // releasing, so the release happens after a hold rather than as a tap.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Lays the list out again so the views shown during the hold get real bounds.
        list.measure(0, 0); list.layout(0, 0, 1080, 20000)
        val pick = Rect()
        // The row is looked up again after layout. The UP event is sent at the centre of react1's
        // hit rectangle, on the same touch area that received DOWN.
        row(list, "Mile 20").findViewById<View>(R.id.react1)!!.getHitRect(pick)
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, pick.exactCenterX(), pick.exactCenterY(), 0))
        // Releasing over react1 is expected to store supportTypeId 1. The value is read back while
        // the reactor is still signed in.
        waitFor { await(userManager.getPostById(post.postId)).supportTypeId == 1 }
        TestSupport.signedInUser(email(), displayName = "Hugger$id")
        // A third user reacts with 3 through the user manager directly, so the post ends up with
        // two reactions of different kinds.
        await(userManager.reactToPost(post, 3))

        TestSupport.signIn(ownerEmail)
        val screen = postScreen(post, beat)
        waitFor { screen.get().findViewById<View>(R.id.response_bar)!!.visibility == View.VISIBLE }
        screen.get().findViewById<View>(R.id.support_responses)!!.performClick()
        screen.recreate() // the open sheet comes back on the new screen
        val detail = screen.get()
        val reactions = sheet(detail)
        val reactors = reactions.findViewById<RecyclerView>(R.id.react_feed)!!
        // "All 2" counts both reactions. The filters below narrow the list to one kind each.
        waitFor { reactions.findViewById<TextView>(R.id.all_count)!!.text.toString() == "All 2" }
        // Filtering by react3 must leave only the third user's row, so the adapter holds exactly
        // one item.
        reactions.findViewById<View>(R.id.react3_container)!!.performClick()
        row(reactors, "Hugger$id")
        assertEquals(1, reactors.adapter!!.itemCount)
        reactions.findViewById<View>(R.id.react1_container)!!.performClick()
        // Clicking a reactor's row starts a profile screen whose USER_ID extra must match the
        // reactor's id. The -1 is only the fallback for a missing extra.
        row(reactors, "Cheerer$id").performClick()
        val profile = shadowOf(detail).nextStartedActivity
        assertEquals(reactor.userId, profile.getIntExtra("USER_ID", -1))
    }

    @Test
    fun aFeedRowPreviewsTheLatestTwoCommentsAndViewAllOpensThePost() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Pottery")
        val post = TestSupport.newPost(beat, "First bowl")
        // There are five comments, so the preview must show the latest two, "Tip 4" and "Tip 5".
        for (i in 1..5) comment(post, "Tip $i")
        val feed = Robolectric.buildActivity(BeatDetailActivity::class.java,
            Intent(TestSupport.context, BeatDetailActivity::class.java).putExtra("BEAT", beat)).setup().get()
        val list = feed.findViewById<RecyclerView>(R.id.beat_posts)!!
        // Reads both comment preview slots of a row, trimmed.
        fun shown(row: View) = listOf(R.id.comment1_text, R.id.comment2_text).map { row.findViewById<TextView>(it)!!.text.toString().trim() }
        val postRow = row(list, "First bowl")
        val previewed = shown(postRow)
        // Sorted, because this checks which comments appear and not which slot each one is in.
        assertEquals(listOf("Tip 4", "Tip 5"), previewed.sorted())
        // Rebinding every row must show the same two comments in the same slots, so the preview
        // must not depend on the order of binding.
        list.adapter!!.notifyDataSetChanged()
        assertEquals(previewed, shown(row(list, "First bowl")))
        postRow.findViewById<View>(R.id.view_all_comments)!!.performClick()
        // Builds the screen from the intent that view_all_comments started. Its full comment list
        // includes the oldest comment, "Tip 1".
        val detail = Robolectric.buildActivity(CommentDetailActivity::class.java, TestSupport.nextStarted(feed)).setup().get()
        row(detail.findViewById(R.id.beat_comments)!!, "Tip 1")
        postRow.performClick()
        // Tapping the row itself opens a screen that carries the same beat as a serializable
        // extra.
        assertEquals(beat.beatId, (TestSupport.nextStarted(feed).getSerializableExtra("BEAT") as Beat).beatId)
        TestSupport.quiet()
    }

    @Test
    fun aFeedRowPreviewShowsAnAnonymousMentionAsAnonymous() {
        // The mentioned user is created first. The next sign-in makes a different account the
        // commenter.
        val rosa = TestSupport.signedInUser(email(), displayName = "Rosa$id")
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Masks")
        // The mention has its anonymous flag set to 1, and the previews below must render it as
        // @Anonymous instead of the display name typed in the text.
        val mention = listOf(Creator().apply { setUserId(rosa.userId); setDisplayName("Rosa$id"); setAnonymousFlag(1) })
        comment(TestSupport.newPost(beat, "One reply"), "Thanks @Rosa$id", mentions = mention)
        val two = TestSupport.newPost(beat, "Two replies")
        for (i in 1..2) comment(two, "Hi$i @Rosa$id", mentions = mention)
        val list = Robolectric.buildActivity(BeatDetailActivity::class.java,
            Intent(TestSupport.context, BeatDetailActivity::class.java).putExtra("BEAT", beat)).setup().get().findViewById<RecyclerView>(R.id.beat_posts)!!
        // Empty slots are dropped, so a post with one comment yields a single string.
        fun shown(title: String) = listOf(R.id.comment1_text, R.id.comment2_text).map { row(list, title).findViewById<TextView>(it)!!.text.toString().trim() }
            .filter { it.isNotEmpty() }.sorted()
        assertEquals(listOf("Thanks @Anonymous"), shown("One reply"))
        assertEquals(listOf("Hi1 @Anonymous", "Hi2 @Anonymous"), shown("Two replies"))
    }

    /**
     * Submits a post with the text "Sunset" and a single attachment of the given type, which also
     * uses the URL as its thumbnail. The stored post is then read back by id, so callers get the
     * backend's copy.
     */
    private fun postWith(beat: Beat, type: Int, url: String, name: String? = null): Post {
        val request = com.velredex.android.DataModels.Requests.CreatePostRequest()
        request.setPost_id(UUID.randomUUID().toString())
        request.setText("Sunset")
        val attachment = com.velredex.android.DataModels.Attachment()
        attachment.setAttachmentId(UUID.randomUUID().toString())
        attachment.setTypeId(type)
        attachment.setUrl(url)
        attachment.setName(name)
        attachment.setThumbnailUrl(url)
        attachment.setCreatedDate(System.currentTimeMillis())
        request.attachments.add(attachment)
        await(userManager.submitPostToBeat(request, beat))
        return await(userManager.getPostById(request.post_id))
    }

    @Test
    fun viewAnAttachmentFullScreen() {
        TestSupport.signedInUser(email(), displayName = "Shooter$id")
        val beat = TestSupport.experience("Photos")
        // Maps each attachment type id to a URL. The loop opens a new detail screen for each post
        // and checks where a click on the photo view leads.
        val media = mapOf(1 to "https://example.com/sunset.jpeg", 2 to "https://example.com/sunset.mp4", 3 to "https://www.youtube.com/watch?v=abc")
        for ((type, url) in media) {
            val detail = openPost(postWith(beat, type, url), beat)
            waitFor { detail.findViewById<View>(R.id.single_photo)!!.visibility == View.VISIBLE }
            detail.findViewById<View>(R.id.single_photo)!!.performClick()
            when (type) {
                1 -> {
                    // Type 1 opens an in-app dialog that shows the poster's display name.
                    val dialog = ShadowDialog.getLatestDialog()
                    assertTrue(dialog.isShowing)
                    assertTrue(texts(dialog.window!!.decorView).any { "Shooter$id" in it })
                }
                2 -> {
                    // Type 2 starts the fullscreen player with the URL as ATTACHMENT_URL_KEY.
                    val player = shadowOf(detail).nextStartedActivity
                    assertEquals(FullscreenVideoPlayer::class.java.name, player.component!!.className)
                    assertEquals(url, player.getStringExtra("ATTACHMENT_URL_KEY"))
                }
                else -> {
                    // Any other type, here the YouTube URL, opens an ACTION_VIEW intent for the
                    // URL.
                    val browser = shadowOf(detail).nextStartedActivity
                    assertEquals(Intent.ACTION_VIEW, browser.action)
                    assertEquals(url, browser.dataString)
                }
            }
        }
    }

    @Test
    fun openAPostFromALinkAndItsLinkCard() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Essays")
        // Type 6 with a name gives a link card, and the name becomes its title.
        val post = postWith(beat, 6, "https://example.com/essay", "On walking")
        // Only the post id is passed, as a deep link, so the screen has to load the post by
        // itself.
        val detail = Robolectric.buildActivity(CommentDetailActivity::class.java,
            Intent(TestSupport.context, CommentDetailActivity::class.java).putExtra("DEEP_LINK_VALUE", post.postId)).setup().get()
        val card = detail.findViewById<View>(R.id.hyperlink_attachment)!!
        waitFor { detail.findViewById<TextView>(R.id.hyperlink_title)!!.text.toString() == "On walking" && card.visibility == View.VISIBLE }
        assertEquals("Sunset", detail.findViewById<TextView>(R.id.text)!!.text.toString())
        card.performClick()
        assertEquals("https://example.com/essay", shadowOf(detail).nextStartedActivity.dataString)

        val edit = Robolectric.buildActivity(EditPostActivity::class.java,
            Intent(TestSupport.context, EditPostActivity::class.java).putExtra("POST", post).putExtra("BEAT", beat)).setup().get()
        edit.findViewById<EditText>(R.id.post_text)!!.setText("Sunset, revised")
        edit.findViewById<View>(R.id.post)!!.performClick()
        waitFor { edit.isFinishing }
        val edited = await(userManager.getPostById(post.postId))
        assertEquals("Sunset, revised", edited.text)
        // Editing the text must leave the link attachment's type and URL unchanged.
        assertEquals(listOf(6 to "https://example.com/essay"), edited.attachments.map { it.typeId to it.url })
    }

    /**
     * Writes a blank ARGB bitmap of the given size as a JPEG at quality 90. use closes the stream
     * even if writing fails.
     */
    private fun jpeg(width: Int, height: Int, out: OutputStream) = out.use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

    /** The bytes the app uploaded for [url], read back from the backend's file store. */
    private fun uploaded(url: String) = URL(url.replace(TestSupport.context.getString(R.string.s3_uri), TestSupport.backend.url() + "/s3/")).readBytes()

    /**
     * Gives the length of a single-track MP4 in seconds as the sum of its sample durations divided
     * by the track timescale. For the 90 one-second lines built below this comes to 90.0, and
     * single() throws if the file has more than one track.
     */
    private fun seconds(mp4: File) = MovieCreator.build(mp4.path).tracks.single().let { it.sampleDurations.sum() / it.trackMetaData.timescale.toDouble() }

    @Test
    fun postACameraPhotoAGalleryPhotoATrimmedVideoAndAVimeoVideo() {
        TestSupport.signedInUser(email())
        TestSupport.backend.addVimeoVideo("https://vimeo.example/$id", "Harbour tour $id", "https://example.com/v.jpg")
        val beat = TestSupport.experience("Harbour")
        val screen = create(beat)
        // Grants storage and camera permissions up front, so the picker buttons go straight to
        // starting their intents.
        shadowOf(screen.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Registers a fake camera app so that an image-capture intent resolves to something.
        shadowOf(screen.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } })
        // Clicks a picker button, waits until its intent is started for a result and returns that
        // intent for a later receiveResult.
        fun pick(button: Int): Intent {
            screen.findViewById<View>(button)!!.performClick()
            waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
            return shadowOf(screen).nextStartedActivityForResult.intent
        }
        val camera = pick(R.id.open_camera)
        // Acts as the camera by writing a 3000 by 2000 JPEG to the EXTRA_OUTPUT URI the app
        // supplied. It then returns RESULT_OK with no data intent.
        jpeg(3000, 2000, screen.contentResolver.openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!)
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null)

        val photo = File(screen.cacheDir, "harbour.jpg")
        jpeg(2048, 1536, photo.outputStream())
        // A gallery pick returns the file's URI as the result data.
        shadowOf(screen).receiveResult(pick(R.id.open_gallery), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val video = File(screen.cacheDir, "harbour.mp4")
        val track = TextTrackImpl()
        // Builds a 90-second MP4 from a text track whose lines cover 0 to 1000 ms, 1000 to 2000 ms
        // and so on up to 89000 to 90000 ms.
        for (s in 0L until 90) track.subs.add(TextTrackImpl.Line(s * 1000, s * 1000 + 1000, "second $s"))
        video.outputStream().use { DefaultMp4Builder().build(Movie().apply { addTrack(track) }).writeContainer(it.channel) }
        shadowOf(screen).receiveResult(pick(R.id.open_gallery), Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))

        val vimeo = pick(R.id.vimeo)
        val search = Robolectric.buildActivity(VimeoSearchActivity::class.java, vimeo).setup().get()
        search.findViewById<EditText>(R.id.search_box)!!.setText("Harbour tour $id")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        row(search.findViewById(R.id.search_results)!!, "Harbour tour $id").performClick()
        shadowOf(screen).receiveResult(vimeo, Activity.RESULT_OK, shadowOf(search).resultIntent)

        screen.findViewById<View>(R.id.post)!!.performClick()
        waitFor { screen.isFinishing }
        val attachments = postsIn(beat).single().attachments
        // Attachments keep the order in which they were added (camera photo, gallery photo, video,
        // Vimeo pick), so their type ids are 1, 1, 2 and 4.
        assertEquals(listOf(1, 1, 2, 4), attachments.map { it.typeId })
        // (Robolectric hands the app a 100 px bitmap for any picked image, so the 1024 px scaling can't show here)
        for (photo in attachments.take(2)) assertNotNull(ImageIO.read(uploaded(photo.url).inputStream()))
        assertEquals("https://vimeo.example/$id", attachments[3].url)
        // Downloads the uploaded video into a file so that its length can be measured.
        val trimmed = File(screen.cacheDir, "uploaded.mp4").apply { writeBytes(uploaded(attachments[2].url)) }
        assertEquals(90.0, seconds(video), 0.01)
        // The source is 90 s long and the uploaded copy 60 s, so the app trimmed the video before
        // uploading it.
        assertEquals(60.0, seconds(trimmed), 0.01)
        // Fetching the thumbnail shows that it was uploaded, since readBytes throws if the URL
        // cannot be read.
        uploaded(attachments[2].thumbnailUrl)
    }

    @Test
    fun postALinkPreviewMadeFromALinkInTheText() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.experience("Reading")
        val site = MockWebServer()
        // The local web server answers every request with the same HTML page, which supplies a
        // title and an og:description for the preview.
        site.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head>" +
                "<title>Slow reading</title><meta property=\"og:description\" content=\"Why to read slowly\"></head></html>")
        }
        val link = site.url("/essay").toString()
        val screen = create(beat)
        screen.findViewById<EditText>(R.id.post_text)!!.setText("Worth it $link")
        // settle is given the condition that the link card is visible, after text containing the
        // server's URL has been typed.
        TestSupport.settle { screen.findViewById<View>(R.id.hyperlink_attachment)!!.visibility == View.VISIBLE }
        assertEquals("Slow reading", screen.findViewById<TextView>(R.id.hyperlink_title)!!.text.toString())
        screen.findViewById<View>(R.id.youtube)!!.performClick()
        // Once a link card is present, the YouTube button starts no picker.
        assertNull(shadowOf(screen).peekNextStartedActivityForResult())

        screen.findViewById<View>(R.id.post)!!.performClick()
        waitFor { screen.isFinishing }
        val card = postsIn(beat).single().attachments.single()
        // The saved card has type 6, the link as its URL, the page title and description, and a
        // favicon under the link as its thumbnail. For a link ending in /essay, that thumbnail is
        // /essay/favicon.ico.
        assertEquals(listOf(6, link, "Slow reading", "Why to read slowly", "$link/favicon.ico"),
            listOf(card.typeId, card.url, card.name, card.description, card.thumbnailUrl))
        site.shutdown()
    }
}
