package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.AESEncryption
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.Utility.Mp4Cutter2
import com.velredex.android.di.UserComponent
import com.karumi.dexter.Dexter

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Date
import java.util.UUID

/**
 * A one-to-one or group conversation. Opened with THREAD_KEY (a ChatThread) and, for a thread
 * just created, NEW_THREAD, which skips the first fetch. Messages are end-to-end encrypted with
 * the thread's two keys; messages and plainMessages are kept index-aligned (index 0 is the newest
 * and is drawn at the bottom). New messages announced on the socket are fetched by loadMessages
 * and applied by MessagesLoadConsumer.
 */
class ChatDetailActivity : BaseChatActivity(),
    Adapters.ViewHolderCallback,
    Interfaces.UploadInterface {

    lateinit var chatRecyclerView: RecyclerView
    var messages: MutableList<ChatMessage> = mutableListOf()
    var plainMessages: MutableList<String> = mutableListOf()
    /**
     * When the receive sound last played (ms); MessagesLoadConsumer plays it at most once a
     * second.
     */
    var timeSinceLastUpdated: Long = 0
    var messageText: String = ""
    var messageId: String = ""
    var newThread: Boolean = false
    var loading = false
    var currentPage: Int = 1

    lateinit var messageBox: EditText
    lateinit var sendButton: Button
    lateinit var emptyState: LinearLayout
    lateinit var back: ImageView
    lateinit var avatar: LyfAvatar
    lateinit var videoCall: TextView
    lateinit var attachGallery: ImageView
    lateinit var attachmentRecyclerView: RecyclerView
    lateinit var progressBar: ProgressBar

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

        attachmentRecyclerView.visibility = View.GONE
        setSendButton(false)

        messageBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                setSendButton(editable.trim { it <= ' ' }.isNotEmpty() || attachmentUris.size > 0)
            }
        })

        sendButton.setOnClickListener {
            submitMessageToPost()
        }

        // The list is reversed: index 0 (the newest message) sits at the bottom. The adapter keeps
        // these two lists for the life of the screen; loads change their contents.
        chatRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        chatRecyclerView.adapter = Adapters.ChatMessageAdapter(messages, plainMessages, false, this, thread!!)

        chatRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // With the reversed layout the end of the list (the oldest message) is at the top.
                if (!loading && messages.size > 0
                    && layoutManager.childCount + layoutManager.findFirstVisibleItemPosition() >= layoutManager.itemCount) {
                    loadAdditionalMessages()
                }
            }
        })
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

    private fun decrypt(text: String?): String {
        if (text == null || text == "") {
            return ""
        }
        return AESEncryption(
            Base64.decode(thread!!.encodedKey, Base64.NO_WRAP),
            Base64.decode(thread!!.publicKey, Base64.NO_WRAP)
        ).decrypt(text)
    }

    private fun loadFirstPage() {
        setLoader(true)
        compositeDisposable?.add(
            userManager!!.getMessages(thread!!.threadId, 1).subscribe(Consumer<List<ChatMessage>> { data ->
                currentPage = 1
                messages.clear()
                plainMessages.clear()
                for (m in data) {
                    messages.add(m)
                    plainMessages.add(decrypt(m.text))
                }
                // A full page carries one extra row that only signals more pages.
                if (data.size == 41) {
                    messages.removeAt(messages.size - 1)
                    plainMessages.removeAt(plainMessages.size - 1)
                }
                emptyState.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
                chatRecyclerView.adapter?.notifyDataSetChanged()
                setLoader(false)
            }, Consumer<Throwable> {
                setLoader(false)
                it.printStackTrace()
            })
        )
    }

    private fun loadAdditionalMessages() {
        setLoader(true)
        compositeDisposable?.add(
            userManager!!.getMessages(thread!!.threadId, currentPage + 1).subscribe(Consumer<List<ChatMessage>> { data ->
                // An empty page leaves the counter, so the next scroll asks for it again.
                if (data.isNotEmpty()) {
                    currentPage += 1
                    for (m in data) {
                        messages.add(m)
                        plainMessages.add(decrypt(m.text))
                    }
                    if (data.size == 41) {
                        messages.removeAt(messages.size - 1)
                        plainMessages.removeAt(plainMessages.size - 1)
                    }
                    chatRecyclerView.adapter?.notifyDataSetChanged()
                }
                setLoader(false)
            }, Consumer<Throwable> {
                setLoader(false)
                it.printStackTrace()
            })
        )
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

    /**
     * loading also gates the paging in the scroll listener.
     */
    fun setLoader(b: Boolean) {
        loading = b
        progressBar.visibility = if (b) View.VISIBLE else View.GONE
    }

    fun setSendButton(enabled: Boolean) {
        sendButton.isEnabled = enabled
        sendButton.alpha = if (enabled) 1.0f else 0.5f
    }

    fun updateAttachmentView() {
        attachmentRecyclerView.visibility = if (attachmentUris.size > 0) View.VISIBLE else View.GONE
        attachmentRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        attachmentRecyclerView.adapter = Adapters.LocalAttachmentsAdapter(attachmentUris, this, this)
    }

    override fun itemWasClicked(position: Int) {
        attachmentUris.removeAt(position)
        updateAttachmentView()
        setSendButton(messageBox.text.trim { it <= ' ' }.isNotEmpty() || attachmentUris.size > 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 32697 is the gallery request GalleryPermissionListener makes.
        if (requestCode == 32697 && resultCode == Activity.RESULT_OK && data?.data != null) {
            val filePathUri = data.data!!
            val holder = LocalAttachmentHolder()
            holder.attachment_id = UUID.randomUUID().toString()

            if (Util.returnMediaType(filePathUri.toString()) == 1) {
                // Images are scaled to a 1024 bound and stored so the holder gets a content URI.
                var scaledBitmap = MediaStore.Images.Media.getBitmap(contentResolver, filePathUri)
                scaledBitmap = Util.scaleDown(scaledBitmap, 1024.0f, true)
                val fpath = MediaStore.Images.Media.insertImage(
                    contentResolver,
                    scaledBitmap,
                    "Lyf-Upload-" + Date().time,
                    null
                )
                holder.localUri = Uri.parse(fpath)
                holder.type_id = 1
            } else if (Util.returnMediaType(filePathUri.toString()) == 2) {
                // Videos keep their first 60 s; the thumbnail comes from the untrimmed copy.
                val tempVideo = File.createTempFile(holder.attachment_id, "mp4", cacheDir)
                val compressedVideo = File.createTempFile(holder.attachment_id + "-shortened", "mp4", cacheDir)
                val videoStream = contentResolver.openInputStream(filePathUri)
                var outputStream: FileOutputStream? = null
                try {
                    outputStream = FileOutputStream(tempVideo)
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
                if (videoStream != null) {
                    Util.copy(videoStream, outputStream)
                    videoStream.close()
                }
                outputStream?.close()

                Mp4Cutter2.startTrim(tempVideo, compressedVideo, 0, 60000)

                holder.localUri = Uri.fromFile(compressedVideo)
                holder.thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(
                    tempVideo.absolutePath,
                    MediaStore.Video.Thumbnails.MINI_KIND
                )
                holder.type_id = 2
            } else {
                return
            }

            attachmentUris.add(holder)
            setSendButton(true)
            updateAttachmentView()
        }
    }

    /**
     * Local photos and videos are uploaded first; the message goes out from uploadSuccess once
     * every attachment is up. Without attachments it is sent at once.
     */
    fun submitMessageToPost() {
        AudioManager.getInstance(this)?.playSound(R.raw.action_sendmessage)
        setSendButton(false)

        if (attachmentUris.size != 0) {
            for (attachment in attachmentUris) {
                when (attachment.type_id) {
                    1 -> {
                        val imageFile = File.createTempFile(attachment.attachment_id, "jpeg", cacheDir)
                        copyToFile(attachment.localUri, imageFile)
                        uploadToS3(imageFile, String.format("%s.jpeg", attachment.attachment_id),
                            BaseActivity.UploadType.ATTACHMENT, this)
                    }
                    2 -> {
                        val videoFile = File.createTempFile(attachment.attachment_id, "mp4", cacheDir)
                        val videoThumbFile = File.createTempFile(attachment.attachment_id + "-thumb", "jpeg", cacheDir)
                        copyToFile(attachment.localUri, videoFile)
                        var outputStream: FileOutputStream? = null
                        try {
                            outputStream = FileOutputStream(videoThumbFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }
                        attachment.thumbnailBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream?.close()

                        uploadToS3(videoFile, String.format("%s.mp4", attachment.attachment_id),
                            BaseActivity.UploadType.ATTACHMENT, this)
                        uploadToS3(videoThumbFile, String.format("%s-thumb.jpeg", attachment.attachment_id),
                            BaseActivity.UploadType.ATTACHMENT, this)
                    }
                }
            }
        } else {
            sendMessage(messageId)
        }
    }

    private fun copyToFile(uri: Uri?, file: File) {
        val inputStream = contentResolver.openInputStream(uri!!)
        var outputStream: FileOutputStream? = null
        try {
            outputStream = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        if (inputStream != null) {
            Util.copy(inputStream, outputStream)
            inputStream.close()
        }
        outputStream?.close()
    }

    override fun uploadFailed() {
        Toast.makeText(
            this, "An error occured uploading your media." +
                    " Please try again later.", Toast.LENGTH_LONG
        ).show()
        setSendButton(true)
    }

    override fun uploadSuccess(url: String, fileName: String) {
        for (holder in attachmentUris) {
            // Uploads are matched to holders by the attachment id in the uploaded file's name.
            if (fileName.contains(holder.attachment_id)) {
                when (holder.type_id) {
                    1 -> {
                        holder.remoteUri = url
                        holder.thumbnailUri = url
                        holder.isUploadedSuccessfully = true
                    }
                    2 -> {
                        // A video is up once both the video and its "-thumb" image are.
                        if (fileName.contains("-thumb")) {
                            holder.thumbnailUri = url
                        } else {
                            holder.remoteUri = url
                        }
                        if (!holder.remoteUri.isNullOrBlank() && !holder.thumbnailUri.isNullOrBlank()) {
                            holder.isUploadedSuccessfully = true
                        }
                    }
                }
                break
            }
        }

        if (attachmentUris.all { it.isUploadedSuccessfully }) {
            sendMessage(messageId)
        }
    }

    private fun sendMessage(msgId: String) {
        val attachments = mutableListOf<Attachment>()
        for (holder in attachmentUris) {
            val attachment = Attachment()
            attachment.setThumbnailUrl(holder.thumbnailUri)
            attachment.url = holder.remoteUri
            attachment.attachmentId = holder.attachment_id
            attachment.typeId = holder.type_id
            attachment.createdDate = Date().time
            attachments.add(attachment)
        }

        // The box is cleared before the request; a failure puts the text back.
        messageText = messageBox.text.toString().trim()
        messageBox.setText("")

        try {
            compositeDisposable?.add(userManager!!.sendMessage(thread!!, messageText, msgId, attachments).subscribe({
                val message = ChatMessage()
                message.date = Date().time
                message.text = messageText
                message.attachments = attachments
                message.messageId = msgId
                message.creator = userManager!!.user.toCreator()

                // The others are told to fetch; here the sent message is shown without a reload.
                // Only an open socket can carry it; Java-WebSocket throws on a closed one.
                if (mWebSocketClient?.isOpen == true) {
                    sendMessageAction(message)
                }
                plainMessages.add(0, messageText)
                messages.add(0, message)
                emptyState.visibility = View.GONE
                chatRecyclerView.adapter?.notifyDataSetChanged()
                chatRecyclerView.postDelayed({ chatRecyclerView.scrollToPosition(0) }, 200)

                // A new id only after a successful send, so a retry reuses the same one.
                messageId = UUID.randomUUID().toString()
                attachmentUris = mutableListOf()
                updateAttachmentView()
            }, {
                messageBox.setText(messageText)
                setSendButton(true)
                it.printStackTrace()
            }))
        } catch (e: Exception) {
            messageBox.setText(messageText)
            setSendButton(true)
            e.printStackTrace()
            Toast.makeText(this, "Something went wrong! Try again later.", Toast.LENGTH_LONG).show()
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
