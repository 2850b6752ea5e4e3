/*
 * Runs the shared machinery of a chat screen. A websocket subscribes to the current thread and
 * reacts to message, typing and presence frames. A paged message list is decrypted as it loads,
 * and a composer uploads attachments before it posts. A send goes from submitMessageToPost through
 * one uploadToS3 per file to uploadSuccess, then sendMessage, or straight to sendMessage when
 * nothing is attached. thread and the lateinit views must be set before bindMessageList,
 * loadFirstPage, decrypt or connectWebSocket run, since each reads them directly or with !!.
 */
package com.velredex.android.Activities

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.SpannableString
import android.util.Base64
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.Log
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
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Socketing.ChatSubscribe
import com.velredex.android.DataModels.Socketing.MessageAction
import com.velredex.android.DataModels.Socketing.TypingAction
import com.velredex.android.DataModels.Socketing.UserListResponse
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.AESEncryption
import com.velredex.android.Utility.Mp4Cutter
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent
import de.hdodenhof.circleimageview.CircleImageView
import io.reactivex.functions.Consumer
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.net.URI
import java.net.URISyntaxException
import java.util.Date
import java.util.UUID
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * What the conversation screens share: the websocket, the message list (messages and
 * plainMessages are kept index-aligned; index 0 is the newest and is drawn at the bottom), the
 * message box with its send button, and attachments uploaded to S3 before the message goes out.
 */
open class BaseChatActivity : BaseActivity(),
    Adapters.ViewHolderCallback,
    Interfaces.UploadInterface {

    /**
     * Other users present on the thread, kept by the socket's userlist, subscribe and unsubscribe
     * frames; activeNow is shown while it is non-empty.
     */
    var activeUsers: MutableList<Creator> = mutableListOf()
    /**
     * Users whose last typing frame said true; only the typing branch in onMessage adds and
     * removes entries.
     */
    var typingUsers: MutableList<Creator> = mutableListOf()
    /**
     * The conversation being shown; its threadId, users, encodedKey and publicKey are read with !!
     * by the socket, the loaders, decrypt and sendMessage.
     */
    var thread: ChatThread? = null

    var activeNow: CircleImageView? = null
    /**
     * Created by connectWebSocket and closed in onDestroy; null until then, so every use goes
     * through ?. or an isOpen check.
     */
    var mWebSocketClient: WebSocketClient? = null

    lateinit var title: TextView
    lateinit var typingIndicator: ImageView

    lateinit var chatRecyclerView: RecyclerView
    /**
     * Each index matches the decrypted text at the same index in plainMessages, so every change
     * here is made to both lists together.
     */
    var messages: MutableList<ChatMessage> = mutableListOf()
    var plainMessages: MutableList<String> = mutableListOf()
    /**
     * Trimmed text of the latest send attempt, written in sendMessage.
     */
    var messageText: String = ""
    /**
     * Id handed to sendMessage for the next message; replaced with a fresh UUID after each
     * successful send.
     */
    var messageId: String = ""
    lateinit var messageBox: EditText
    lateinit var sendButton: Button
    lateinit var emptyState: LinearLayout
    lateinit var attachmentRecyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    /**
     * True while a page request is in flight; the scroll listener starts no other load until
     * setLoader(false).
     */
    var loading = false
    /**
     * Number of the last page merged into messages; pages are numbered from 1.
     */
    var currentPage: Int = 1

    override fun onDestroy() {
        super.onDestroy()
        // closeBlocking waits on the calling thread until the close completes; with no client the
        // ?. skips it.
        mWebSocketClient?.closeBlocking()
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
        // no-op
    }

    /**
     * Each call builds a new client and starts connecting; the subscribe frame goes out from
     * onOpen once the handshake completes.
     */
    fun connectWebSocket() {
        var uri: URI?

        uri = try {
            // replaceFirst turns an http scheme into ws and https into wss, then /production is
            // appended. With the property unset, the fixed fallback address is used.
            URI(System.getProperty("velredex.backend")?.replaceFirst("http", "ws")?.plus("/production") ?: "wss://chat.example/production")
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            // A malformed address leaves mWebSocketClient unchanged and nothing connects.
            return
        }

        mWebSocketClient = object : WebSocketClient(uri) {
            override fun onOpen(serverHandshake: ServerHandshake?) {
                Log.i("Websocket", "Opened")
                val subscribe = ChatSubscribe()
                subscribe.action = "subscribe"
                // Runs on the socket's own thread; userManager and thread must already be set, or
                // the !! throws there.
                subscribe.user = userManager!!.user.toCreator()
                subscribe.thread_id = thread!!.threadId
                Log.e("INFO", "SUBBING WITH: " + subscribe.jsonStringBody())
                mWebSocketClient?.send(subscribe.jsonStringBody())
            }

            override fun onMessage(s: String) {
                // Socket messages arrive off the main thread; views are updated on the UI thread
                runOnUiThread {
                    Log.e("INFO", "SOCKET RECEIVED: $s")
                    var userId: Int? = null
                    if (s.isEmpty()) {
                        return@runOnUiThread
                    }

                    // Malformed JSON makes parseString throw, and a frame that is not a JSON
                    // object makes asJsonObject throw; an object with no action field is ignored
                    // below.
                    val jsonString: JsonElement = JsonParser.parseString(s)
                    val `object`: JsonObject = jsonString.asJsonObject
                    if (`object`?.get("action") == null) {
                        return@runOnUiThread
                    }

                    val action = `object`.get("action").asString ?: return@runOnUiThread
                    when (action) {
                        "sendmessage" -> {
                            val response = Gson().fromJson(s, MessageAction::class.java)
                            // Only a frame whose user id differs from the signed-in user's
                            // triggers loadMessages; a frame with no user also differs, so it
                            // triggers it too.
                            if (response?.user?.userId != userManager!!.user.userId) {
                                loadMessages()
                            }
                        }
                        "typing" -> {
                            val typing = Gson().fromJson(s, TypingAction::class.java)
                            // The subclass picks the title: chat threads name the typist, and the
                            // Link and Support screens show fixed text. In all three, frames from
                            // the signed-in user are ignored.
                            if (this@BaseChatActivity is ChatDetailActivity) {
                                userId = typing?.user?.userId
                                if (userId != userManager!!.user.userId) {
                                    if (typing.typing) {
                                        typingUsers.add(typing.user!!)
                                        typingIndicator.visibility = View.VISIBLE
                                        val fmt: String = java.lang.String.format(
                                            "@%s is typing",
                                            typing.user?.displayName
                                        )
                                        title.text = fmt
                                    } else {
                                        typingUsers.remove(typing.user!!)
                                        typingIndicator.visibility = View.GONE
                                        val builder = SpannableStringBuilder()
                                        var i = 0

                                        // When typing stops the title is rebuilt from every thread
                                        // user, e.g. users a and b give "@a, @b"; the separator
                                        // goes before every name but the first.
                                        for (creator in thread!!.users) {
                                            if (i > 0) {
                                                builder.append(", ")
                                            }
                                            val displayName: String = creator.displayName
                                            val str = '@'.toString() + displayName
                                            builder.append(SpannableString(str))
                                            ++i
                                        }

                                        title.text = builder
                                    }
                                }
                            } else if (this@BaseChatActivity is LyfLinkDetailActivity) {
                                userId = typing?.user?.userId
                                if (userId != userManager!!.user.userId) {
                                    if (typing.typing) {
                                        typingUsers.add(typing.user!!)
                                        typingIndicator.visibility = View.VISIBLE
                                        title.text = "Lyfer is typing"
                                    } else {
                                        typingUsers.remove(typing.user!!)
                                        typingIndicator.visibility = View.GONE
                                        title.text = "Lyf Link"
                                    }
                                }
                            } else if (this@BaseChatActivity is LyfSupportDetailActivity) {
                                userId = typing?.user?.userId
                                if (userId != userManager!!.user.userId) {
                                    if (typing.typing) {
                                        typingUsers.add(typing.user!!)
                                        typingIndicator.visibility = View.VISIBLE
                                        title.text = "Support is typing"
                                    } else {
                                        typingUsers.remove(typing.user!!)
                                        typingIndicator.visibility = View.GONE
                                        title.text = "Lyf Support"
                                    }
                                }
                            }
                        }
                        "userlist" -> {
                            val list = Gson().fromJson(s, UserListResponse::class.java)
                            // A userlist frame replaces the whole presence list; a null users
                            // field leaves it empty.
                            activeUsers.clear()
                            if (list!!.users != null) {
                                activeUsers.addAll(list.users)
                            }
                            if (activeUsers.size > 0) {
                                activeNow?.visibility = View.VISIBLE
                            } else {
                                activeNow?.visibility = View.GONE
                            }
                        }
                        "subscribe" -> {
                            val subscribe = Gson().fromJson(s, ChatSubscribe::class.java)
                            // A subscribe from someone else appends them and shows activeNow; the
                            // signed-in user's own subscribe is skipped.
                            if (subscribe?.user?.userId != userManager!!.user.userId) {
                                activeUsers.add(subscribe?.user!!)
                                activeNow?.visibility = View.VISIBLE
                            }
                        }
                        "unsubscribe" -> {
                            val unsubscribe2 = Gson().fromJson(s, ChatSubscribe::class.java)
                            if (unsubscribe2?.user?.userId != userManager!!.user.userId) {
                                // Removes only the first entry with the leaving user's id; the
                                // break right after remove stops the loop before it steps over the
                                // changed list.
                                for (item in activeUsers) {
                                    if (item.userId == unsubscribe2!!.user!!.userId) {
                                        activeUsers.remove(item)
                                        break
                                    }
                                }
                                // activeNow is hidden only when nobody is left.
                                if (activeUsers.size == 0) {
                                    activeNow?.visibility = View.GONE
                                }
                            }
                        }
                    }


                }
            }

            // Closing and errors are only logged; nothing reconnects here.
            override fun onClose(i: Int, s: String, b: Boolean) {
                Log.i("Websocket", "Closed $s")
            }

            override fun onError(e: Exception) {
                Log.i("Websocket", "Error " +e.message)
            }
        };
        mWebSocketClient?.connect()
    }

    /**
     * Last typing state sent over the socket; setTyping compares against it so that only changes
     * are sent.
     */
    var lastTyping: Boolean = false
    fun sendMessageAction(message: ChatMessage) {
        // Tells the other subscribers that a message was posted; a receiver whose user id differs
        // reloads in onMessage.
        val action = MessageAction()
        action.action = "sendmessage"
        Log.e("INFO", "SEND MSG? " + action.jsonStringBody())
        mWebSocketClient?.send(action.jsonStringBody())
    }

    /** Typing is sent while the box changes and stopped once it pauses for 2 s. */
    fun typed(text: CharSequence) {
        // Example: typing "h" sends typing=true and arms a 2 s timer; "hi" within 2 s sends
        // nothing and posts a new timer; 2 s of quiet runs setTyping(false). Deleting back to an
        // empty box sends false at once. With typingHandler null, no timer is posted.
        setTyping(text.isNotEmpty())
        clearTypingRunner()
        typingRunner = Runnable { setTyping(false) }
        typingHandler?.postDelayed(typingRunner!!, 2000)
    }

    fun setTyping(typing : Boolean) {
        // A frame goes out only when the state changes. lastTyping starts false, so an initial
        // setTyping(false) sends nothing, and repeated setTyping(true) calls while typing send a
        // single frame. Only an open socket can carry it; Java-WebSocket throws on a closed one.
        if (lastTyping == typing || mWebSocketClient?.isOpen != true) {
            // A change seen while the socket is closed is not written to lastTyping, so a later
            // call sends it once the socket is open.
            return
        } else lastTyping = typing

        val action = TypingAction()
        action.action = "typing"
        action.typing = typing
        Log.e("INFO", "TYPING? " + action.jsonStringBody())
        mWebSocketClient?.send(action.jsonStringBody())
    }

    /**
     * loading also gates the paging in the scroll listener.
     */
    open fun setLoader(b: Boolean) {
        loading = b
        progressBar.visibility = if (b) View.VISIBLE else View.GONE
    }

    fun decrypt(text: String?): String {
        // Null or empty text returns an empty string without reading thread; other text is
        // decrypted with the thread's two Base64 values, decoded without line wrapping.
        if (text == null || text == "") {
            return ""
        }
        // A new AESEncryption is built on each call, so both values are decoded again for every
        // message in a page.
        return AESEncryption(
            Base64.decode(thread!!.encodedKey, Base64.NO_WRAP),
            Base64.decode(thread!!.publicKey, Base64.NO_WRAP)
        ).decrypt(text)
    }

    /**
     * The newest page, replacing what is shown.
     */
    fun loadFirstPage() {
        // The loader flag goes up first, so the scroll listener cannot request page 2 while page 1
        // is loading.
        setLoader(true)
        compositeDisposable?.add(
            userManager!!.getMessages(thread!!.threadId, 1).subscribe(Consumer<List<ChatMessage>> { data ->
                currentPage = 1
                // Both lists are cleared only when the response arrives, so the old messages stay
                // on screen during the request and after a failure.
                messages.clear()
                plainMessages.clear()
                addPage(data)
                emptyState.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
                chatRecyclerView.adapter?.notifyDataSetChanged()
                setLoader(false)
            }, Consumer<Throwable> {
                // On error the list and currentPage stay as they were.
                setLoader(false)
                it.printStackTrace()
            })
        )
    }

    /** Appends a page, decrypted; a full page carries one extra row that only signals more pages. */
    private fun addPage(data: List<ChatMessage>) {
        for (m in data) {
            messages.add(m)
            // Each row is decrypted as it is added, so both lists grow by the same count.
            plainMessages.add(decrypt(m.text))
        }
        // Example: 41 rows are added and the last one is removed, leaving 40; a reply of 40 or
        // fewer rows is kept whole.
        if (data.size == 41) {
            messages.removeAt(messages.size - 1)
            plainMessages.removeAt(plainMessages.size - 1)
        }
    }

    open fun loadAdditionalMessages() {
        setLoader(true)
        compositeDisposable?.add(
            userManager!!.getMessages(thread!!.threadId, currentPage + 1).subscribe(Consumer<List<ChatMessage>> { data ->
                // An empty page leaves the counter, so the next scroll asks for it again.
                if (data.isNotEmpty()) {
                    currentPage += 1
                    addPage(data)
                    // New rows go to the end of the lists, the oldest side, which the reversed
                    // layout draws at the top.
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
     * Send is enabled while the box holds text or attachments are picked, and the list loads
     * older pages when scrolled to its end. anonymous is handed to the message rows.
     */
    fun bindMessageList(anonymous: Boolean) {
        // The attachment strip starts hidden and send starts disabled until the box or an
        // attachment gives something to send.
        attachmentRecyclerView.visibility = View.GONE
        setSendButton(false)

        messageBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Trimming every character up to ' ' keeps a box of only spaces or control
                // characters from enabling send; every edit also feeds typed, so the typing frames
                // follow the box.
                setSendButton(editable.trim { it <= ' ' }.isNotEmpty() || attachmentUris.size > 0)
                typed(editable)
            }
        })

        sendButton.setOnClickListener {
            submitMessageToPost()
        }

        // The list is reversed: index 0 (the newest message) sits at the bottom. The adapter keeps
        // these two lists for the life of the screen; loads change their contents.
        chatRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        // Assigning a new list to messages or plainMessages would leave this adapter drawing the
        // old one.
        chatRecyclerView.adapter = Adapters.ChatMessageAdapter(messages, plainMessages, anonymous, this, thread!!)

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
     * A photo or video picked in the gallery joins the attachments: a photo scaled to a 1024
     * bound and stored in the media store, a video trimmed to its first 60 s.
     */
    fun addGalleryAttachment(filePathUri: Uri) {
        val holder = LocalAttachmentHolder()
        // The random id names the temp files and the uploaded files, and uploadSuccess uses it to
        // find this holder again.
        holder.attachment_id = UUID.randomUUID().toString()

        // Util.returnMediaType works from the URI string: 1 takes the image branch, 2 the video
        // branch, and anything else returns before a holder is kept.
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
            // The media-store result becomes localUri, which submitMessageToPost later copies
            // from.
            holder.localUri = Uri.parse(fpath)
            holder.type_id = 1
        } else if (Util.returnMediaType(filePathUri.toString()) == 2) {
            // Videos keep their first 60 s; the thumbnail comes from the untrimmed copy.
            val tempVideo = File.createTempFile(holder.attachment_id, "mp4", cacheDir)
            val compressedVideo = File.createTempFile(holder.attachment_id + "-shortened", "mp4", cacheDir)
            // The picked video is first copied into the cache, and Mp4Cutter reads that copy.
            copyToFile(filePathUri, tempVideo)

            // Trims from 0 to 60000 ms into compressedVideo, which becomes the holder's local
            // file.
            Mp4Cutter.startTrim(tempVideo, compressedVideo, 0, 60000)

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
        // Send is enabled even with an empty box, since an attachment alone can be sent.
        setSendButton(true)
        updateAttachmentView()
    }

    /**
     * The disabled state shows at half opacity; callers decide with the same rule: text left after
     * trimming, or any attachment.
     */
    fun setSendButton(enabled: Boolean) {
        if (enabled) {
            sendButton.isEnabled = true
            sendButton.alpha = 1.0f
        } else {
            sendButton.isEnabled = false
            sendButton.alpha = 0.5f
        }
    }

    open fun updateAttachmentView() {
        attachmentRecyclerView.visibility = if (attachmentUris.size > 0) View.VISIBLE else View.GONE
        attachmentRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // The adapter is rebuilt on every call, so it picks up attachmentUris even after
        // sendMessage replaces that list with a new one.
        attachmentRecyclerView.adapter = Adapters.LocalAttachmentsAdapter(attachmentUris, this, this)
    }

    override fun itemWasClicked(position: Int) {
        // position indexes attachmentUris; after the removal, send is re-evaluated, so removing
        // the last attachment with an empty box disables it.
        attachmentUris.removeAt(position)
        updateAttachmentView()
        setSendButton(messageBox.text.trim { it <= ' ' }.isNotEmpty() || attachmentUris.size > 0)
    }

    /**
     * Local photos and videos are uploaded first; the message goes out from uploadSuccess once
     * every attachment is up. Without attachments it is sent at once.
     */
    open fun submitMessageToPost() {
        AudioManager.getInstance(this)?.playSound(R.raw.action_sendmessage)
        // Send stays disabled for the whole upload, so it cannot start twice; uploadFailed or a
        // failed send enables it again.
        setSendButton(false)

        if (attachmentUris.size != 0) {
            // Every holder in the list is uploaded on each call, including any that went up on an
            // earlier failed attempt. Example: one photo and one video start three uploads, and
            // the message goes out only after the third success.
            for (attachment in attachmentUris) {
                when (attachment.type_id) {
                    1 -> {
                        val imageFile = File.createTempFile(attachment.attachment_id, "jpeg", cacheDir)
                        copyToFile(attachment.localUri, imageFile)
                        // The upload is named with the attachment id plus .jpeg, which
                        // uploadSuccess matches with contains.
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
                        // The thumbnail made when the video was picked is written as JPEG at
                        // quality 100 into videoThumbFile.
                        attachment.thumbnailBitmap?.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                        outputStream?.close()

                        uploadToS3(videoFile, String.format("%s.mp4", attachment.attachment_id),
                            BaseActivity.UploadType.ATTACHMENT, this)
                        // The -thumb suffix is how uploadSuccess tells this upload apart from the
                        // video upload of the same id.
                        uploadToS3(videoThumbFile, String.format("%s-thumb.jpeg", attachment.attachment_id),
                            BaseActivity.UploadType.ATTACHMENT, this)
                    }
                }
            }
        } else {
            // With nothing attached, the message is posted at once under the current messageId.
            sendMessage(messageId)
        }
    }

    fun copyToFile(uri: Uri?, file: File) {
        // Streams the content at uri into file; uri must not be null, and if the resolver gives no
        // stream the file is left empty.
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
        // Any one failed upload shows a toast and enables send again; the message is not posted.
        Toast.makeText(
            this, "An error occured uploading your media." +
                    " Please try again later.", Toast.LENGTH_LONG
        ).show()
        setSendButton(true)
    }

    override fun uploadSuccess(url: String, fileName: String) {
        // Holders are matched by the random attachment id inside fileName, and the loop stops at
        // the first match.
        for (holder in attachmentUris) {
            // Uploads are matched to holders by the attachment id in the uploaded file's name.
            if (fileName.contains(holder.attachment_id)) {
                when (holder.type_id) {
                    1 -> {
                        // An image's own URL also serves as its thumbnail, so one upload completes
                        // it.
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
                        // Example: if the thumbnail finishes first, only thumbnailUri is set, and
                        // the holder stays pending until the video's URL arrives.
                        if (!holder.remoteUri.isNullOrBlank() && !holder.thumbnailUri.isNullOrBlank()) {
                            holder.isUploadedSuccessfully = true
                        }
                    }
                }
                break
            }
        }

        // Checked after every upload, so the message is posted on the success that completes the
        // last holder.
        if (attachmentUris.all { it.isUploadedSuccessfully }) {
            sendMessage(messageId)
        }
    }

    open fun sendMessage(msgId: String) {
        val attachments = mutableListOf<Attachment>()
        // Builds one Attachment per holder from the uploaded URLs, stamped with the current time
        // in milliseconds.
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
        val messageText = messageBox.text.toString().trim().also { this.messageText = it }
        messageBox.setText("")
        setSendButton(false)

        try {
            // thread and userManager must be set; a null here throws into the catch below, which
            // puts the text back.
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
                // Inserting at 0 in both lists keeps them aligned and puts the message at the
                // bottom; plainMessages gets the text as typed, so no decryption is needed.
                plainMessages.add(0, messageText)
                messages.add(0, message)
                emptyState.visibility = View.GONE
                chatRecyclerView.adapter?.notifyDataSetChanged()
                // The 200 ms delay lets the list lay out the new row before it scrolls there.
                chatRecyclerView.postDelayed({ chatRecyclerView.scrollToPosition(0) }, 200)

                // A new id only after a successful send, so a retry reuses the same one.
                messageId = UUID.randomUUID().toString()
                // A new list replaces the attachments, which is why updateAttachmentView rebuilds
                // its adapter.
                attachmentUris = mutableListOf()
                updateAttachmentView()
            }, {
                // On failure the box gets the trimmed text back and attachmentUris is kept, so a
                // resend uploads every attachment and posts again.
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
}
