package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.di.UserComponent
import com.karumi.dexter.Dexter

import io.reactivex.functions.Consumer

import java.util.UUID

/**
 * A one-to-one or group conversation. Opened with THREAD_KEY (a ChatThread) and, for a thread
 * just created, NEW_THREAD, which skips the first fetch. Messages are end-to-end encrypted with
 * the thread's two keys; messages and plainMessages are kept index-aligned (index 0 is the newest
 * and is drawn at the bottom). New messages announced on the socket are fetched by loadMessages
 * and applied by MessagesLoadConsumer.
 */
class ChatDetailActivity : BaseChatActivity() {

    /**
     * When the receive sound last played (ms); MessagesLoadConsumer plays it at most once a
     * second.
     */
    var timeSinceLastUpdated: Long = 0
    var newThread: Boolean = false

    lateinit var back: ImageView
    lateinit var avatar: LyfAvatar
    lateinit var videoCall: TextView
    lateinit var attachGallery: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thread = intent.extras?.get("THREAD_KEY") as ChatThread?
        if (thread == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_chat_detail)
        messageId = UUID.randomUUID().toString()
        newThread = intent.hasExtra("NEW_THREAD")

        bindViews()
        connectWebSocket()

        if (newThread) {
            emptyState.visibility = View.VISIBLE
            setLoader(false)
        } else {
            loadFirstPage()
        }
    }

    fun bindViews() {
        chatRecyclerView = findViewById(R.id.chat_feed)
        messageBox = findViewById(R.id.message_entry)
        sendButton = findViewById(R.id.send)
        emptyState = findViewById(R.id.empty_state)
        back = findViewById(R.id.back)
        avatar = findViewById(R.id.avatar)
        videoCall = findViewById(R.id.video_call)
        attachGallery = findViewById(R.id.open_gallery)
        attachmentRecyclerView = findViewById(R.id.attachments)
        progressBar = findViewById(R.id.progress_bar)
        title = findViewById(R.id.title)
        typingIndicator = findViewById(R.id.typing_indicator)
        activeNow = findViewById(R.id.active_now)

        Glide.with(this).load(R.raw.blue_typing_gif).into(typingIndicator)

        title.text = participantTitle()
        if (thread!!.users.isNotEmpty()) {
            avatar.loadImage(thread!!.users[0].avatarUrl)
        }

        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

        // One other person is called straight away; in a group the caller first picks whom to
        // call from the member list.
        videoCall.setOnClickListener {
            if (thread!!.users.size <= 1) {
                Dexter.withContext(this)
                    .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .withListener(CallPermissionListener(this))
                    .check()
            } else {
                Dexter.withContext(this)
                    .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    .withListener(ForwardPermissionListener(this))
                    .check()
            }
        }

        attachGallery.setOnClickListener {
            if (attachmentUris.size < 8) {
                Dexter.withContext(this)
                    .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .withListener(GalleryPermissionListener(this))
                    .check()
            }
        }

        bindMessageList(false)
    }

    /**
     * "@ann, @bo": the same title BaseChatActivity puts back when someone stops typing.
     */
    private fun participantTitle(): CharSequence {
        val builder = SpannableStringBuilder()
        for ((i, user) in thread!!.users.withIndex()) {
            if (i > 0) {
                builder.append(", ")
            }
            builder.append("@").append(user.displayName)
        }
        return builder
    }

    /**
     * Called when the socket announces a message from someone else: fetches what is new.
     */
    override fun loadMessages() {
        emptyState.visibility = View.GONE
        setLoader(true)
        compositeDisposable?.add(
            userManager!!.getMessagesSince(thread!!.threadId)
                .subscribe(MessagesLoadConsumer(this), Consumer<Throwable> {
                    setLoader(false)
                    it.printStackTrace()
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 32697 is the gallery request GalleryPermissionListener makes.
        if (requestCode == 32697 && resultCode == Activity.RESULT_OK && data?.data != null) {
            addGalleryAttachment(data.data!!)
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    companion object {
        /**
         * Runs the block on a background thread; the post editors fetch link previews with it.
         */
        fun doAsync(block: () -> Unit) {
            AsyncTask.execute { block() }
        }
    }
}
