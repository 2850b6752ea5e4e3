/*
 * Exercises the settings, contact, help and legal screens against the backend replacement.
 * Settings tests flip a switch on screen, then read the remote user until the matching entry in
 * its settings list changes, so the check is on backend state rather than on the switch. Contact
 * tests read the backend's private contacts and files collections by reflection to see what was
 * sent. MediaFiles stands in for the media store so a picked photo can be written and read back.
 * layOut gives RecyclerViews a fixed size so their rows exist to be found.
 */
package com.velredex.android.jobs

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import com.google.gson.JsonObject
import java.io.File
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.suke.widget.SwitchButton
import com.velredex.android.Activities.ChatSettingsActivity
import com.velredex.android.Activities.ContactUsActivity
import com.velredex.android.Activities.HelpActivity
import com.velredex.android.Activities.LegalDocumentsActivity
import com.velredex.android.Activities.NotificationsSettingsActivity
import com.velredex.android.R
import com.velredex.android.TestSupport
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsHelpTest {
    /**
     * A getter, so each read takes the user manager from the current app component.
     */
    private val userManager get() = AppOverride.appComponent.userManager()

    /**
     * Fetches the remote user and returns enabled_flag of the settings entry at index. Entries are
     * zero-based, so property number p is read at index p - 1, as check below does.
     */
    private fun flag(index: Int) = TestSupport.await(userManager.remoteUser).settings[index].enabled_flag

    @Test
    fun notificationSettingsSetEachChangeAtTheBackend() {
        TestSupport.signedInUser("notify@example.com")
        val before = flag(0)
        val screen = Robolectric.buildActivity(NotificationsSettingsActivity::class.java).setup().get()
        val pauseAll = screen.findViewById<SwitchButton>(R.id.pause_all_notifications)!!
        // Pause-all starts off (flag 0, switch unchecked), so the click must turn it on.
        assertEquals(0, before)
        assertFalse(pauseAll.isChecked)
        // The click goes to the pause_all row, not to the SwitchButton itself.
        screen.findViewById<View>(R.id.pause_all)!!.performClick()
        TestSupport.quiet() // reading the user stores it: a read before the save lands would turn the switch back
        // Passes once the backend's first settings entry differs from the value read before the
        // click.
        waitFor { flag(0) != before }

        screen.findViewById<View>(R.id.chat_settings)!!.performClick()
        // The row only starts an intent; the test builds the chat settings screen from that intent
        // itself.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ChatSettingsActivity::class.java.name, next.component!!.className)
        val chat = Robolectric.buildActivity(ChatSettingsActivity::class.java, next).setup().get()
        // The second settings entry is the one the receive_and_send row changes.
        val before2 = flag(1)
        chat.findViewById<View>(R.id.receive_and_send)!!.performClick()
        TestSupport.quiet()
        waitFor { flag(1) != before2 }
    }

    @Test
    fun eachSubScreenShowsItsSwitchFromTheUserAndSetsTheChange() {
        TestSupport.signedInUser("notify2@example.com")
        val screen = Robolectric.buildActivity(NotificationsSettingsActivity::class.java).setup().get()
        // For one sub-screen, check resets the property to 0 at the backend, opens the sub-screen
        // from its entry row and expects its switch unchecked. It then clicks the row and waits
        // for the flag at property - 1 to become 1; for example, property 6 is read back from
        // settings[5].
        fun check(entry: Int, row: Int, switch: Int, property: Int) {
            // The reset comes first so the switch starts from a known off state whatever the
            // account's defaults are.
            TestSupport.await(userManager.setNotificationProperty(property, 0))
            screen.findViewById<View>(entry)!!.performClick()
            val next = shadowOf(screen).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val sub = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<android.app.Activity>, next).setup().get()
            assertFalse(sub.findViewById<SwitchButton>(switch)!!.isChecked)
            sub.findViewById<View>(row)!!.performClick()
            waitFor { flag(property - 1) == 1 }
        }
        check(R.id.invitations_and_friends, R.id.accept_friend, R.id.accept_friend_switch, 6)
        check(R.id.my_public_anonymous_experiences, R.id.posts_by_others, R.id.posts_by_others_switch, 10)
        // Uses the same row ids as the previous call, but on a different sub-screen and property.
        check(R.id.my_private_experiences, R.id.posts_by_others, R.id.posts_by_others_switch, 15)
        check(R.id.experiences_i_follow, R.id.tags_me_in_a_post, R.id.tags_me_in_a_post_switch, 20)
        check(R.id.sms_and_email, R.id.news_emails, R.id.news_emails_switch, 29)

        screen.findViewById<View>(R.id.chat_settings)!!.performClick()
        val chat = Robolectric.buildActivity(ChatSettingsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The link toggle starts on, so a click must turn lyfLinkEnabledFlag to 0.
        assertTrue(chat.findViewById<SwitchButton>(R.id.lyf_link_switch)!!.isChecked)
        chat.findViewById<View>(R.id.lyf_link)!!.performClick()
        waitFor { TestSupport.await(userManager.remoteUser).lyfLinkEnabledFlag == 0 }
    }

    @Test
    fun contactUsSendsTheMessageOnlyWithTextAndAsksBeforeLeaving() {
        TestSupport.signedInUser("contact@example.com")
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        val send = screen.findViewById<View>(R.id.send)!!
        val entry = screen.findViewById<EditText>(R.id.content_entry)!!
        // Send stays disabled until the entry holds text.
        assertFalse(send.isEnabled)
        entry.setText("The app is great")
        assertTrue(send.isEnabled)

        // Back with unsaved text raises a confirmation, and the test checks its exact wording.
        screen.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("You have unsaved changes. Would you like to leave without saving?", shadowOf(ask).message)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The test sends from this same screen next, so it must still be open.
        assertFalse(screen.isFinishing)

        send.performClick()
        // A send is confirmed by a toast whose text begins with the received-message line.
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("We've received your message") == true }
        @Suppress("UNCHECKED_CAST")
        val stored = stub.Backend::class.java.getDeclaredField("contacts").apply { isAccessible = true }.get(TestSupport.backend) as List<Any>
        assertTrue(stored.any { it.toString().contains("The app is great") })
        // A successful send clears the entry.
        assertEquals("", entry.text.toString())
    }

    @Test
    fun contactUsUploadsAPickedPhotoAndSendsItWithTheMessage() {
        TestSupport.signedInUser("contact2@example.com")
        // Registers MediaFiles under the "media" authority before the screen starts, so the app's
        // inserts into the media store reach it.
        Robolectric.setupContentProvider(MediaFiles::class.java, "media")
        val screen = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        // Storage permissions are granted up front so the gallery click goes straight to the
        // picker.
        shadowOf(screen.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.findViewById<View>(R.id.open_gallery)!!.performClick()
        // The picker is started for a result; peek leaves it queued for the next line to take.
        waitFor { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val gallery = shadowOf(screen).nextStartedActivityForResult.intent
        val photo = File(screen.cacheDir, "problem.jpg")
        // A real 300 by 200 JPEG in the cache directory gives the upload non-empty bytes.
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Returns the file URI as the result of that exact request intent, as the gallery would.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        screen.findViewById<EditText>(R.id.content_entry)!!.setText("This screen looks wrong")
        screen.findViewById<View>(R.id.send)!!.performClick()
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("We've received your message") == true }

        @Suppress("UNCHECKED_CAST")
        val stored = (stub.Backend::class.java.getDeclaredField("contacts").apply { isAccessible = true }.get(TestSupport.backend) as List<JsonObject>)
            .last { it.get("text").asString == "This screen looks wrong" }
        // The contact must carry exactly one attachment.
        val attachment = stored.getAsJsonArray("attachments").single().asJsonObject
        @Suppress("UNCHECKED_CAST")
        val files = stub.Backend::class.java.getDeclaredField("files").apply { isAccessible = true }.get(TestSupport.backend) as Map<String, Array<Any>>
        // The upload's key must end with the attachment id plus ".jpeg"; single fails if none or
        // several keys match.
        val key = files.keys.single { it.endsWith(attachment.get("attachment_id").asString + ".jpeg") }
        // The sent URL must end with the key after its first slash, so a key of a/b.jpeg needs a
        // URL ending in b.jpeg. This ties the URL in the message to the stored upload.
        assertTrue(attachment.get("url").asString.endsWith(key.substringAfter('/')))
        assertTrue((files[key]!![0] as ByteArray).isNotEmpty())
    }

    @Test
    fun helpCentreListsCategoriesWithQuestionsExpandingToAnswers() {
        TestSupport.signedInUser("help@example.com")
        val screen = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val feed = screen.findViewById<RecyclerView>(R.id.document_feed)!!
        // Rows arrive asynchronously, so the adapter must report some before the count is checked.
        waitFor { (feed.adapter?.itemCount ?: 0) > 0 }
        assertEquals(3, feed.adapter!!.itemCount)
        // Without a measured size the RecyclerView has no child views, and getChildAt would return
        // null.
        layOut(feed)
        // Row 1 is the Chat category, and the first view in its expander holder is a question.
        val row = feed.getChildAt(1)!!
        assertEquals("Chat", row.findViewById<TextView>(R.id.document_title)!!.text.toString())
        val expander = row.findViewById<android.view.ViewGroup>(R.id.expander_holder)!!.getChildAt(0)!!
        assertEquals("What is Lyf Link?", expander.findViewById<TextView>(R.id.title)!!.text.toString())
        val answer = expander.findViewById<View>(R.id.content_container)!!
        // The answer starts out GONE, and a click on the chevron must make it visible.
        assertEquals(View.GONE, answer.visibility)
        expander.findViewById<View>(R.id.chevron)!!.performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        assertTrue(expander.findViewById<TextView>(R.id.body)!!.text.startsWith("Lyf Link matches you"))
    }

    @Test
    fun legalDocumentsOpenTheirLinkInACustomTab() {
        TestSupport.signedInUser("legal@example.com")
        val screen = Robolectric.buildActivity(LegalDocumentsActivity::class.java).setup().get()
        val feed = screen.findViewById<RecyclerView>(R.id.document_feed)!!
        waitFor { (feed.adapter?.itemCount ?: 0) > 0 }
        layOut(feed)
        // Row 1 is the privacy policy; clicking it must start an ACTION_VIEW intent carrying its
        // URL.
        val row = feed.getChildAt(1)!!
        assertEquals("Privacy Policy", row.findViewById<TextView>(R.id.document_title)!!.text.toString())
        row.performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://app.example/privacy", opened.dataString)
    }

    /** The device's media store, which Robolectric lacks: keeps each image the app inserts in a file and reads it back. */
    class MediaFiles : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            // Each insert appends a System.nanoTime id to the given URI and names a cache file
            // after that id.
            val item = ContentUris.withAppendedId(uri, System.nanoTime())
            val file = File(context!!.cacheDir, "media-" + item.lastPathSegment)
            // The shadow resolver hands out streams on that file for the returned URI, so whatever
            // the app writes there can be read back.
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(item) { file.outputStream() }
            shadowOf(context!!.contentResolver).registerInputStreamSupplier(item) { file.inputStream() }
            return item
        }
        /**
         * update reports one row, query returns no cursor and delete reports none; getType calls
         * every item a JPEG.
         */
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 1
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun getType(uri: Uri) = "image/jpeg"
    }

    /**
     * Measures and lays out at a fixed 1080 by 4000 pixels so the RecyclerView binds rows that
     * getChildAt can return.
     */
    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
    }
}
