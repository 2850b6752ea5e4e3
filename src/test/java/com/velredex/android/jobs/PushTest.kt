/*
 * Drives LyfMessagingService with hand-built push payloads and checks the notifications, channels
 * and launch intents it posts. It also covers token handling and the Application's own startup and
 * background behavior. Every push goes through receive, which wraps the payload under "a" inside a
 * "custom" JSON string and hands it to a freshly set up service. receive then returns the one
 * notification that was not already posted. The first test also subscribes to BroadcastObservable
 * to see the payloads and event strings the service broadcasts alongside its notifications.
 */
package com.velredex.android.jobs

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.preference.PreferenceManager
import android.util.Base64
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.velredex.android.Activities.ChatThreadActivity
import com.velredex.android.Activities.ForgotPasswordActivity
import com.velredex.android.Activities.SplashActivity
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.Activities.VideoCallActivity
import com.velredex.android.DataModels.Creator
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.Util.BroadcastObservable
import com.velredex.android.Utility.AESEncryption
import com.velredex.android.Utility.AppOverride
import com.velredex.android.Utility.Push.LyfMessagingService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Observer

/** Push messages through LyfMessagingService, and the Application's own start and background work. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * A getter rather than a stored value, so the manager is fetched from TestSupport.context on
     * each use; the !! makes a missing service fail the test at once.
     */
    private val notifications get() = TestSupport.context.getSystemService(NotificationManager::class.java)!!
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(TestSupport.context)

    /**
     * Snapshots the posted notifications, delivers one message and returns the notification that
     * is new by identity (===), so notifications from earlier pushes in the same test never match.
     * It returns null when the push posts no new notification or more than one, and callers turn
     * that into a failure with !!.
     */
    private fun receive(data: JSONObject): Notification? {
        val before = shadowOf(notifications).allNotifications
        // The payload is nested and serialized into the single "custom" data entry, so the service
        // must parse that string; for example, data {"key":"thread.join"} arrives as custom =
        // {"a":{"key":"thread.join"}}.
        val message = RemoteMessage.Builder("app@fcm").addData("custom", JSONObject().put("a", data).toString()).build()
        // Each message gets a new service instance from setupService, so nothing kept on the
        // instance carries over between pushes.
        Robolectric.setupService(LyfMessagingService::class.java).onMessageReceived(message)
        return shadowOf(notifications).allNotifications.singleOrNull { n -> before.none { it === n } }
    }

    /**
     * Unwraps the content PendingIntent through its shadow to the Intent it would launch, so tests
     * can check the target activity and its extras.
     */
    private fun Notification.opens() = shadowOf(contentIntent).savedIntent

    @Test
    fun eachPushKeyPostsItsNotification() {
        val seen = mutableListOf<Any?>()
        // Records every argument broadcast through BroadcastObservable, so the test can check that
        // payloads arrive as JSONObject and events arrive as strings.
        BroadcastObservable.getInstance().addObserver(Observer { _, arg -> seen.add(arg) })
        // The expected sound URI of the general channel is the app's raw resource, built from the
        // package name and the resource id.
        val sound = "android.resource://${TestSupport.context.packageName}/${R.raw.getintoit}"
        // Sends one general push and checks the shared contract: the title is picked by key, the
        // text comes from the payload's title, and the push uses the general channel with its
        // sound. It must launch SplashActivity carrying DEEP_LINK_TYPE, and an optional extra pair
        // put in the payload must come back as DEEP_LINK_VALUE.
        fun general(key: String, title: String, type: String, extra: Pair<String, String>? = null): Notification {
            val data = JSONObject().put("key", key).put("title", "hello $key").put("user_id", "3")
            extra?.let { data.put(it.first, it.second) }
            val n = receive(data)!!
            assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE))
            assertEquals("hello $key", n.extras.getString(Notification.EXTRA_TEXT))
            assertEquals("LYF_PUSH_GENERAL", n.channelId)
            assertEquals(sound, notifications.getNotificationChannel(n.channelId).sound.toString())
            val opens = n.opens()
            assertEquals(SplashActivity::class.java.name, opens.component!!.className)
            assertEquals(type, opens.getStringExtra("DEEP_LINK_TYPE"))
            extra?.let { assertEquals(it.second, opens.getStringExtra("DEEP_LINK_VALUE")) }
            return n
        }
        general("friend.request", "New Friend Request", "notifications")
        general("friend.approve", "New Friend", "notifications")
        // A follower push routes to "experience" and passes beat_id through as the deep-link
        // value.
        general("follower.new", "New Follower", "experience", "beat_id" to "B1")
        val comment = general("post.comment", "New Comment", "post", "post_id" to "P1")
        general("post.new", "New Post", "post", "post_id" to "P2")
        general("post.support", "New Support", "post", "post_id" to "P3")
        // Rechecked after two later post pushes to show each notification keeps its own intent:
        // the comment's PendingIntent still holds P1, not P2 or P3.
        assertEquals("P1", comment.opens().getStringExtra("DEEP_LINK_VALUE"))
        assertTrue(seen.any { it is JSONObject && it.getString("key") == "post.support" })

        // A known 16-byte key and IV let the test encrypt the body itself. The payload carries
        // both Base64-encoded with NO_WRAP, with the IV under public_key, and the service must
        // decrypt the text back to the plain string.
        val key = ByteArray(16) { it.toByte() }
        val iv = ByteArray(16) { (15 - it).toByte() }
        val text = AESEncryption(key, iv).encrypt("See you at six")
        // thread_type_id picks the route: 1 opens threads, 2 lyflink and 3 lyfsupport, and each
        // thread_id T1 to T3 must come back as THREAD_KEY.
        listOf(1 to "threads", 2 to "lyflink", 3 to "lyfsupport").forEach { (type, route) ->
            val n = receive(JSONObject().put("key", "message.new").put("sender", "Ann").put("thread_id", "T$type").put("thread_type_id", type)
                .put("encoded_key", Base64.encodeToString(key, Base64.NO_WRAP)).put("public_key", Base64.encodeToString(iv, Base64.NO_WRAP)).put("text", text))!!
            assertEquals("See you at six", n.extras.getString(Notification.EXTRA_TEXT))
            assertEquals("LYF_PUSH_CHAT", n.channelId)
            assertEquals(route, n.opens().getStringExtra("DEEP_LINK_TYPE"))
            assertEquals("T$type", n.opens().getStringExtra("THREAD_KEY"))
        }

        // A video push must build its text from handle, offer an Answer action first, and launch
        // MainActivityRework carrying the session id.
        val call = receive(JSONObject().put("key", "video.new").put("session_id", "S1").put("token_id", "K1").put("handle", "Bo").put("avatar_url", ""))!!
        assertEquals("Bo is video calling you", call.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("Answer", call.actions[0].title)
        assertEquals(MainActivityRework::class.java.name, call.opens().component!!.className)
        assertEquals("S1", call.opens().getStringExtra("VIDEO_CALL_SESSION"))

        // thread.join posts the support-accepted title and also broadcasts the event string
        // checked on the next line.
        assertEquals("Lyf Support Accepted", receive(JSONObject().put("key", "thread.join"))!!.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(seen.contains("lyf.support.thread"))
        // message.close and message.block both carry only a title; close routes to the support
        // list and block to the plain threads list.
        val closed = receive(JSONObject().put("key", "message.close").put("title", "Bye"))!!
        assertEquals("Lyf Support Closed", closed.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("lyfsupport", closed.opens().getStringExtra("DEEP_LINK_TYPE"))
        assertEquals("threads", receive(JSONObject().put("key", "message.block").put("title", "Bye"))!!.opens().getStringExtra("DEEP_LINK_TYPE"))
    }

    @Test
    fun aPushReloadsTheOpenChatList() {
        // The friend account is registered first only to obtain its id; the account signed in next
        // is the one the chat list is opened for.
        val friend = Creator().apply { userId = TestSupport.signedInUser("push3@example.com").userId.toInt() }
        TestSupport.signedInUser("push2@example.com")
        val chats = Robolectric.buildActivity(ChatThreadActivity::class.java).setup().get()
        TestSupport.settle { chats.hasLoaded }
        // The list must be loaded and empty before the thread exists, so a later match can only
        // come from a reload.
        assertEquals(0, chats.allThreads.size)
        val userManager = AppOverride.appComponent.userManager()
        val thread = TestSupport.await(userManager.createThread(listOf(friend)))
        TestSupport.await(userManager.sendMessage(thread, "hi", "m1", emptyList()))
        // thread.share carries no thread data, so the list can only show the new thread by
        // reloading when the push arrives.
        receive(JSONObject().put("key", "thread.share"))
        TestSupport.settle { chats.allThreads.map { it.id } == listOf(thread.id) }
    }

    @Test
    fun newTokenIsStoredAndSentToTheBackend() {
        TestSupport.signedInUser("push1@example.com")
        // onNewToken is called directly; the token must land in preferences under
        // notification_token and reach the backend's device record.
        Robolectric.setupService(LyfMessagingService::class.java).onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", prefs.getString("notification_token", ""))
        @Suppress("UNCHECKED_CAST")
        val devices = TestSupport.backend.javaClass.getDeclaredField("devices").apply { isAccessible = true }.get(TestSupport.backend) as Map<String, JsonObject>
        // The record is keyed by the id stored in device_push_id and must gain user_id once the
        // token upload finishes.
        TestSupport.waitFor { devices[prefs.getString("device_push_id", "")]?.has("user_id") == true }
        assertEquals(AppOverride.appComponent.userManager().user.userId.toInt(), devices[prefs.getString("device_push_id", "")]!!.get("user_id").asInt)
    }

    @Test
    fun applicationMakesChannelsAndPushIdAndMarksBackground() {
        // No push is sent in this test, so all three channels must come from Application start;
        // sorting makes creation order irrelevant.
        assertEquals(listOf("LYF_PUSH_CHAT", "LYF_PUSH_GENERAL", "LYF_PUSH_SYSTEM"), notifications.notificationChannels.map { it.id }.sorted())
        assertTrue(prefs.getString("device_push_id", "")!!.isNotEmpty())
        // Set before the activity cycles so that returning from the background takes the biometric
        // path checked at the end.
        prefs.edit().putLong("biometric_decision_date", 1L).apply()
        val controller = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup()
        // Pausing and stopping the only activity counts as going to the background, which must set
        // sent_to_background.
        controller.pause().stop()
        assertTrue(prefs.getBoolean("sent_to_background", false))
        // Returning to the foreground must show both a dialog and a biometric prompt.
        controller.start().resume()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ShadowBiometricPrompt.getCurrentPrompt() != null)
    }
}
