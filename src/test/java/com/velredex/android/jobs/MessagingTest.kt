/*
 * Exercises the messaging screens under Robolectric against the test backend: composing and
 * sending encrypted chats, the thread hub with search, deletion and feedback, Lyf Link and Lyf
 * Support threads, video calls, websocket typing relays, attachments and pushes. Tests set up
 * users, friendships and threads through userManager and TestSupport, then build activities, lay
 * out their lists so rows exist, click views and poll with waitFor for asynchronous results.
 * Several tests switch users partway through with signIn, so call order matters: each awaited
 * userManager call acts as whoever signed in last. Private backend maps such as threads, calls,
 * reports and files are read by reflection to check what the server stored.
 */
package com.velredex.android.jobs

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.suke.widget.SwitchButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.velredex.android.Activities.ChatDetailActivity
import com.velredex.android.Activities.ChatThreadActivity
import com.velredex.android.Activities.ComposeChatActivity
import com.velredex.android.Activities.LyfLinkDetailActivity
import com.velredex.android.Activities.LyfSupportDetailActivity
import com.velredex.android.Fragments.BottomSheet.ExtendTimeOptionsBottomSheet
import com.velredex.android.Activities.VideoCallActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.User
import com.velredex.android.Fragments.BottomSheet.ThreadOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.LyfLinkOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.LyfSupportOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.TestSupport
import com.velredex.android.TestSupport.await
import com.velredex.android.TestSupport.waitFor
import com.velredex.android.Utility.AppOverride
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessagingTest {
    private val userManager get() = AppOverride.appComponent.userManager()

    /**
     * Starts a backend session with the shared test password, signs in to Firebase with the
     * returned token, and idles the looper so listeners of that sign-in run; the !! fails the test
     * if no token came back. The result is whatever userManager.user now holds.
     */
    private fun signIn(email: String): User {
        val login = await(userManager.startSessionForUser(email, "Secret123!").firstOrError())
        FirebaseAuth.getInstance().signInWithCustomToken(login.token!!)
        ShadowLooper.idleMainLooper()
        return userManager.user
    }

    /** [me] and [friend] as friends at the backend, [me] signed in; returns the friend. */
    private fun friends(me: String, friend: String): User {
        // Both accounts are created first; the second signedInUser call leaves the first user
        // signed in to send the request.
        val other = TestSupport.signedInUser(friend)
        val mine = TestSupport.signedInUser(me)
        await(userManager.requestFriend(other.userId))
        // The acceptance has to come from the friend's own session, so the test switches to it and
        // then back, leaving the first user signed in for the caller.
        signIn(friend)
        await(userManager.addFriend(mine.userId))
        signIn(me)
        return other
    }

    /**
     * Robolectric does not lay out views by itself, so a RecyclerView has no child rows to click
     * until it is measured and laid out; an exact 1080 by 4000 gives room for the rows the tests
     * use.
     */
    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 4000)
    }

    /** Picks [friend] in ComposeChatActivity and returns the conversation screen's intent. */
    private fun startChat(): Intent {
        val screen = Robolectric.buildActivity(ComposeChatActivity::class.java).setup().get()
        val compose = screen.findViewById<View>(R.id.compose)!!
        val list = screen.findViewById<RecyclerView>(R.id.chat_feed)!!
        // Waits for the single friend to be listed; compose stays disabled until a recipient is
        // picked.
        waitFor { list.adapter?.itemCount == 1 }
        assertFalse(compose.isEnabled)
        layOut(list)
        // Tapping the row adds one recipient chip and enables compose.
        list.getChildAt(0)!!.performClick()
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.recipient_chips)!!.adapter!!.itemCount)
        assertTrue(compose.isEnabled)
        compose.performClick()
        // The thread is created asynchronously, so the test waits until the next screen is queued
        // before popping its intent.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        return shadowOf(screen).nextStartedActivity
    }

    @Test
    fun composePicksAFriendAndCreatesTheThread() {
        val bob = friends("ann.compose@example.com", "bob.compose@example.com")
        val next = startChat()
        assertEquals(ChatDetailActivity::class.java.name, next.component!!.className)
        // The thread travels in the intent as a Serializable under THREAD_KEY, already holding the
        // friend as its only member and a non-empty encoded key.
        val thread = next.getSerializableExtra("THREAD_KEY") as ChatThread
        assertEquals(listOf(bob.userId), thread.users.map { it.userId })
        assertTrue(thread.encodedKey!!.isNotEmpty())
    }

    @Test
    fun chatSendsAnEncryptedMessageAndShowsItDecrypted() {
        friends("ann.chat@example.com", "bob.chat@example.com")
        val chat = Robolectric.buildActivity(ChatDetailActivity::class.java, startChat()).setup().get()
        val send = chat.findViewById<View>(R.id.send)!!
        // Send is enabled only once the entry holds text.
        assertFalse(send.isEnabled)
        chat.findViewById<EditText>(R.id.message_entry)!!.setText("Hello Bob")
        assertTrue(send.isEnabled)
        send.performClick()
        chat.findViewById<EditText>(R.id.message_entry)!!.setText("Again")
        send.performClick()
        val feed = chat.findViewById<RecyclerView>(R.id.chat_feed)!!
        waitFor { feed.adapter?.itemCount == 2 }
        // Sorted so the check does not depend on the order the list displays the two messages in.
        assertEquals(listOf("Again", "Hello Bob"), chat.plainMessages.sorted())

        val thread = await(userManager.getThreads(1)).single()
        val stored = await(userManager.getMessages(thread.threadId, 1)).single()
        // The stored message text differs from the plain text, so what reaches the backend is not
        // the typed message itself.
        assertNotEquals("Hello Bob", stored.text)
        val reopened = Robolectric.buildActivity(ChatDetailActivity::class.java,
            Intent(TestSupport.context, ChatDetailActivity::class.java).putExtra("THREAD_KEY", thread)).setup().get()
        val list = reopened.findViewById<RecyclerView>(R.id.chat_feed)!!
        waitFor { list.adapter?.itemCount == 1 }
        layOut(list)
        // A fresh screen opened from the stored thread shows the message as plain text again in
        // the me_message view.
        assertEquals("Hello Bob", list.getChildAt(0)!!.findViewById<TextView>(R.id.me_message)!!.text.toString())
    }

    @Test
    fun hubListsSearchesAndOpensTheThreadsAndActivatesChat() {
        friends("ann.hub@example.com", "bob.hub@example.com")
        val thread = startChat().getSerializableExtra("THREAD_KEY") as ChatThread
        await(userManager.sendMessage(thread, "Hi", java.util.UUID.randomUUID().toString(), emptyList()))
        // The user property is changed and the remote user reloaded before the hub opens; the hub
        // then shows its activation view.
        await(userManager.setUserProperty(1, 0).firstOrError())
        await(userManager.remoteUser)
        val hub = Robolectric.buildActivity(ChatThreadActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.activation)!!.visibility)
        val feed = hub.findViewById<RecyclerView>(R.id.chat_feed)!!
        waitFor { feed.adapter?.itemCount == 1 }
        val search = hub.findViewById<EditText>(R.id.search_box)!!
        search.setText("Nobody")
        waitFor { feed.adapter?.itemCount == 0 }
        // A leading space and different case still match the friend's name, so the query is
        // trimmed and compared without regard to case.
        search.setText(" BOB.h")
        waitFor { feed.adapter?.itemCount == 1 }
        layOut(feed)
        feed.getChildAt(0)!!.performClick()
        val opened = shadowOf(hub).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, opened.component!!.className)
        hub.findViewById<View>(R.id.activate_button)!!.performClick()
        // Activating from the hub is checked at the backend by polling until chatEnabledFlag reads
        // 1.
        waitFor { await(userManager.remoteUser).chatEnabledFlag == 1 }
    }

    @Test
    fun longPressDeletesAfterConfirmationAndAsksWhy() {
        friends("ann.manage@example.com", "bob.manage@example.com")
        val thread = startChat().getSerializableExtra("THREAD_KEY") as ChatThread
        await(userManager.sendMessage(thread, "Hi", java.util.UUID.randomUUID().toString(), emptyList()))
        val screen = Robolectric.buildActivity(ChatThreadActivity::class.java).setup()
        val hub = screen.get()
        val feed = hub.findViewById<RecyclerView>(R.id.chat_feed)!!
        waitFor { feed.adapter?.itemCount == 1 }
        layOut(feed)
        // Long-presses the first row, taps end conversation on the options sheet, checks the
        // confirm text and answers with the given dialog button, then idles so the choice takes
        // effect.
        fun endFromSheet(button: Int) {
            feed.getChildAt(0)!!.performLongClick()
            val sheet = hub.supportFragmentManager.fragments.last { it is ThreadOptionsBottomSheet } as ThreadOptionsBottomSheet
            sheet.requireView().findViewById<View>(R.id.end_conversation)!!.performClick()
            val confirm = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals("Are you sure you want to delete this conversation? This cannot be undone.",
                confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
            confirm.getButton(button).performClick()
            ShadowLooper.idleMainLooper()
        }
        // The negative button keeps the thread, as the count of one shows.
        endFromSheet(android.app.AlertDialog.BUTTON_NEGATIVE)
        assertEquals(1, await(userManager.getThreads(1)).size)
        feed.getChildAt(0)!!.performLongClick()
        screen.recreate() // the open sheet comes back on the new screen
        val restored = screen.get().supportFragmentManager.fragments.last { it is ThreadOptionsBottomSheet } as ThreadOptionsBottomSheet
        restored.requireView().findViewById<View>(R.id.end_conversation)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming deletes the thread and then opens a feedback dialog, which the test waits for
        // before checking the thread is gone.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.feedback2) != null }
        assertTrue(await(userManager.getThreads(1)).isEmpty())
        // The recreated screen's list also empties once the deletion lands.
        waitFor { screen.get().findViewById<RecyclerView>(R.id.chat_feed)!!.adapter?.itemCount == 0 }
        val feedback = ShadowDialog.getLatestDialog()
        feedback.findViewById<View>(R.id.feedback2)!!.performClick()
        // The second feedback option leaves the dialog open; the first closes it.
        assertTrue(feedback.isShowing)
        feedback.findViewById<View>(R.id.feedback1)!!.performClick()
        assertFalse(feedback.isShowing)
        // Reads the thread's backend record by reflection and waits for its private closed field
        // to turn true.
        val ended = (stub.Backend::class.java.getDeclaredField("threads").apply { isAccessible = true }.get(TestSupport.backend) as Map<*, *>)[thread.threadId]!!
        waitFor { ended.javaClass.getDeclaredField("closed").apply { isAccessible = true }.getBoolean(ended) }
        screen.pause().stop().destroy() // ann leaves the screen (as logging out closes it), so its late token refresh cannot land in bob's session
        signIn("bob.manage@example.com")
        // From the other member's session the thread is still listed once, now with expired_flag
        // set to 1.
        waitFor { await(userManager.getThreads(1)).singleOrNull()?.expired_flag == 1 }
    }

    @Test
    fun lyfLinkTurnedOnPicksTopicsAndOpensTheLinkOncePerDay() {
        TestSupport.signedInUser("ann.link@example.com")
        // Makes the next categories request fail, so turning the switch on shows the error toast.
        TestSupport.backend.failNext("/categories")
        val hub = Robolectric.buildActivity(ChatThreadActivity::class.java, Intent().putExtra("LYF_LINK", true)).setup().get()
        hub.findViewById<SwitchButton>(R.id.activation_switch)!!.isChecked = true
        waitFor { ShadowToast.getTextOfLatestToast() == "An error occurred. Please try again later." }
        assertFalse(hub.loading) // a failed topic fetch ends the loading, and the topics can be asked for again
        hub.findViewById<View>(R.id.new_lyf_link)!!.performClick()
        val grid = hub.findViewById<ViewGroup>(R.id.topic_grid)!!
        // Asking again fetches the topics, and the grid fills.
        waitFor { grid.childCount > 0 }
        // Turning the switch on has already set lyfLinkEnabledFlag to 1 at the backend.
        assertEquals(1, await(userManager.remoteUser).lyfLinkEnabledFlag)
        val next = hub.findViewById<View>(R.id.next)!!
        grid.getChildAt(0)!!.performClick()
        // Picking one topic is enough to enable next.
        assertTrue(next.isEnabled)
        next.performClick()
        waitFor { shadowOf(hub).peekNextStartedActivity() != null }
        val link = shadowOf(hub).nextStartedActivity
        assertEquals(LyfLinkDetailActivity::class.java.name, link.component!!.className)
        // The thread opened for a Lyf Link carries typeId 2.
        assertEquals(2, (link.getSerializableExtra("THREAD_KEY") as ChatThread).typeId)

        val again = Robolectric.buildActivity(ChatThreadActivity::class.java, Intent().putExtra("LYF_LINK", true)).setup().get()
        waitFor { again.lyfLinkThreads.size == 1 }
        // The waiting link is named from its topic's category; a category named Sleep, for
        // example, would show as Lyf Link (Sleep) in both the Lyf Link feed and the messages feed.
        val waiting = "Lyf Link (${(link.getSerializableExtra("THREAD_KEY") as ChatThread).category.name})"
        assertEquals(waiting, TestSupport.row(again.findViewById(R.id.lyf_link_feed)!!, 0).findViewById<TextView>(R.id.display_name)!!.text.toString())
        val messages = Robolectric.buildActivity(ChatThreadActivity::class.java).setup().get()
        waitFor { messages.allThreads.size == 1 }
        assertEquals(waiting, TestSupport.row(messages.findViewById(R.id.chat_feed)!!, 0).findViewById<TextView>(R.id.display_name)!!.text.toString())
        again.findViewById<View>(R.id.new_lyf_link)!!.performClick()
        // Asking for another link while one is open is refused with a toast.
        assertEquals("You must wait until your current Lyf Link expires!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun lyfSupportQueuesAUserWithSessionsAndOffersPurchaseWithout() {
        // A first user buys a session and opens a support thread, so the user who follows is
        // second in the queue.
        TestSupport.signedInUser("first.support@example.com")
        await(userManager.createPurchase("t1", "lyf.video"))
        await(userManager.createLyfSupportThread())
        TestSupport.signedInUser("ann.support@example.com")
        fun hub() = Robolectric.buildActivity(ChatThreadActivity::class.java, Intent().putExtra("LYF_SUPPORT", true)).setup().get()
        hub().findViewById<View>(R.id.new_lyf_support)!!.performClick()
        // Without a purchase, the tap offers bundles to buy.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.bundle1) != null)

        await(userManager.createPurchase("t2", "lyf.video"))
        val screen = hub()
        screen.findViewById<View>(R.id.new_lyf_support)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.queue_position) != null }
        val queue = ShadowDialog.getLatestDialog()
        // The position is shown as an ordinal: one thread ahead gives 2nd.
        assertEquals("You are 2nd in Queue", queue.findViewById<TextView>(R.id.queue_position)!!.text.toString())
        screen.findViewById<View>(R.id.new_lyf_support)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.time_string) != null }
        // Tapping again while queued reports the open session instead of queueing a second time.
        assertEquals("You already have an open Lyf Support session", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.time_string)!!.text.toString())

        queue.findViewById<View>(R.id.cancel)!!.performClick()
        // Cancelling from the queue dialog removes the thread at the backend.
        waitFor { await(userManager.getThreads(1)).isEmpty() }
    }

    @Test
    fun videoCallIsPlacedFromTheChatAndAnsweredOrDeclined() {
        friends("ann.call@example.com", "bob.call@example.com")
        // Camera and microphone are granted up front, so the call starts without a permission
        // request.
        shadowOf(TestSupport.context).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val chat = Robolectric.buildActivity(ChatDetailActivity::class.java, startChat()).setup().get()
        chat.findViewById<View>(R.id.video_call)!!.performClick()
        waitFor { shadowOf(chat).peekNextStartedActivity() != null }
        // The intent the chat started is fed into VideoCallActivity, as launching it would do.
        val caller = Robolectric.buildActivity(VideoCallActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        val callerStatus = caller.findViewById<TextView>(R.id.connection_status)!!
        waitFor { caller.findViewById<View>(R.id.controls)!!.visibility == View.VISIBLE }

        @Suppress("UNCHECKED_CAST")
        val calls = stub.Backend::class.java.getDeclaredField("calls").apply { isAccessible = true }.get(TestSupport.backend) as Map<String, com.google.gson.JsonObject>
        val session = calls.values.single().get("session_id").asString
        // Builds the callee's screen from extras naming the session, a token and the caller's
        // handle, the handle being what the incoming text shows.
        fun incoming() = Robolectric.buildActivity(VideoCallActivity::class.java, Intent().putExtra("VIDEO_CALL_KEY", "call")
            .putExtra("VIDEO_CALL_SESSION", session).putExtra("VIDEO_CALL_TOKEN", "callee").putExtra("VIDEO_CALL_HANDLE", "ann.call")).setup().get()
        val declined = incoming()
        declined.findViewById<View>(R.id.decline)!!.performClick()
        // Declining finishes the screen at once.
        assertTrue(declined.isFinishing)

        val callee = incoming()
        waitFor { callee.findViewById<TextView>(R.id.connection_status)!!.text.toString() == "Incoming Call from ann.call" }
        callee.findViewById<View>(R.id.answer)!!.performClick()
        waitFor { callee.findViewById<View>(R.id.controls)!!.visibility == View.VISIBLE }
        // Once answered, the caller's screen gains one subscriber view.
        waitFor { caller.findViewById<ViewGroup>(R.id.subscriber_container)!!.childCount == 1 }
        callee.findViewById<View>(R.id.end)!!.performClick()
        waitFor { callee.isFinishing }
        // With the call connected, the caller's status text has been hidden.
        assertEquals(View.GONE, callerStatus.visibility)
    }

    @Test
    fun lyfSupportChatSendsExtendsFromTheBalanceAndReopensLockedOnceEnded() {
        val listener = TestSupport.signedInUser("listener.detail@example.com")
        TestSupport.signedInUser("ann.detail@example.com")
        await(userManager.createPurchase("t1", "lyf.video"))
        await(userManager.createPurchase("t2", "lyf.video"))
        val created = await(userManager.createLyfSupportThread())
        // The listener joins the thread, and from then on the thread has an expiration date; the
        // !! fails the test if it is missing.
        TestSupport.backend.answerSupport(created.threadId, listener.userId)
        val thread = await(userManager.getThreads(1)).single()
        val ends = thread.expirationDate!!
        await(userManager.remoteUser)
        val detail = Robolectric.buildActivity(LyfSupportDetailActivity::class.java,
            Intent().putExtra("THREAD_KEY", thread).putExtra("LYF_SUPPORT", true)).setup()
        val screen = detail.get()
        screen.findViewById<EditText>(R.id.message_entry)!!.setText("I need to talk")
        screen.findViewById<View>(R.id.send)!!.performClick()
        // Polls the backend until the sent message is stored.
        waitFor { await(userManager.getMessages(thread.threadId, 1)).size == 1 }

        screen.findViewById<View>(R.id.extend_time)!!.performClick()
        detail.recreate() // the open sheet comes back on the new screen
        val sheet = detail.get().supportFragmentManager.fragments.last { it is ExtendTimeOptionsBottomSheet }
        sheet.requireView().findViewById<View>(R.id.use_coin_balance)!!.performClick()
        waitFor { await(userManager.remoteUser).sessionCount == 0 }
        // Extending from the coin balance brings sessionCount to 0 and moves the end more than 29
        // minutes later: 29 × 60,000 = 1,740,000 ms past the old expiration.
        assertTrue(await(userManager.getThreads(1)).single().expirationDate!! > ends + 29 * 60_000)

        detail.get().findViewById<View>(R.id.more_options)!!.performClick()
        detail.get().supportFragmentManager.fragments.last { it is LyfSupportOptionsBottomSheet }.requireView().findViewById<View>(R.id.end_conversation)!!.performClick()
        // Ending from the options sheet sets expired_flag to 1 at the backend.
        waitFor { await(userManager.getThreads(1)).single().expired_flag == 1 }
        val ended = await(userManager.getThreads(1)).single()
        // Opened without the LYF_SUPPORT extra, the ended thread fills the entry with a fixed
        // notice and hides send.
        val expired = Robolectric.buildActivity(LyfSupportDetailActivity::class.java, Intent().putExtra("THREAD_KEY", ended)).setup().get()
        assertEquals("You cannot send a message.", expired.findViewById<EditText>(R.id.message_entry)!!.text.toString())
        assertEquals(View.GONE, expired.findViewById<View>(R.id.send)!!.visibility)
    }

    @Test
    fun lyfLinkLongPressOffersFaqsReportProfileAndEndingWithFeedback() {
        TestSupport.signedInUser("pat.options@example.com")
        // Both users choose the same last category, so the second creation returns a thread with
        // one other member.
        val topic = listOf(await(userManager.categories).last())
        await(userManager.createLyfLinkThread(topic))
        TestSupport.signedInUser("ann.options@example.com")
        val link = await(userManager.createLyfLinkThread(topic))
        assertEquals(1, link.users.size)
        await(userManager.sendMessage(link, "Hi", java.util.UUID.randomUUID().toString(), emptyList()))
        val hub = Robolectric.buildActivity(ChatThreadActivity::class.java, Intent().putExtra("LYF_LINK", true)).setup().get()
        val feed = hub.findViewById<RecyclerView>(R.id.lyf_link_feed)!!
        waitFor { feed.adapter?.itemCount == 1 }
        layOut(feed)
        feed.getChildAt(0)!!.performLongClick()
        val sheet = hub.supportFragmentManager.fragments.last { it is LyfLinkOptionsBottomSheet }
        // Before any identity is revealed, the sheet hides view profile.
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.view_profile)!!.visibility)
        sheet.requireView().findViewById<View>(R.id.faqs)!!.performClick()
        // FAQs opens an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(hub).nextStartedActivity.action)
        sheet.requireView().findViewById<View>(R.id.report_convo)!!.performClick()
        val report = ShadowDialog.getLatestDialog()
        report.findViewById<EditText>(R.id.report_content)!!.setText("Rude")
        report.findViewById<View>(R.id.submit)!!.performClick()
        @Suppress("UNCHECKED_CAST")
        val reports = stub.Backend::class.java.getDeclaredField("reports").apply { isAccessible = true }.get(TestSupport.backend) as List<com.google.gson.JsonObject>
        // The report is stored with the thread's id and type thread; the test polls the backend's
        // private reports list for it.
        waitFor { reports.any { it.get("id").asString == link.threadId && it.get("type").asString == "thread" } }

        TestSupport.signIn("pat.options@example.com")
        // The other member reveals their identity from their own session, and their id is kept to
        // compare with the profile that opens.
        await(userManager.revealIdentity(link).firstOrError())
        val pat = userManager.user.userId
        TestSupport.signIn("ann.options@example.com")
        val shared = Robolectric.buildActivity(ChatThreadActivity::class.java, Intent().putExtra("LYF_LINK", true)).setup().get()
        val sharedFeed = shared.findViewById<RecyclerView>(R.id.lyf_link_feed)!!
        waitFor { sharedFeed.adapter?.itemCount == 1 }
        layOut(sharedFeed)
        sharedFeed.getChildAt(0)!!.performLongClick()
        shared.supportFragmentManager.fragments.last { it is LyfLinkOptionsBottomSheet }.requireView().findViewById<View>(R.id.view_profile)!!.performClick()
        // After the reveal, view profile opens with USER_ID set to the revealed member's id.
        assertEquals(pat, shadowOf(shared).nextStartedActivity.getIntExtra("USER_ID", 0))
        // The end action is taken from the sheet opened on the first hub.
        sheet.requireView().findViewById<View>(R.id.end_conversation)!!.performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.feedback1)!!.performClick()
        // The feedback choice closes out, and the thread shows expired_flag 1 at the backend.
        waitFor { await(userManager.getThreads(1)).singleOrNull()?.expired_flag == 1 }
    }

    @Test
    fun theWebsocketRelaysTheOtherMembersTypingAndMessages() {
        val bob = friends("ann.ws@example.com", "bob.ws@example.com")
        val intent = startChat()
        val thread = intent.getSerializableExtra("THREAD_KEY") as ChatThread
        val chat = Robolectric.buildActivity(ChatDetailActivity::class.java, intent).setup().get()
        val other = okhttp3.OkHttpClient().newWebSocket(okhttp3.Request.Builder().url(TestSupport.backend.url().replaceFirst("http", "ws") + "/production").build(),
            object : okhttp3.WebSocketListener() {})
        val user = """{"user_id":${bob.userId},"display_name":"bob.ws"}"""
        // Subscribes as the friend, with a user object holding the friend's id and display name.
        other.send("""{"action":"subscribe","thread_id":"${thread.threadId}","user":$user}""")
        val title = chat.findViewById<TextView>(R.id.title)!!
        // The typing event is sent again on each poll, 50 ms apart, until the chat title shows it.
        waitFor {
            other.send("""{"action":"typing","thread_id":"${thread.threadId}","user":$user,"typing":true}""")
            Thread.sleep(50)
            title.text.toString() == "@bob.ws is typing"
        }
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.typing_indicator)!!.visibility)

        signIn("bob.ws@example.com")
        await(userManager.sendMessage(thread, "Hi Ann", java.util.UUID.randomUUID().toString(), emptyList()))
        signIn("ann.ws@example.com")
        // The sendmessage event carries no text; the chat fetches the stored message and shows it
        // as plain text.
        other.send("""{"action":"sendmessage","thread_id":"${thread.threadId}","user":$user}""")
        waitFor { chat.plainMessages == listOf("Hi Ann") }
        // Closes with status 1000, the WebSocket normal closure code.
        other.close(1000, null)
    }

    @Test
    fun typingInAnOpenChatShowsOnTheOtherMembersOpenChatUntilAPause() {
        friends("ann.typing@example.com", "bob.typing@example.com")
        val annChat = Robolectric.buildActivity(ChatDetailActivity::class.java, startChat()).setup().get()
        // Signs in as the friend, whose chat is opened on the same thread alongside the first
        // user's.
        TestSupport.signIn("bob.typing@example.com")
        val bobChat = Robolectric.buildActivity(ChatDetailActivity::class.java,
            Intent().putExtra("THREAD_KEY", await(userManager.getThreads(1)).single())).setup().get()
        // Typing is only checked once the friend's chat sees another member as active.
        waitFor { bobChat.activeUsers.isNotEmpty() }
        annChat.findViewById<EditText>(R.id.message_entry)!!.setText("Hi Bob")
        val title = bobChat.findViewById<TextView>(R.id.title)!!
        waitFor { title.text.toString() == "@ann.typing is typing" }
        // settle waits past the pause after typing stops, when the title loses its typing suffix
        // and the indicator is hidden.
        TestSupport.settle { title.text.toString() == "@ann.typing" }
        assertEquals(View.GONE, bobChat.findViewById<View>(R.id.typing_indicator)!!.visibility)
    }

    @Test
    fun chatAttachmentUploadsThroughS3AndRidesWithTheMessage() {
        friends("ann.photo@example.com", "bob.photo@example.com")
        val chat = Robolectric.buildActivity(ChatDetailActivity::class.java, startChat()).setup().get()
        // Storage permissions are granted, so the gallery tap starts the picker instead of asking.
        shadowOf(chat.application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        chat.findViewById<View>(R.id.open_gallery)!!.performClick()
        waitFor { shadowOf(chat).peekNextStartedActivityForResult() != null }
        val photo = java.io.File(chat.cacheDir, "picked.jpg")
        // A 40 by 40 JPEG at quality 90 written to the cache serves as the picked image.
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) }
        // The picker's result hands back the file's Uri, and the attachment area shows.
        shadowOf(chat).receiveResult(shadowOf(chat).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.attachments)!!.visibility)
        chat.findViewById<View>(R.id.send)!!.performClick()
        val thread = await(userManager.getThreads(1)).single()
        waitFor { await(userManager.getMessages(thread.threadId, 1)).isNotEmpty() }
        val url = await(userManager.getMessages(thread.threadId, 1)).single().attachments.single().url!!
        @Suppress("UNCHECKED_CAST")
        val files = stub.Backend::class.java.getDeclaredField("files").apply { isAccessible = true }.get(TestSupport.backend) as Map<String, Array<Any>>
        // The attachment url is the s3_uri string followed by the backend's file key; stripping
        // the prefix finds the stored upload, whose bytes at index 0 must not be empty.
        assertTrue((files[url.removePrefix(chat.getString(R.string.s3_uri))]!![0] as ByteArray).isNotEmpty())
    }

    @Test
    fun aGroupCallFirstListsTheMembers() {
        val others = listOf("bob.group@example.com", "cy.group@example.com").map { TestSupport.signedInUser(it) }
        TestSupport.signedInUser("ann.group@example.com")
        // A thread with two other members, made from Creator entries holding their ids.
        val group = await(userManager.createThread(others.map { u -> com.velredex.android.DataModels.Creator().apply { userId = u.userId.toInt() } }))
        shadowOf(TestSupport.context).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val chat = Robolectric.buildActivity(ChatDetailActivity::class.java, Intent().putExtra("THREAD_KEY", group)).setup().get()
        chat.findViewById<View>(R.id.video_call)!!.performClick()
        waitFor { shadowOf(chat).peekNextStartedActivity() != null }
        // A call from a group chat opens the member list, not a call screen; the list holds the
        // two other members.
        val members = Robolectric.buildActivity(com.velredex.android.Activities.MultiUserChatDetailList::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        assertEquals(2, members.findViewById<RecyclerView>(R.id.friend_list)!!.adapter!!.itemCount)
    }

    @Test
    fun aPushedJoinOpensTheLyfSupportConversation() {
        val listener = TestSupport.signedInUser("listener.join@example.com")
        TestSupport.signedInUser("ann.join@example.com")
        await(userManager.createPurchase("t1", "lyf.video"))
        val hub = Robolectric.buildActivity(ChatThreadActivity::class.java, Intent().putExtra("LYF_SUPPORT", true)).setup().get()
        hub.findViewById<View>(R.id.new_lyf_support)!!.performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.notify_when_ready) != null }
        // Notify when ready leaves the user waiting in the queue for a listener.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.notify_when_ready)!!.performClick()
        TestSupport.quiet()
        val created = await(userManager.getThreads(1)).single()
        TestSupport.backend.answerSupport(created.threadId, listener.userId)
        // The push puts key thread.join under a, inside the JSON of the custom data field.
        val push = org.json.JSONObject().put("a", org.json.JSONObject().put("key", "thread.join")).toString()
        Robolectric.setupService(com.velredex.android.Utility.Push.LyfMessagingService::class.java)
            .onMessageReceived(com.google.firebase.messaging.RemoteMessage.Builder("app@fcm").addData("custom", push).build())
        waitFor { shadowOf(hub).peekNextStartedActivity() != null }
        val opened = shadowOf(hub).nextStartedActivity
        assertEquals(LyfSupportDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(created.threadId, (opened.getSerializableExtra("THREAD_KEY") as ChatThread).threadId)
        val screen = Robolectric.buildActivity(LyfSupportDetailActivity::class.java, opened).setup().get()
        // After the pushed join, the countdown on the opened conversation is not paused.
        assertFalse(screen.findViewById<TextView>(R.id.countdown)!!.text.contains("paused"))
        screen.findViewById<View>(R.id.more_options)!!.performClick()
        screen.supportFragmentManager.fragments.last { it is LyfSupportOptionsBottomSheet }.requireView().findViewById<View>(R.id.end_conversation)!!.performClick()
        waitFor { await(userManager.getThreads(1)).single().expired_flag == 1 }
    }
}
