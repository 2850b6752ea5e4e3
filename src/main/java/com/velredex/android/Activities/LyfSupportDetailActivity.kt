/*
 * Runs the screen for a single support chat thread. It loads pages of messages for the ChatThread
 * passed in the intent, decrypts each one with an AESEncryption built from the thread's two Base64
 * keys, and shows them in a reversed RecyclerView backed by the parallel lists messages and
 * plainMessages. A CountDownTimer driven by the thread's expirationDate shows the time left and
 * locks the composer when it runs out; extending time either charges the balance or opens a bottom
 * sheet. Attachments from the gallery, the camera, YouTube search or Vimeo search collect in
 * attachmentUris and are uploaded on send. Each uploadSuccess callback marks a holder until all
 * are done, and then sendMessage posts the message and echoes it into the list locally. onCreate
 * must set thread before bindViews and startCountDownTimer, which both dereference it.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.Activities.SelectorActivities.VimeoSearchActivity
import com.velredex.android.Activities.SelectorActivities.YouTubeSearchActivity
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.Fragments.BottomSheet.ExtendTimeOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.LyfSupportOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.AESEncryption
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.Mp4Cutter
import com.velredex.android.di.UserComponent
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.opentok.android.Session

import io.reactivex.functions.Consumer

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.util.Date
import java.util.Objects
import java.util.UUID

/**
 * Acts as the callback target for the adapters, the upload helpers, the extend-time and options
 * bottom sheets, and purchases, so those components call back into this screen rather than holding
 * their own state; several of these callbacks have empty bodies here.
 */
class LyfSupportDetailActivity : BaseChatActivity(),
    Adapters.ViewHolderCallback,
    Interfaces.UploadInterface,
    Interfaces.ExtendTimeInterface,
    Interfaces.VideoEditInterface,
    Interfaces.inAppPurchaseInterface {
    lateinit var hyperlinkAttachment: ConstraintLayout
    /**
     * When true, the single entry in attachmentUris is a link preview. The media buttons ignore
     * taps, submitMessageToPost sends at once without uploading, and sendMessage builds one
     * attachment from index 0 that includes its title and description.
     */
    var hyperlinkAttatched = false
    lateinit var hyperlinkTitle: TextView
    lateinit var hyperlinkDesc: TextView
    lateinit var hyperlinkImage: ImageView
    lateinit var hyperlinkRemove: ImageView
    var callId: String = ""
    /**
     * Set from the presence of the NEW_THREAD extra; a new thread skips the first message fetch
     * because the server has nothing to return yet.
     */
    var newThread: Boolean = false
    var expandCommentMediaOptions: ImageView? = null
    var quickAttachComment: ImageView? = null
    /**
     * Tracks whether the four picker icons are showing; it is only changed by setMediaOptionsOpen,
     * and the expand button flips it.
     */
    var attachmentOptionsExpanded: Boolean = false
    var attachGalleryIcon: ImageView? = null
    var attachCameraIcon: ImageView? = null
    var attachVimeoIcon: ImageView? = null
    var attachYoutubeIcon: ImageView? = null
    lateinit var back: ImageView
    var moreOptions: ImageView? = null
    /**
     * Cleared by updateSubStatus whenever a subscription status arrives.
     */
    var requestedSubs = false
    /**
     * Becomes true for subscription status 2 or for a new "lyf.premium.pro" purchase, and false
     * for status 0 or 1.
     */
    var ableToCall = false
    var extendBottomSheet: ExtendTimeOptionsBottomSheet? = null

    lateinit var extendTime: TextView
    lateinit var countdown: TextView
    /**
     * Pads clock parts to two digits, so 5 minutes and 7 seconds render as 05:07.
     */
    val df = DecimalFormat("00")
    lateinit var datingPrompt: ConstraintLayout
    lateinit var closeDating: ImageView
    var videoSession: Session? = null

    private val API_KEY = "YOUR_OPENTOK_API_KEY"
    private val SESSION_ID = ""
    private val TOKEN = ""

    private val RC_SETTINGS_SCREEN_PERM = 123
    private val RC_VIDEO_APP_PERM = 124

    private val LOG_TAG: String = LyfSupportDetailActivity::class.java.simpleName

    var lastDateTimestamp: Long = 0

    /**
     * Keeps the low-time purchase prompt from reopening on every one-second tick once it has been
     * shown.
     */
    var hasAskedMoreCoins: Boolean = false

    /**
     * Set by applyFakeMessage when a sent message has been inserted locally instead of reloaded
     * from the server.
     */
    var fakeMessage = false

    /**
     * Holds the one running timer. startCountDownTimer cancels it before creating a new one so two
     * timers never write the label, and onDestroy cancels it so no tick touches a finished
     * activity.
     */
    var cdt: CountDownTimer? = null
    /**
     * Chooses one of three displays. An expired_flag of 1 shows "Expired" with no timer. A null or
     * 0 expirationDate shows a fixed "30:00 remaining (paused)". Otherwise a timer counts down to
     * expirationDate. The send checks in onCreate and on the send button also accept 0, so a
     * paused thread can still send.
     */
    fun startCountDownTimer() {
        if(thread!!.expired_flag != null && thread!!.expired_flag == 1) {
            countdown.text = String.format("Expired")
        }
        else {
            if(thread!!.expirationDate == null || thread!!.expirationDate == 0L) {
                countdown.text = String.format(
                    "%s:%s remaining (paused)",
                    df.format(30L),
                    df.format(0L)
                )
                return
            } else {
                cdt?.cancel()



                // Remaining time measured from now; an expiry 90,000 ms ahead gives a 90-second
                // timer. A past expiry gives zero or a negative value, and CountDownTimer then
                // calls onFinish right away, which locks sending.
                val millis = (thread!!.expirationDate!! - Date().time)

                // Ticks once per second; each tick gets the milliseconds still left as diff.
                cdt = object : CountDownTimer(millis, 1000) {
                    var hour = 3600000L
                    var minute = 60000L

                    override fun onTick(diff: Long) {
                        // Splits diff into clock parts. For example, 3,725,000 ms gives 1 hour, 2
                        // minutes and 5 seconds and shows "1:02:05 remaining", while 125,000 ms
                        // shows "02:05 remaining". Hours wrap at 24, so anything past a day shows
                        // only the leftover hours.
                        val second = diff / 1000 % 60
                        val minutes = diff / minute % 60
                        val hours = diff / hour % 24
                        if (hours > 0) {
                            countdown.text =
                                String.format(
                                    "%s:%s:%s remaining",
                                    hours,
                                    df.format(minutes),
                                    df.format(second)
                                )
                        } else {
                            countdown.text =
                                String.format(
                                    "%s:%s remaining",
                                    df.format(minutes),
                                    df.format(second)
                                )
                        }

                        // Within the last five minutes, offers a purchase once, and only when the
                        // user's sessionCount is exactly 0.
                        if (hours < 1 && minutes < 5 && !hasAskedMoreCoins) {
                            if (userManager!!.user.sessionCount == 0) {
                                hasAskedMoreCoins = true
                                showNewPurchaseDialog()
                            }
                        }
                    }

                    // Reaching zero both relabels the countdown and disables the composer, so an
                    // open screen stops accepting messages without a reload.
                    override fun onFinish() {
                        countdown.text = String.format("Expired")
                        lockSending()
                    }
                }
                    .also { cdt = it }
                    .start()
            }
        }
    }

    /**
     * Cancels the timer before the activity tears down, so onTick and onFinish cannot update views
     * that no longer exist.
     */
    override fun onDestroy() {
        cdt?.cancel()
        super.onDestroy()
    }

    /**
     * Only this exact SKU turns calling on; any other SKU leaves ableToCall as it was.
     */
    override fun newSubscription(sku: String) {
        if(sku == "lyf.premium.pro") {
            ableToCall = true
        }
    }

    /**
     * Maps the status code: 0 and 1 turn calling off, 2 turns it on, and any other value leaves
     * ableToCall unchanged; requestedSubs is reset in every case.
     */
    override fun updateSubStatus(status: Int) {
        when(status) {
            0 -> { ableToCall = false }
            1 -> { ableToCall = false }
            2 -> { ableToCall = true }
        }

        requestedSubs = false
    }

    /**
     * Turns the message box into a disabled, centred notice and hides the attachment buttons and
     * the send button. This is reached from timer expiry, from onCreate for a past expiry, and
     * from the send button when the thread expired while the screen was open.
     */
    fun lockSending() {
        messageBox.isEnabled = false
        messageBox.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
        messageBox.setText("You cannot send a message.")
        messageBox.gravity = Gravity.CENTER
        expandCommentMediaOptions?.visibility = View.GONE
        quickAttachComment?.visibility = View.GONE
        attachGalleryIcon?.visibility = View.GONE
        attachCameraIcon?.visibility = View.GONE
        attachVimeoIcon?.visibility = View.GONE
        attachYoutubeIcon?.visibility = View.GONE
        sendButton.visibility = View.GONE
    }

    fun setupListViews() {}

    /**
     * Order matters here. The thread has to be read from the extras before connectWebSocket,
     * bindViews and startCountDownTimer, because bindViews reads thread!!.expired_flag and the
     * timer reads its expiration fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lyf_support_detail)
        // Gives the first outgoing message its id; sendMessage draws a new one after each
        // successful post.
        messageId = UUID.randomUUID().toString()
        emptyState = findViewById(R.id.empty_state)

        // The thread comes only from the THREAD_KEY extra as a serialized ChatThread.
        if (intent.extras?.get("THREAD_KEY") != null) {
            thread = intent.extras?.get("THREAD_KEY") as ChatThread
            if (thread == null) {
                finish()
            }
        }

        connectWebSocket()

        bindViews()
        setupListViews()
        // Registers this activity as the purchase callback, which routes newSubscription and
        // updateSubStatus here.
        purchaseInterface = this

        startCountDownTimer()

        newThread = intent.hasExtra("NEW_THREAD")
        if(!newThread) {
            loadMessages()
        } else {
            // A new thread has nothing to fetch, so this clears the loader that bindViews switched
            // on.
            setLoader(false)
        }



        // Sending stays enabled while the expiry is in the future or is 0, the paused state; any
        // other value locks the composer at once.
        if(thread!!.expirationDate!! > Date().time || thread?.expirationDate!! == 0L) {

        } else {
            lockSending()
        }
    }

    /**
     * Opens the profile of users[0], and only when the thread has at most one user.
     */
    private fun showDetails() {
        if(thread!!.users.size <= 1) {
            val intent = Intent(this, ProfileActivityRework::class.java)
            intent.putExtra(
                "USER_ID", thread!!.users[0].userId
            )

            startActivity(intent)
        }
    }

    /**
     * Echoes a message that was just sent. It encrypts msg.text in place with the thread's keys so
     * the stored item looks like the server copy. It decrypts the text back for plainMessages and
     * inserts both at index 0 so the parallel lists stay aligned. It then rebuilds the adapter and
     * layout manager.
     */
    private fun applyFakeMessage(msg: ChatMessage)
    {
        fakeMessage = true
        msg.text = AESEncryption(Base64.decode(thread!!.encodedKey, Base64.NO_WRAP),
            Base64.decode(thread!!.publicKey, Base64.NO_WRAP)
        ).encrypt(msg.text)
        val decryptedMessage = AESEncryption(Base64.decode(thread!!.encodedKey, Base64.NO_WRAP),
            Base64.decode(thread!!.publicKey, Base64.NO_WRAP)
        ).decrypt(msg.text)
        plainMessages.add(0, decryptedMessage)
        messages.add(0, msg)
        chatRecyclerView.adapter?.notifyDataSetChanged()
        emptyState.visibility = View.GONE
        // With reverseLayout true, index 0 sits at the bottom, so the new message appears at the
        // end of the conversation. The 200 ms delayed scroll waits until the newly set adapter has
        // laid out.
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, true)
        layoutManager.stackFromEnd = false
        chatRecyclerView.layoutManager = layoutManager
        chatRecyclerView.adapter = Adapters.ChatMessageAdapter(
            messages,
            plainMessages,
            false,
            this,
            thread!!
        )

        chatRecyclerView.postDelayed({
            chatRecyclerView.scrollToPosition(0)
        }, 200)
    }

    /**
     * Fetches page currentPage + 1 and appends it to the far end of both lists, the older side in
     * the reversed view. currentPage only advances when the page has items, so an empty page is
     * simply asked for again on the next scroll to the end.
     */
    override fun loadAdditionalMessages() {
        compositeDisposable?.add(
            userManager!!.getMessages(thread!!.threadId, currentPage + 1).subscribe(object :
                Consumer<List<ChatMessage>> {
                override fun accept(data: List<ChatMessage>) {
                    if (data.isNotEmpty()) {
                        currentPage = currentPage + 1
                        for (i in data) {
                            // A new AESEncryption is built from the thread's decoded keys for
                            // every message, and the decrypted text is appended in the same order
                            // as data so plainMessages[i] matches messages[i].
                            val key = AESEncryption(
                                Base64.decode(thread!!.encodedKey, Base64.NO_WRAP),
                                Base64.decode(
                                    thread!!.publicKey,
                                    Base64.NO_WRAP
                                )
                            )
                            val decryptedMessage = key.decrypt(i.text)
                            plainMessages.add(decryptedMessage)
                        }

                        messages.addAll(data)
                        // A page of exactly 41 items has its last element dropped from both lists
                        // together, keeping them the same length; 41 fetched leaves 40 added.
                        if (data.size == 41) {
                            messages.removeAt(messages.size - 1)
                            plainMessages.removeAt(plainMessages.size - 1)
                        }

                        chatRecyclerView.adapter?.notifyDataSetChanged()

                    }
                    // The loader is cleared even for an empty page, which reopens the scroll
                    // trigger.
                    setLoader(false)
                }
            }, Consumer<Throwable> {
                // On a failed fetch, logs the error and clears the loader so a later scroll can
                // retry.
                it.printStackTrace()
                setLoader(false)
            }))
    }

    /**
     * Replaces both lists with page 1 and decrypts every text with the thread's keys so the
     * adapter can show plainMessages[i] for messages[i]. It then installs a fresh reversed layout
     * and adapter, and the loader is cleared on both success and error.
     */
    override fun loadMessages() {
        setLoader(true)
        compositeDisposable?.add(
            userManager!!.getMessages(thread!!.threadId, 1).subscribe(object :
                Consumer<List<ChatMessage>> {
                override fun accept(data: List<ChatMessage>) {
                    messages = data.toMutableList()
                    plainMessages = mutableListOf()
                    for (i in data) {
                        val key = AESEncryption(
                            Base64.decode(thread!!.encodedKey, Base64.NO_WRAP),
                            Base64.decode(
                                thread!!.publicKey,
                                Base64.NO_WRAP
                            )
                        )
                        plainMessages.add(key.decrypt(i.text))
                    }

                    // The empty-state view is shown only when page 1 came back empty.
                    if (messages.isEmpty()) {
                        emptyState.visibility = View.VISIBLE
                    } else {
                        emptyState.visibility = View.GONE
                    }

                    chatRecyclerView.layoutManager =
                        LinearLayoutManager(this@LyfSupportDetailActivity, RecyclerView.VERTICAL, true)
                    chatRecyclerView.adapter = Adapters.ChatMessageAdapter(
                        messages,
                        plainMessages,
                        false,
                        this@LyfSupportDetailActivity,
                        thread!!
                    )
                    setLoader(false)
                }
            }, Consumer<Throwable> {
                it.printStackTrace()
                setLoader(false)
            })
        )
    }

    /**
     * The loading flag keeps the scroll listener from starting a second page fetch while one is in
     * flight; the options button is hidden while loading.
     */
    override fun setLoader(b: Boolean) {
        if (b) {
            loading = true
            progressBar.visibility = View.VISIBLE
            moreOptions?.visibility = View.GONE
        } else {
            loading = false
            progressBar.visibility = View.GONE
            moreOptions?.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when sessionCount is exactly 0. Otherwise it asks the server to extend the
     * thread and, on success, refreshes the data and moves the local expiry forward by 1,800,000
     * ms (30 minutes). It then restarts the timer so the label reflects the change.
     */
    override fun useFromBalance() {
        if(userManager!!.user.sessionCount != null && userManager!!.user.sessionCount == 0) {
        } else {
            compositeDisposable?.add(
                userManager!!.extendLyfSupportTime(thread!!.threadId).subscribe({
                refreshData()
                // Adds to the stored expiry rather than to now, so the time still left is kept; an
                // expiry of 12:00 becomes 12:30.
                val expiry = Date(thread?.expirationDate!! + 1800000)
                thread?.expirationDate = expiry.time
                startCountDownTimer()

                val vibrator =
                    getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // From API 26 the vibrator needs a VibrationEffect; older versions use the
                // millisecond overload. Both give a single 800 ms buzz to confirm the extension.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(800, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(800)
                }
            }, {
                // On failure, only a toast is shown; the expiry and the timer are left unchanged.
                Toast.makeText(
                    this,
                    "An error occurred extending your time. Please try again later.",
                    Toast.LENGTH_LONG
                ).show()
            }))
        }
    }

    /**
     * Coin purchases from the bottom sheets reuse the same dialog as the low-time prompt.
     */
    override fun purchaseCoins() {
        showNewPurchaseDialog()
    }

    /**
     * Looks up every view and wires its listener. It must run after thread is set, because it
     * reads the expired flag and several handlers use thread. It also switches the loader on,
     * which loadMessages or onCreate later clears.
     */
    fun bindViews() {
        chatRecyclerView = findViewById(R.id.chat_feed)
        countdown = findViewById(R.id.countdown)

        extendTime = findViewById(R.id.extend_time)
        title = findViewById<TextView>(R.id.title)

        typingIndicator = findViewById(R.id.typing_indicator)

        // Plays the animated typing GIF inside the typing indicator, which is cast to ImageView
        // here.
        Glide
            .with(this)
            .load(R.raw.blue_typing_gif)
            .into((typingIndicator as ImageView?)!!)

        datingPrompt = findViewById(R.id.dating_prompt)
        closeDating = findViewById(R.id.close_dating)

        // The intro prompt shows until the user closes it once; the stored boolean keeps it hidden
        // on later visits.
        if( prefs.getBoolean(R.string.learn_about_lyf_support) ) {
            datingPrompt.visibility = View.GONE
        } else {
            datingPrompt.visibility = View.VISIBLE
            closeDating.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    prefs.setBoolean(R.string.learn_about_lyf_support, true)
                    datingPrompt.visibility = View.GONE
                }
            })
        }


        // An expired thread gets no extend button at all.
        if(thread!!.expired_flag != null && thread!!.expired_flag == 1) {
            extendTime.visibility = View.GONE
        } else {
            extendTime.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    AudioManager.getInstance(this@LyfSupportDetailActivity).playSound(R.raw.ui_popup_v2)
                    FirebaseAnalytics.getInstance(applicationContext).logEvent("AddMoreTime", null)
                    // A sessionCount of -1 extends straight from the balance; any other value,
                    // including null, opens the extend-time options sheet.
                    if (userManager!!.user.sessionCount != null && userManager!!.user.sessionCount == -1) {
                        useFromBalance()
                    } else {
                        extendBottomSheet = ExtendTimeOptionsBottomSheet.newInstance(
                            this@LyfSupportDetailActivity,
                            this@LyfSupportDetailActivity
                        )
                        extendBottomSheet!!.show(supportFragmentManager, extendBottomSheet?.getTag())

                        forcePendingTx()
                    }
                }
            })
        }

        moreOptions = findViewById(R.id.more_options)
        progressBar = findViewById(R.id.progress_bar)

        // Keeps the options button hidden until the first load, or onCreate for a new thread,
        // clears the loader.
        setLoader(true)

        moreOptions?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val optionsSheet = LyfSupportOptionsBottomSheet.newInstance(
                    thread!!,
                    this@LyfSupportDetailActivity
                )

                optionsSheet?.show(supportFragmentManager, optionsSheet?.tag)

                forcePendingTx()
            }
        })

        back = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                AudioManager.getInstance(this@LyfSupportDetailActivity)?.playSound(R.raw.ui_back)
                finish()
            }
        })

        messageBox = findViewById(R.id.message_entry)
        sendButton = findViewById(R.id.send)

        hyperlinkAttachment = findViewById(R.id.hyperlink_attachment)
        hyperlinkTitle = findViewById(R.id.hyperlink_title)
        hyperlinkDesc = findViewById(R.id.hyperlink_desc)
        hyperlinkImage = findViewById(R.id.hyperlink_image)
        hyperlinkRemove = findViewById(R.id.attachment_remove)
        hyperlinkRemove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                hyperlinkAttachment.visibility = View.GONE
                // Removing the link preview clears the whole attachment list and the link flag,
                // which re-enables the media buttons.
                attachmentUris.clear()
                hyperlinkAttatched = false
            }
        })

        messageBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                // Send is enabled for non-blank text or any attachment. Characters at or below a
                // space are trimmed, so input made only of whitespace keeps the button disabled.
                if (editable.trim { it <= ' ' }.length > 0 || attachmentUris.size > 0) {
                    setSendButton(true)
                } else {
                    setSendButton(false)
                }
                typed(editable)
            }
        })

        messageBox.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                // If the event is a key-down event on the "enter" button
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // If there's a body
                    hideSoftInput()
                    if (messageBox.text.toString().trim().length > 0) {
                        submitMessageToPost()
                    } else {
                        submitMessageToPost()
                    }
                    return true
                } else {
                    return false
                }
            }
        })

        sendButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Checks the expiry again at click time, so a thread that expired while the screen
                // was open gets locked instead of sent.
                if(thread?.expirationDate!! > Date().time || thread?.expirationDate!! == 0L) {
                    submitMessageToPost()
                } else {
                    lockSending()
                }
            }
        })

        chatRecyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View, i: Int, i1: Int, i2: Int, i3: Int,
                i4: Int, i5: Int, i6: Int, i7: Int
            ) {
                // i3 is the new bottom and i7 the old one. When the list's bottom moves up, as
                // when the keyboard opens, it scrolls back to position 0 after 100 ms so the
                // newest message stays in view.
                if (i3 < i7) {
                    chatRecyclerView.postDelayed(object : Runnable {
                        override fun run() {
                            try {
                                chatRecyclerView.scrollToPosition(0)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }, 100)
                }
            }
        })

        chatRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // In the reversed layout, reaching the last adapter position means the oldest
                // loaded message is on screen. For example, 10 visible children starting at
                // position 30 of 40 items triggers a fetch.
                val visibleItemCount = recyclerView.layoutManager!!.childCount
                val totalItemCount = recyclerView.layoutManager!!.itemCount
                val pastVisibleItems =
                    (Objects.requireNonNull(recyclerView.layoutManager) as LinearLayoutManager).findFirstVisibleItemPosition()

                if (!loading && visibleItemCount + pastVisibleItems >= totalItemCount) {
                    setLoader(true)
                    loadAdditionalMessages()
                }
            }
        })

        // Attachments
        expandCommentMediaOptions = findViewById(R.id.expand_media)
        quickAttachComment = findViewById(R.id.attach_media)
        attachGalleryIcon = findViewById(R.id.open_gallery)
        attachCameraIcon = findViewById(R.id.open_camera)
        attachVimeoIcon = findViewById(R.id.vimeo)
        attachYoutubeIcon = findViewById(R.id.youtube)
        attachmentRecyclerView = findViewById(R.id.attachments)
        attachmentRecyclerView.visibility = View.GONE
        quickAttachComment?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Every picker ignores taps at eight attachments or while a link is attached. The
                // check comes before the add, so at most eight are collected.
                if (attachmentUris.size < 8 && !hyperlinkAttatched) {
                    openGallery()
                }
            }
        })

        attachGalleryIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (attachmentUris.size < 8 && !hyperlinkAttatched) {
                    openGallery()
                }
            }
        })

        attachYoutubeIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (attachmentUris.size < 8 && !hyperlinkAttatched) {
                    val youtubeIntent =
                        Intent(this@LyfSupportDetailActivity, YouTubeSearchActivity::class.java)
                    // Request code 1001 comes back to the YouTube branch of onActivityResult.
                    startActivityForResult(youtubeIntent, 1001)
                }
            }
        })

        attachVimeoIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (attachmentUris.size < 8 && !hyperlinkAttatched) {
                    val vimeoIntent =
                        Intent(this@LyfSupportDetailActivity, VimeoSearchActivity::class.java)
                    // Request code 1002 comes back to the Vimeo branch of onActivityResult.
                    startActivityForResult(vimeoIntent, 1002)
                }
            }
        })

        attachCameraIcon?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (attachmentUris.size < 8 && !hyperlinkAttatched) {
                    openImageCapture()
                }
            }
        })

        expandCommentMediaOptions?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                if (attachmentUris.size < 8 && !hyperlinkAttatched) {
                    setMediaOptionsOpen(!attachmentOptionsExpanded)
                }
            }
        })
    }

    /**
     * Requests storage and camera permissions through Dexter; what happens after the check is left
     * to OpenCameraPermissionListener.
     */
    fun openImageCapture() {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .withListener(OpenCameraPermissionListener(this))
            .check()
    }

    /**
     * Opens the system content picker for images and videos only if both storage permissions are
     * granted; a denial or a rationale request does nothing.
     */
    fun openGallery() {
        Dexter.withContext(this)
            .withPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
                        galleryIntent.type = "*/*"
                        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                        // Request code 32697 ties this pick to the attachment branch of
                        // onActivityResult.
                        startActivityForResult(galleryIntent, 32697)
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {

                }
            }).check()
    }

    /**
     * Turns each picker result into a LocalAttachmentHolder in attachmentUris, then enables send,
     * refreshes the attachment strip and collapses the picker icons. Results that are not
     * RESULT_OK are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 32697) { // Open attachment
            if (resultCode == Activity.RESULT_OK && data?.data != null) {
                val filePathUri = data.data!!

                val holder = LocalAttachmentHolder()
                holder.attachment_id = UUID.randomUUID().toString()

                // Image
                if (Util.returnMediaType(filePathUri.toString()) == 1) {
                    // Images are downscaled through Util.scaleDown with a limit of 1024 and saved
                    // as a new MediaStore image. The returned content URI is what gets uploaded
                    // later.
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
                }
                // Video
                else if (Util.returnMediaType(filePathUri.toString()) == 2) {
                    // Videos are copied from the content URI into a cache temp file. Mp4Cutter
                    // then trims that copy to the 0 to 60,000 ms range in a second temp file,
                    // which becomes the attachment.
                    val videoDir = cacheDir

                    val tempVideo =
                        File.createTempFile(
                            holder.attachment_id,
                            "mp4",
                            videoDir
                        ) // Initial record save
                    val compressedVideo = File.createTempFile(
                        holder.attachment_id + "-shortened",
                        "mp4",
                        videoDir
                    )

                    val videoStream =
                        contentResolver.openInputStream(filePathUri)

                    var outputStream: FileOutputStream? = null

                    try {
                        outputStream =
                            FileOutputStream(tempVideo)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }

                    if (videoStream != null) {
                        Util.copy(videoStream, outputStream)
                        videoStream.close()
                    }

                    outputStream?.close()

                    val startMs = 0
                    val endMs = 60000

                    Mp4Cutter.startTrim(
                        tempVideo,
                        compressedVideo,
                        startMs,
                        endMs
                    ) // Trims video into second file

                    holder.localUri = Uri.fromFile(compressedVideo)
                    // The thumbnail is taken from the untrimmed copy; submitMessageToPost later
                    // writes it out as the "-thumb" JPEG.
                    holder.thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(
                        tempVideo.absolutePath,
                        MediaStore.Video.Thumbnails.MINI_KIND
                    )

                    holder.type_id = 2
                }

                attachmentUris.add(holder)

                setSendButton(true)

                updateAttachmentView()

                setMediaOptionsOpen(false)
            }
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) { // OPENING CAMERA
            // The camera branch reads the photo at currentPhotoUri, downscales it with the same
            // 1024 limit and rotates it 90 degrees before saving it to MediaStore.
            var bitmap = MediaStore.Images.Media.getBitmap(
                contentResolver, currentPhotoUri
            )

            // Down sample to lower resolution
            bitmap = Util.scaleDown(bitmap, 1024.0f, true)
            bitmap = bitmap.rotate(90f)

            val imageURL = MediaStore.Images.Media.insertImage(
                contentResolver,
                bitmap,
                "Lyf-Upload-" + Date().time,
                null
            )

            val holder = LocalAttachmentHolder()
            holder.localUri = Uri.parse(imageURL)
            // Uses createAttachmentId rather than a new UUID, so the holder keeps the id set up
            // for this capture.
            holder.attachment_id = createAttachmentId
            holder.type_id = 1

            attachmentUris.add(holder)

            setSendButton(true)

            updateAttachmentView()

            setMediaOptionsOpen(false)
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) { // Youtube Search
            // The search screen returns a complete LocalAttachmentHolder in its extras, and it is
            // added as is.
            val attachmentHolder =
                data?.extras?.get("YOUTUBE_ATTACHMENT_KEY") as LocalAttachmentHolder
            attachmentUris.add(attachmentHolder)
            setSendButton(true)
            updateAttachmentView()
            setMediaOptionsOpen(false)
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) { // Vimeo Search
            val attachmentHolder =
                data?.extras?.get("VIMEO_ATTACHMENT_KEY") as LocalAttachmentHolder
            attachmentUris.add(attachmentHolder)
            setSendButton(true)
            updateAttachmentView()
            setMediaOptionsOpen(false)
        }
    }

    /**
     * Shows the strip only when there are attachments. It rebuilds the layout manager and adapter
     * on every call, so a replaced attachmentUris list, which sendMessage assigns, is picked up.
     */
    override fun updateAttachmentView() {
        attachmentRecyclerView.adapter?.notifyDataSetChanged()
        if (attachmentUris.size > 0) {
            attachmentRecyclerView.visibility = View.VISIBLE
        } else {
            attachmentRecyclerView.visibility = View.GONE
        }

        attachmentRecyclerView.setLayoutManager(
            LinearLayoutManager(
                this,
                RecyclerView.HORIZONTAL,
                false
            )
        )
        attachmentRecyclerView.setAdapter(
            Adapters.LocalAttachmentsAdapter(
                attachmentUris,
                this,
                this
            )
        )
    }

    /**
     * Collapsed, it shows the quick-attach button with the arrow at 0°. Expanded, it hides that
     * button, shows the four picker icons and turns the arrow to 180°. The sound plays only on
     * opening.
     */
    private fun setMediaOptionsOpen(opened: Boolean) {
        if (!opened) {
            attachmentOptionsExpanded = opened
            expandCommentMediaOptions?.rotation = 0.0f
            quickAttachComment?.visibility = View.VISIBLE
            attachGalleryIcon?.visibility = View.GONE
            attachCameraIcon?.visibility = View.GONE
            attachVimeoIcon?.visibility = View.GONE
            attachYoutubeIcon?.visibility = View.GONE
        } else {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_arrowtomedia)
            attachmentOptionsExpanded = opened
            expandCommentMediaOptions?.rotation = 180.0f
            quickAttachComment?.visibility = View.GONE
            attachGalleryIcon?.visibility = View.VISIBLE
            attachCameraIcon?.visibility = View.VISIBLE
            attachVimeoIcon?.visibility = View.VISIBLE
            attachYoutubeIcon?.visibility = View.VISIBLE
        }
    }

    /**
     * With attachments and no link, each holder is staged and uploaded, and the message is sent
     * later from uploadSuccess once every holder is marked. With a link or with no attachments, it
     * sends right away.
     */
    override fun submitMessageToPost() {
        AudioManager.getInstance(this)?.playSound(R.raw.action_sendmessage)
        setSendButton(false)

        if (attachmentUris.size != 0 && !hyperlinkAttatched) {
            for (attachment in attachmentUris) {
                when (attachment.type_id) {
                    1 -> {
                        // Type 1 copies the image from its local URI into a cache file and uploads
                        // it as "<id>.jpeg"; the id in the name is how uploadSuccess finds the
                        // holder.
                        val videoStream =
                            contentResolver.openInputStream(
                                attachment.localUri
                            )

                        val videoDir =
                            cacheDir

                        val videoFile =
                            File.createTempFile(attachment.attachment_id, "jpeg", videoDir)

                        var outputStream: FileOutputStream? = null
                        try {
                            outputStream =
                                FileOutputStream(videoFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        if (videoStream != null) {
                            Util.copy(videoStream, outputStream)
                            videoStream.close()
                        }

                        outputStream?.close()

                        uploadToS3(
                            videoFile, String.format(
                                "%s.jpeg",
                                attachment.attachment_id
                            ), BaseActivity.UploadType.ATTACHMENT, this
                        )
                    }
                    // Type 2 needs two uploads, the video as "<id>.mp4" and its thumbnail as
                    // "<id>-thumb.jpeg"; uploadSuccess tells them apart by the "-thumb" suffix.
                    2 -> {
                        val videoStream =
                            contentResolver.openInputStream(
                                attachment.localUri
                            )

                        val videoDir =
                            cacheDir
                        val videoFile =
                            File.createTempFile(attachment.attachment_id, "mp4", videoDir)
                        val videoThumbFile = File.createTempFile(
                            attachment.attachment_id + "-thumb",
                            "jpeg",
                            videoDir
                        )

                        var outputStream: FileOutputStream? = null
                        try {
                            outputStream =
                                FileOutputStream(videoFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        if (videoStream != null) {
                            Util.copy(videoStream, outputStream)
                            videoStream.close()
                        }

                        outputStream?.close()

                        try {
                            outputStream =
                                FileOutputStream(videoThumbFile)
                        } catch (e: FileNotFoundException) {
                            e.printStackTrace()
                        }

                        // Writes the stored thumbnail as a JPEG at quality 100 into the thumb file
                        // before uploading it.
                        attachment.thumbnailBitmap?.compress(
                            Bitmap.CompressFormat.JPEG,
                            100,
                            outputStream
                        )

                        outputStream?.close()

                        uploadToS3(
                            videoFile, String.format(
                                "%s.mp4",
                                attachment.attachment_id
                            ), BaseActivity.UploadType.ATTACHMENT, this
                        )
                        uploadToS3(
                            videoThumbFile,
                            String.format("%s-thumb.jpeg", attachment.attachment_id),
                            BaseActivity.UploadType.ATTACHMENT,
                            this
                        )
                    }
                    // Holders of type 3 or 4 already carry a remoteUri, so they go straight to
                    // uploadSuccess without a file upload.
                    3 -> {
                        uploadSuccess(
                            attachment.remoteUri!!,
                            attachment.attachment_id
                        )
                    }
                    4 -> {
                        uploadSuccess(
                            attachment.remoteUri!!,
                            attachment.attachment_id
                        )
                    }
                }
            }
        } else {
            sendMessage(messageId)
        }
    }

    /**
     * Removes the tapped attachment and rebuilds the strip, which hides it when the list becomes
     * empty.
     */
    override fun itemWasClicked(position: Int) {
        attachmentUris.removeAt(position)
        attachmentRecyclerView.adapter?.notifyDataSetChanged()
        updateAttachmentView()
    }

    /**
     * Re-enables send so the user can retry; the attachments stay in the list.
     */
    override fun uploadFailed() {
        Toast.makeText(
            this, "An error occured uploading your media." +
                    " Please try again later.", Toast.LENGTH_LONG
        )
            .show()
        setSendButton(true)
    }

    // MEDIA INTERFACE - Upload success
    override fun uploadSuccess(url: String, fileName: String) {
        // Matches the file name to the first holder whose attachment_id it contains. Type 1 is
        // done on its single upload and reuses the URL as the thumbnail. Type 2 stores the thumb
        // or video URL by the "-thumb" suffix and is done only when both are non-blank. For
        // example, uploads of a.mp4 and then a-thumb.jpeg complete holder a on the second
        // callback.
        var sendMessage = true
        for (holder in attachmentUris) {
            if (fileName.contains(holder.attachment_id)) {
                when (holder.type_id) {
                    1 -> { holder.isUploadedSuccessfully = true
                        holder.remoteUri = url
                        holder.thumbnailUri = holder.remoteUri
                    }
                    2 -> {
                        if (fileName.contains("-thumb")) {
                            holder.thumbnailUri = url
                        } else if (!fileName.contains("-thumb"))
                        {
                            holder.remoteUri = url
                        }

                        if(holder.remoteUri != null && !holder.remoteUri!!.isBlank() && holder.thumbnailUri != null && !holder.thumbnailUri!!.isBlank()) {
                            holder.isUploadedSuccessfully = true
                        }
                    }
                }
                break
            }
        }

        // The message goes out only when every holder is marked; with two videos, three of the
        // four callbacks find at least one holder unfinished.
        for (holder in attachmentUris) {
            if (!holder.isUploadedSuccessfully) {
                sendMessage = false
            }
        }

        if(sendMessage) {
            sendMessage(messageId)
        }
    }

    /**
     * Builds the outgoing Attachment list. A link uses only index 0 and adds its title and
     * description; otherwise each holder maps to one attachment with its thumbnail, URL, id and
     * type.
     */
    override fun sendMessage(msgId: String) {
        val attachments = mutableListOf<Attachment>()
        if (hyperlinkAttatched) {
            val attachment = Attachment()
            attachment.setThumbnailUrl((attachmentUris[0] as LocalAttachmentHolder).thumbnailUri)
            attachment.url = (attachmentUris[0] as LocalAttachmentHolder).remoteUri
            attachment.attachmentId = (attachmentUris[0] as LocalAttachmentHolder).attachment_id
            attachment.typeId = (attachmentUris[0] as LocalAttachmentHolder).type_id
            attachment.name = (attachmentUris[0] as LocalAttachmentHolder).title
            attachment.description = (attachmentUris[0] as LocalAttachmentHolder).description
            attachment.createdDate = Date().time

            attachments.add(attachment)
        } else {
            for (holder in attachmentUris) {
                val attachment = Attachment()
                attachment.setThumbnailUrl(holder.thumbnailUri)
                attachment.url = holder.remoteUri
                attachment.attachmentId = holder.attachment_id
                attachment.typeId = holder.type_id
                attachment.createdDate = Date().time
                attachments.add(attachment)
            }
        }

        // Keeps the trimmed text in messageText as well and clears the box before the request, so
        // the error paths can put the text back.
        val messageText = messageBox.text.toString().trim().also { this.messageText = it }
        messageBox.setText("")
        setSendButton(false)

        try {
            // On success, the message is echoed locally under the same msgId. The screen then gets
            // a new messageId and an empty attachment list so the next message starts clean, and
            // clears the link state and the picker.
            compositeDisposable?.add(userManager!!.sendMessage(thread!!, messageText, msgId, attachments).subscribe( {
                val message = ChatMessage()
                message.date = Date().time
                message.text = messageText
                message.attachments = attachments
                message.messageId = msgId
                message.creator = userManager!!.user.toCreator()

                sendMessageAction(message)
                applyFakeMessage(message)

                messageId = UUID.randomUUID().toString()
                attachmentUris = mutableListOf()
                hyperlinkAttachment.visibility = View.GONE
                hyperlinkAttatched = false
                updateAttachmentView()

                setMediaOptionsOpen(false)
            }, {
                // On failure, the typed text is restored and page 1 is reloaded so the list
                // matches the server.
                messageBox.setText(messageText)
                loadMessages()
                it.printStackTrace()
            }))
        } catch (e: Exception) {
            // Also covers exceptions thrown while the request is being built, with the same
            // restore and reload plus a toast.
            messageBox.setText(messageText)
            loadMessages()
            e.printStackTrace()
            Toast.makeText(this, "Something went wrong! Try again later.", Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Purchases reported through this callback change nothing on this screen; subscription changes
     * arrive through newSubscription and updateSubStatus.
     */
    override fun newPurchase(sku: String, useNow: Boolean) {

    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {}

    override fun trimFinished(output: File) {


    }
}
