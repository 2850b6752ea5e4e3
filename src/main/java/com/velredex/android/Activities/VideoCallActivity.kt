/*
 * Runs a one-to-one video call over an OpenTok Session. It either places an outgoing call to a
 * single user or a chat thread, or shows an incoming call that the user can answer. onCreate reads
 * the intent extras to pick the mode and then asks Dexter for camera and microphone access. Only
 * after both are granted does initiateCall or setupForAnswering run. Every path ends by building a
 * Session and connecting with this activity as listener, so onConnected publishes the local
 * camera, onStreamReceived shows the first remote stream, and onDisconnected closes the screen.
 */
package com.velredex.android.Activities

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Responses.VideoCallSessionInfo
import com.velredex.android.DataModels.ThreadUser
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.di.UserComponent
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber

import java.io.Serializable
import java.util.UUID

/**
 * Acts as the listener for both the session and the local publisher, so every session and
 * publisher callback below arrives on this one instance.
 */
class VideoCallActivity : BaseActivity(), Session.SessionListener, PublisherKit.PublisherListener {

    /**
     * Set only in the THREAD_KEY mode and stays null in the other two modes.
     */
    var thread: ChatThread? = null
    /**
     * A fresh random UUID is assigned on each outgoing call and sent to createCall. It stays empty
     * for incoming calls.
     */
    var callId: String = ""

    lateinit var back: ImageView
    lateinit var toggleMicrophone: ImageView
    lateinit var end: ImageView
    private var singleAvatar: LyfAvatar? = null
    lateinit var connectionStatus: TextView
    lateinit var controls: LinearLayout
    lateinit var answerControls: LinearLayout
    lateinit var sendMessageBox: LinearLayout
    lateinit var answer: ImageView
    lateinit var decline: ImageView
    lateinit var flipCamera: ImageView

    /**
     * Starts false, so the first tap on the microphone button mutes and the second unmutes.
     */
    var microphoneMuted: Boolean = false

    private var mSubscriberViewContainer: FrameLayout? = null
    private var mPublisherViewContainer: FrameLayout? = null
    private val API_KEY = "YOUR_OPENTOK_API_KEY"
    /**
     * Stays null until answerCall or a successful createCall builds it, so the end button and
     * onDestroy only disconnect once a session exists.
     */
    var videoSession: Session? = null
    /**
     * At most one remote subscriber is kept; when it is non-null, its view is in the subscriber
     * container.
     */
    private var mSubscriber: Subscriber? = null

    /**
     * Created in onConnected, so the mute and flip buttons have no effect on the call before the
     * session connects.
     */
    private var mPublisher: Publisher? = null

    var callUser: ThreadUser? = null

    /**
     * Read after permissions are granted: true runs initiateCall, false runs setupForAnswering.
     */
    var startingCall = false
    /**
     * Inside initiateCall, true means call callUser and false means call the users of thread.
     */
    var chatUser = false


    // vars for answering a call
    var incomingAvatarUrl: String? = ""
    /**
     * Copied from the VIDEO_CALL_* extras; getStringExtra gives null for any extra that is
     * missing.
     */
    var incomingSessionId: String? = ""
    var incomingTokenId: String? = ""
    var incomingHandle: String? = ""


    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    /**
     * bindViews must run before the mode branches, because they set the visibility of lateinit
     * views that it assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_call)
        bindViews()

        // Three modes depend only on which key is present: VIDEO_CALL_KEY means incoming,
        // VIDEO_CALL_USER means an outgoing call to one user, and anything else means a thread.
        // The value of VIDEO_CALL_KEY itself is never read.
        if (intent.hasExtra("VIDEO_CALL_KEY")) {
            this.incomingTokenId = intent.getStringExtra("VIDEO_CALL_TOKEN")
            this.incomingSessionId = intent.getStringExtra("VIDEO_CALL_SESSION")
            this.incomingAvatarUrl = intent.getStringExtra("VIDEO_CALL_AVATAR")
            this.incomingHandle = intent.getStringExtra("VIDEO_CALL_HANDLE")

            // Removes the extras from this activity's intent once the fields hold their values, so
            // later reads of the intent find none of them.
            intent.removeExtra("VIDEO_CALL_TOKEN")
            intent.removeExtra("VIDEO_CALL_SESSION")
            intent.removeExtra("VIDEO_CALL_AVATAR")
            intent.removeExtra("VIDEO_CALL_HANDLE")

            answerControls.visibility = View.VISIBLE
            sendMessageBox.visibility = View.VISIBLE

        } else if (intent.hasExtra("VIDEO_CALL_USER")) {
            this.chatUser = true
            // Takes the Serializable extra as a ThreadUser. If the extra is absent, the result is
            // null and the screen finishes.
            this.callUser = intent.extras?.get("VIDEO_CALL_USER") as ThreadUser?
            this.startingCall = intent.getBooleanExtra("STARTING_CALL", false)
            answerControls.visibility = View.GONE
            sendMessageBox.visibility = View.GONE

            if (this.callUser == null)
                finish()

        } else {
            this.thread = intent.extras?.get("THREAD_KEY") as ChatThread?
            this.startingCall = intent.getBooleanExtra("STARTING_CALL", false)
            answerControls.visibility = View.GONE
            sendMessageBox.visibility = View.GONE

            if (this.thread == null)
                finish()
        }


        setupListViews()

        // The permission result comes back through the listener after onCreate has returned, so no
        // call setup happens inside onCreate itself.
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .withListener(object : MultiplePermissionsListener {
                    // This runs whether or not the permissions were granted. Without every permission
                    // the screen closes; otherwise the branch depends only on startingCall.
                    override fun onPermissionsChecked(response: MultiplePermissionsReport) {
                        if (!response.areAllPermissionsGranted()) {
                            finish()
                            return
                        }

                        // if the starting call is true (it is the one asking the other person to connect)
                        if (startingCall) {

                            // initiate call
                            initiateCall()
                        } else {
                            // setup for receiving
                            setupForAnswering()
                        }
                    }

                    // Explains the request in a dialog that cannot be dismissed by tapping outside
                    // it. Cancel tells Dexter to drop the request, and Grant lets the system
                    // prompt go ahead.
                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>, token: PermissionToken) {
                        token.let {

                            val permissionsDialog =
                                    AlertDialog.Builder(this@VideoCallActivity)
                                            .setTitle("Permissions Required")
                                            .setMessage("Lyf will need these permissions allowed in order to make a video call.")
                                            .setNegativeButton("Cancel", { dialog, which ->
                                                it.cancelPermissionRequest()
                                                AudioManager.getInstance(this@VideoCallActivity)?.playSound(R.raw.ui_xbutton)
                                                dialog.dismiss()})

                                            .setPositiveButton("Grant Permissions", { dialog, which ->
                                                it.continuePermissionRequest()
                                                dialog.dismiss()
                                            })
                                            .create()
                            permissionsDialog.setCancelable(false)
                            permissionsDialog.show()
                            AudioManager.getInstance(this@VideoCallActivity)?.playSound(R.raw.ui_popup)

                        }                    }
                }).check()

     // Keeps the display awake for as long as this window is showing.
     window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Joins the caller's existing session with the session id and token from the intent, and hides
     * the answer buttons first so they cannot be tapped twice.
     */
    private fun answerCall() {
        answerControls.visibility = View.GONE
        sendMessageBox.visibility = View.GONE
        connectionStatus.text = String.format("Connecting")

        videoSession = Session.Builder(this, API_KEY, incomingSessionId).build()
        videoSession?.setSessionListener(this)

        videoSession?.connect(incomingTokenId)
    }

    /**
     * For example, a handle of "pilot" shows "Incoming Call from pilot"; a null handle is
     * formatted as "null".
     */
    fun setupForAnswering() {
        singleAvatar?.loadImage(this.incomingAvatarUrl)
        connectionStatus.text = String.format("Incoming Call from %s", this.incomingHandle)
        answerControls.visibility = View.VISIBLE
        sendMessageBox.visibility = View.VISIBLE
    }

    /**
     * Both branches run the same steps: show the callee's avatar, make a new callId, ask
     * userManager.createCall for a session, then connect using the returned session_id and
     * token_id. On error the stack trace is only printed, and the status stays at "Connecting...".
     */
    fun initiateCall() {



        if (chatUser) {
            singleAvatar?.loadImage(callUser!!.avatarUrl)
            connectionStatus.text = String.format("Connecting...")

            callId = UUID.randomUUID().toString()

            // Wraps the single user in a one-element list so that createCall receives the same
            // list shape as in the thread branch.
            var arrayList = ArrayList<ThreadUser>()
            arrayList.add(callUser!!)


            compositeDisposable?.add(userManager!!.createCall(callId, arrayList)
                    .subscribe({ sessionData: VideoCallSessionInfo ->
                        connectionStatus.text = String.format("Calling %s", callUser!!.displayName)
                        // The success callback builds and connects the session, so the connection
                        // can only start after the server has replied.
                        videoSession = Session.Builder(this, API_KEY, sessionData.session_id).build()
                        videoSession?.setSessionListener(this)
                        videoSession?.connect(sessionData.token_id)
                    }, {error ->
                        error.printStackTrace()
                    }))
        } else {


            // The avatar and the name shown later both come from the first user in the thread, so
            // this branch expects the thread to have at least one user.
            singleAvatar?.loadImage(thread!!.users[0].avatarUrl)
            connectionStatus.text = String.format("Connecting...")

            callId = UUID.randomUUID().toString()

            compositeDisposable?.add(userManager!!.createCall(callId, thread!!.users)
                    .subscribe({ sessionData: VideoCallSessionInfo ->
                        connectionStatus.text = String.format("Calling %s", thread!!.users[0].displayName)
                        videoSession = Session.Builder(this, API_KEY, sessionData.session_id).build()
                        videoSession?.setSessionListener(this)
                        videoSession?.connect(sessionData.token_id)
                    }, { error ->
                        error.printStackTrace()
                    }))
        }
    }


    /**
     * Leaving by any route, such as back, decline or the chat link, disconnects a session if one
     * exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoSession?.disconnect()
    }


    /**
     * Assigns every lateinit view and sets every click handler. Handlers that use connectionStatus
     * work even though it is assigned further down, because they only run on a later click.
     */
    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this@VideoCallActivity)?.playSound(R.raw.ui_back)
            finish()
        }

        end = findViewById(R.id.end)
        flipCamera = findViewById(R.id.camera)
        toggleMicrophone = findViewById(R.id.microphone)

        // Does not finish here; the screen closes when onDisconnected is called after the
        // disconnect completes.
        end.setOnClickListener {
            connectionStatus.visibility = View.VISIBLE
            connectionStatus.text = String.format("Disconnecting")
            videoSession?.disconnect()
        }

        toggleMicrophone.setOnClickListener {

            // Keeps the icon, the flag and the published audio in step with each other. If
            // mPublisher is still null, only the icon and the flag change.
            if (!microphoneMuted) {
                microphoneMuted = true
                toggleMicrophone.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mic_off))
                mPublisher?.setPublishAudio(false)

            } else {
                microphoneMuted = false
                toggleMicrophone.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.mic_on))
                mPublisher?.setPublishAudio(true)
            }
        }


        controls = findViewById(R.id.controls)
        answerControls = findViewById(R.id.answer_controls)
        sendMessageBox = findViewById(R.id.send_message)

        // Opens the chat detail screen for this thread and closes the call screen.
        sendMessageBox.setOnClickListener {
            val intent = Intent(this, ChatDetailActivity::class.java)
            intent.putExtra("THREAD_KEY", thread!! as Serializable)
            startActivity(intent)
            finish()
        }

        answer = findViewById(R.id.answer)
        decline = findViewById(R.id.decline)

        answer.setOnClickListener {
            answerCall()
        }

        flipCamera.setOnClickListener {
            mPublisher?.cycleCamera()
        }

        // Declining only finishes the activity; before an answer no session exists, so onDestroy
        // has nothing to disconnect.
        decline.setOnClickListener {
            finish()
        }

        connectionStatus = findViewById(R.id.connection_status)
        singleAvatar = findViewById(R.id.single_avatar)
        singleAvatar?.setFullscreenAction(false)

        mPublisherViewContainer = findViewById(R.id.publisher_container)
        mSubscriberViewContainer = findViewById(R.id.subscriber_container)


    }


    /**
     * Runs once the connect call succeeds. It creates the local publisher, swaps the avatar and
     * status text for the call controls, shows the camera preview and publishes it to the session.
     */
    override fun onConnected(session: Session?) {
        Log.i("VIDEO.CALL", "Session Connected")
        mPublisher = Publisher.Builder(this).build()

        mPublisher!!.setPublisherListener(this)

        singleAvatar?.visibility = View.GONE
        connectionStatus.visibility = View.GONE
        controls.visibility = View.VISIBLE


        mPublisherViewContainer!!.addView(mPublisher!!.view)
        mPublisherViewContainer!!.visibility = View.VISIBLE

        // Draws the local preview surface above the remote video surface; without this the two
        // SurfaceViews can overlap so the preview is hidden.
        if (mPublisher!!.view is GLSurfaceView) {
            (mPublisher!!.view as GLSurfaceView).setZOrderOnTop(true)
        }

        videoSession!!.publish(mPublisher)


    }

    override fun onDisconnected(session: Session?) {
        Log.i("VIDEO.CALL", "Session Disconnected")
        finish()
    }

    /**
     * Only the first remote stream is subscribed; later streams are ignored while mSubscriber is
     * set.
     */
    override fun onStreamReceived(session: Session?, stream: Stream?) {
        if (mSubscriber == null) {
            mSubscriber = Subscriber.Builder(this, stream!!).build()
            videoSession!!.subscribe(mSubscriber)
            mSubscriberViewContainer!!.addView(mSubscriber!!.view)
        }

        Log.i("VIDEO.CALL", "Stream Received")
    }

    /**
     * Any dropped stream clears the current subscriber without checking which stream it was, so
     * the next stream received will be shown.
     */
    override fun onStreamDropped(session: Session?, stream: Stream) {
        Log.i("VIDEO.CALL", "Stream Dropped")

        if (mSubscriber != null) {
            mSubscriber = null
            mSubscriberViewContainer!!.removeAllViews()
        }
    }

    /**
     * Session errors are only logged; the screen stays open and its text does not change.
     */
    override fun onError(session: Session?, opentokError: OpentokError) {
        Log.e("VIDEO.CALL", "Session error: " + opentokError.message)

    }

    /**
     * The publisher stream callbacks only log.
     */
    override fun onStreamCreated(publisherKit: PublisherKit?, stream: Stream?) {
        Log.i("VIDEO.CALL", "Publisher onStreamCreated")
    }

    override fun onStreamDestroyed(publisherKit: PublisherKit?, stream: Stream?) {
        Log.i("VIDEO.CALL", "Publisher onStreamDestroyed")

    }

    /**
     * Publisher errors are only logged, so audio and video controls keep acting on the same
     * publisher.
     */
    override fun onError(publisherKit: PublisherKit?, opentokError: OpentokError) {
        Log.e("VIDEO.CALL", "Publisher error: " + opentokError.message)

    }

    fun setupListViews() {

    }
}
