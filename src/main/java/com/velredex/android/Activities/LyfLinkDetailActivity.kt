/*
 * Runs a Lyf Link chat on top of BaseChatActivity and shares its thread, message box, attachment
 * list and loader. onCreate reads the thread, binds views, connects the socket and loads the
 * newest page. After that it may lock sending and show the new-link dialog. bindViews must run
 * before anything that can call setLoader, because the setLoader override reads moreOptions.
 * Camera and gallery results both end up in attachmentUris, the same list that both attach buttons
 * cap at 8.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.Fragments.BottomSheet.LyfLinkOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.di.UserComponent
import com.karumi.dexter.Dexter

import java.util.Date
import java.util.UUID

/**
 * A Lyf Link conversation: an anonymous chat with a matched Lyfer on a topic. Opened with
 * THREAD_KEY (a ChatThread); DATING_POPUP, set when the link was just made, shows the Lyf Link
 * dialog first. An ended (expired) link can be read but not written to. Photos come from the
 * camera (OpenCameraPermissionListener, request 1000) or the gallery
 * (OpenGalleryPermissionListener, request 32697).
 */
class LyfLinkDetailActivity : BaseChatActivity() {

    /**
     * Assigned in bindViews; setLoader reads moreOptions, so it must not run before bindViews.
     */
    lateinit var back: ImageView
    lateinit var moreOptions: ImageView
    lateinit var attachCameraIcon: ImageView
    lateinit var attachGalleryIcon: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thread = intent.extras?.get("THREAD_KEY") as ChatThread?
        if (thread == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_lyf_link_detail)
        // Each new instance gets its own random id.
        messageId = UUID.randomUUID().toString()

        bindViews()
        connectWebSocket()
        loadMessages()

        // Only a value of exactly 1 locks sending; null or any other value leaves the input open.
        if (thread!!.expired_flag != null && thread!!.expired_flag == 1) {
            lockSending()
        }

        // hasExtra checks only that the key is present, so a DATING_POPUP of false still shows the
        // dialog.
        if (intent.hasExtra("DATING_POPUP")) {
            showDatingLyfLinkDialog(thread!!)
        }
    }

    fun bindViews() {
        chatRecyclerView = findViewById(R.id.chat_feed)
        messageBox = findViewById(R.id.message_entry)
        sendButton = findViewById(R.id.send)
        emptyState = findViewById(R.id.empty_state)
        back = findViewById(R.id.back)
        moreOptions = findViewById(R.id.more_options)
        attachCameraIcon = findViewById(R.id.open_camera)
        attachGalleryIcon = findViewById(R.id.open_gallery)
        attachmentRecyclerView = findViewById(R.id.attachments)
        progressBar = findViewById(R.id.progress_bar)
        title = findViewById(R.id.title)
        typingIndicator = findViewById(R.id.typing_indicator)
        activeNow = findViewById(R.id.active_now)

        Glide.with(this).load(R.raw.blue_typing_gif).into(typingIndicator)
        // The same title BaseChatActivity puts back when the Lyfer stops typing.
        title.text = "Lyf Link"

        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

        moreOptions.setOnClickListener {
            val optionsSheet = LyfLinkOptionsBottomSheet.newInstance(thread!!, this)
            optionsSheet.show(supportFragmentManager, optionsSheet.tag)
            // Runs right after show, as showOptions does in the beat screen.
            forcePendingTx()
        }

        attachCameraIcon.setOnClickListener {
            // With 8 attachments already held, the tap does nothing and shows no message.
            if (attachmentUris.size < 8) {
                Dexter.withContext(this)
                    .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    )
                    .withListener(OpenCameraPermissionListener(this))
                    .check()
            }
        }

        attachGalleryIcon.setOnClickListener {
            if (attachmentUris.size < 8) {
                Dexter.withContext(this)
                    .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .withListener(OpenGalleryPermissionListener(this))
                    .check()
            }
        }

        // Passes true unless identitySharedFlag is exactly 1, so a null flag also gives true.
        bindMessageList(thread!!.identitySharedFlag != 1)
    }

    /**
     * An ended link keeps its messages readable; the input and attach buttons go.
     */
    fun lockSending() {
        // Disabled first, so the placeholder text set below cannot be edited or sent.
        messageBox.isEnabled = false
        messageBox.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        messageBox.setText("You cannot send a message.")
        messageBox.gravity = Gravity.CENTER
        attachCameraIcon.visibility = View.GONE
        attachGalleryIcon.visibility = View.GONE
        sendButton.visibility = View.GONE
    }

    /**
     * Loads the newest page; also run when the socket announces a message from the Lyfer.
     */
    override fun loadMessages() {
        loadFirstPage()
    }

    /**
     * The options button hides while loading.
     */
    override fun setLoader(b: Boolean) {
        super.setLoader(b)
        moreOptions.visibility = if (b) View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 32697 && resultCode == Activity.RESULT_OK && data?.data != null) {
            // Gallery (OpenGalleryPermissionListener)
            addGalleryAttachment(data.data!!)
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // Camera (OpenCameraPermissionListener): the photo was written to currentPhotoUri.
            var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, currentPhotoUri)
            // Every camera photo is scaled against 1024 and then turned 90 degrees, whatever the
            // orientation it was taken in.
            bitmap = Util.scaleDown(bitmap, 1024.0f, true)
            bitmap = bitmap.rotate(90f)

            // Writes the bitmap to the media store under a name ending in the current time in
            // milliseconds and returns its URI as a string.
            val imageURL = MediaStore.Images.Media.insertImage(
                contentResolver,
                bitmap,
                "Lyf-Upload-" + Date().time,
                null
            )

            val holder = LocalAttachmentHolder()
            holder.localUri = Uri.parse(imageURL)
            holder.attachment_id = createAttachmentId
            holder.type_id = 1

            // It now counts toward the limit of 8 that both attach buttons check.
            attachmentUris.add(holder)
            setSendButton(true)
            updateAttachmentView()
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }
}
