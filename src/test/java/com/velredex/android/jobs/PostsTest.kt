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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PostsTest {
    private val userManager get() = AppOverride.appComponent.userManager()

    private fun email() = "p" + UUID.randomUUID().toString().take(8) + "@example.com"

    private fun postsIn(beat: Beat) = await(userManager.getPostsForBeat(beat, 1, 1))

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

    private fun openPost(post: Post, beat: Beat) = Robolectric.buildActivity(CommentDetailActivity::class.java,
        Intent(TestSupport.context, CommentDetailActivity::class.java).putExtra("POST", post).putExtra("BEAT", beat)).setup().get()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun sheet(activity: AppCompatActivity): View {
        waitFor { activity.supportFragmentManager.fragments.any { it is DialogFragment } }
        return (activity.supportFragmentManager.fragments.last { it is DialogFragment }).requireView()
    }

    @Test
    fun postToAnExperience() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.newBeat("Night walks")
        val screen = Robolectric.buildActivity(CreatePostActivity::class.java,
            Intent(TestSupport.context, CreatePostActivity::class.java).putExtra("BEAT", beat)).setup().get()
        screen.findViewById<EditText>(R.id.post_text)!!.setText("  First light  ")
        val submit = screen.findViewById<View>(R.id.post)!!
        submit.performClick()
        assertFalse(submit.isEnabled)
        waitFor { screen.isFinishing }
        assertEquals(listOf("First light"), postsIn(beat).map { it.text })
    }

    @Test
    fun editDeleteAndShareMyPost() {
        TestSupport.signedInUser(email())
        val beat = TestSupport.newBeat("Moving house")
        val post = TestSupport.newPost(beat, "Boxes everywhere")
        val detail = openPost(post, beat)
        waitFor { detail.findViewById<TextView>(R.id.text)!!.text.toString() == "Boxes everywhere" }

        detail.findViewById<View>(R.id.more_options)!!.performClick()
        sheet(detail).findViewById<View>(R.id.edit_post)!!.performClick()
        val editIntent = shadowOf(detail).nextStartedActivity
        assertEquals(EditPostActivity::class.java.name, editIntent.component!!.className)
        val edit = Robolectric.buildActivity(EditPostActivity::class.java, editIntent).setup().get()
        edit.findViewById<EditText>(R.id.post_text)!!.setText("Boxes unpacked")
        edit.findViewById<View>(R.id.post)!!.performClick()
        waitFor { edit.isFinishing }
        assertEquals("Boxes unpacked", await(userManager.getPostById(post.postId)).text)

        detail.findViewById<View>(R.id.share)!!.performClick()
        val chooser = shadowOf(detail).nextStartedActivity
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("lyf://post/?key=" + post.postId, shared.getStringExtra(Intent.EXTRA_TEXT))

        detail.findViewById<View>(R.id.more_options)!!.performClick()
        sheet(detail).findViewById<View>(R.id.delete_post)!!.performClick()
        TestSupport.pressDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor { postsIn(beat).isEmpty() }
    }
}
