/*
 * Gives the app's screens a shared base that connects each one to the user manager, the event bus
 * and the store billing client during onCreate, and releases them in onDestroy. Most server
 * requests started here are collected in one CompositeDisposable, and their results go to consumer
 * classes or to inline lambdas that update dialogs. Store purchases travel from the billing
 * listeners, or from the startup reconciliation in querySkuDetails, into createPurchase, which
 * reports them to the server. On each resume the activity reconnects billing, may lock itself
 * behind a biometric prompt run by showFingerprintDialog and authenticationCheck, refreshes data
 * at most once per five minutes and may ask for a rating. The other methods are reusable dialogs,
 * intent builders, an S3 upload helper and small view extensions, and they assume onCreate has
 * already set userManager, prefs and compositeDisposable.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtilityOptions
import com.amazonaws.services.s3.AmazonS3Client
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.facebook.login.LoginManager
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.GetTokenResult
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Notification
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.Requests.PromoCodeRequest
import com.velredex.android.DataModels.User
import com.velredex.android.Fragments.BottomSheet.NewBeatBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.BroadcastObservable
import com.velredex.android.Util.Constants
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.RxBus
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.AppOverride
import com.velredex.android.Util.AppPreferences
import com.velredex.android.Utility.CustomBottomNavigation
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.Utility.Views.NavChatWithBadge
import com.velredex.android.di.AppComponent
import com.velredex.android.di.UserComponent
import com.velredex.android.networking.UserManager
import com.makeramen.roundedimageview.RoundedImageView

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Observable
import java.util.Observer
import java.util.concurrent.Executor
import java.util.concurrent.Executors

import okhttp3.OkHttpClient

/**
 * Subclasses inherit a fixed lifecycle. onCreate wires dependencies and billing. onResume reruns
 * the biometric lock, the refresh throttle and the rating prompt. onDestroy releases
 * subscriptions, billing and the broadcast observer. Subclasses must supply onUserComponentSetup
 * and may override the open hooks childUpdate, loadMessages, refreshActionComplete, scrollToTop,
 * showExploreAllPage, setNotificationRead and logOut. The Observer interface is fed by
 * BroadcastObservable, which registers this activity in onCreate and removes it in onDestroy.
 */
abstract class BaseActivity : AppCompatActivity(), Interfaces.DataInterface,
        Interfaces.ReactionInterface, Observer, Interfaces.ExpectingReaction, Interfaces.FingerprintInterface {

    /**
     * Chooses the remote folder in uploadToS3. The constant's name is lowercased and given a
     * trailing s, so BANNER uploads under banners/, AVATAR under avatars/ and ATTACHMENT under
     * attachments/. Renaming a constant changes both where files land and the URL passed to the
     * upload callback.
     */
    enum class UploadType {
        BANNER,
        AVATAR,
        ATTACHMENT
    }

    /**
     * Assigned in setupUnauthorizedHandler during onCreate and read unconditionally in onDestroy.
     * A subclass that overrides setupActivityComponent without calling super leaves it unset, and
     * onDestroy then throws UninitializedPropertyAccessException.
     */
    lateinit var unauthDisposable: Disposable

    /**
     * Taken from the app component in setupActivityComponent. Its only use here is the
     * subscription in setupUnauthorizedHandler, which dereferences it with !!, so it must be
     * assigned before that call.
     */
    private var bus: RxBus? = null
    private var isSessionStartedCalled: Boolean = false
    /**
     * Captured once in setupUserComponent from isUserSessionStartedOrStartSessionIfPossible and
     * never updated afterwards. While it is false, UnauthorizedApp events are ignored, so an
     * activity created without a session does not send the user to login, even if a session starts
     * later.
     */
    private var isUserSessionStarted: Boolean = false
    var chatWithBadge: NavChatWithBadge? = null

    /**
     * Set in onCreate from fingerprintStatus and by the fingerprintAvailable and
     * fingerprintUnavailable callbacks. onResume offers the biometric lock only while this is
     * true.
     */
    var biometricsAvailable = false
    /**
     * Subclasses post these callbacks on handler and typingHandler. clearRunner and
     * clearTypingRunner remove only the Runnable currently stored here, so replace a field only
     * after clearing it, or the earlier post stays queued.
     */
    var runner: Runnable? = null
    var typingRunner: Runnable? = null
    var typingHandler: Handler? = null
    var scroll: ScrollView? = null

    var userManager: UserManager? = null
    /**
     * Created in onCreate and cancelled in onDestroy. The cancel listener attached to it does
     * nothing.
     */
    var signal: CancellationSignal? = null
    /**
     * Collects the server subscriptions started by this class and is created in onCreate after
     * setupActivityComponent has run. onDestroy and fingerprintFail only clear it and never
     * dispose it, so it still accepts new work afterwards. Callers that use ?. skip the whole
     * request, arguments included, while it is null, and callers that use !! throw.
     */
    var compositeDisposable: CompositeDisposable? = null
    var socketingClient: OkHttpClient? = null
    /**
     * Starts as a single-thread executor from onCreate. authenticationCheck replaces it with the
     * main-thread executor so the biometric callbacks can touch dialogs, and onDestroy sets it to
     * null.
     */
    var executor: Executor? = null
    var biometricPrompt: BiometricPrompt? = null

    lateinit var prefs: AppPreferences
    /**
     * Each connectBilling call, from onCreate and from every onResume, assigns a freshly built
     * client here. onDestroy ends the connection and nulls the field, so later billing calls made
     * through ?. do nothing.
     */
    var billingClient: BillingClient? = null
    var handler: Handler? = null

    /**
     * Set only by createImageFile. Because it is lateinit, reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var currentPhotoPath: String
    var photoFile: File? = null
    var currentPhotoUri: Uri? = null
    /**
     * Time of the last refreshData that onResume triggered. Null means no refresh has happened
     * yet, which forces one on the first resume.
     */
    var lastRefreshDate: Date? = null
    /**
     * Overlay shown behind the system biometric prompt. The prompt callbacks in
     * authenticationCheck dereference it with !!, so authenticationCheck should run only after
     * showFingerprintDialog has created it.
     */
    var fingerPrintDialog: Dialog? = null
    /**
     * Holds only the latest loading overlay. Calling showLoadingOverlay twice before
     * removeLoadingOverlay loses the reference to the first dialog, so pair each show with exactly
     * one remove.
     */
    var loadingDialog: Dialog? = null
    var swipeLayout: SwipeRefreshLayout? = null

    /**
     * Written through setExpectingReaction from the ExpectingReaction interface. Nothing in this
     * class reads it.
     */
    var reactionExpectation = false

    val purchaseUpdateListener = PurchasesUpdatedListener { billingResult: BillingResult?, purchases: List<Purchase>? ->
        AsyncTask.execute {
        } }
    var purchaseInterface: Interfaces.inAppPurchaseInterface? = null

    /**
     * Formats attachment dates in showFullscreenImageDialog as the full month name, the day, then
     * a four-digit year. The month name comes from the device's default locale.
     */
    var simpleDateFormat = SimpleDateFormat("MMMM d, yyyy")

    var attachmentUris: MutableList<LocalAttachmentHolder> = ArrayList()
    var createAttachmentId = ""

    /**
     * Supplied by subclasses that have a bottom bar. Both uses here go through ?., so screens
     * without one skip the tab switch and the badge refresh.
     */
    var customBottomNavigation: CustomBottomNavigation? = null

    /**
     * showFingerprintDialog also calls this directly when strong biometrics are unavailable, so it
     * has to cope with fingerPrintDialog still being null.
     */
    override fun fingerprintPass() {
        fingerPrintDialog?.dismiss()
    }

    /**
     * Clearing first disposes every request in flight, so none of their result consumers runs
     * against an activity that logOut(false) is about to finish.
     */
    override fun fingerprintFail() {
        fingerPrintDialog?.dismiss()
        if (compositeDisposable != null && !compositeDisposable!!.isDisposed)
            compositeDisposable?.clear()
        logOut(false)
    }

    /**
     * Both availability callbacks only update the flag that onResume checks. onCreate calls one of
     * them after setting the same flag, so overrides learn the outcome of the startup check.
     */
    override fun fingerprintUnavailable() {
        biometricsAvailable = false
    }

    override fun fingerprintAvailable() {
        biometricsAvailable = true
    }

    /**
     * Reads through userManager with !!, so it throws NullPointerException until
     * setupActivityComponent has run inside onCreate.
     */
    val user: User
        get() = userManager!!.user

    /**
     * Asks the server for a thread with the given users. The result goes to an OpenChatConsumer
     * holding this activity and failures go to ChatOpenErrorConsumer. While compositeDisposable is
     * null, the ?. call skips the request entirely.
     */
    fun createAndOpenChatWithUser(users: List<Creator>) {
        compositeDisposable?.add(userManager!!.createThread(users).subscribe(OpenChatConsumer(this), ChatOpenErrorConsumer))
    }

    /**
     * Reports the notification as read. Success is handled by SetNotificationReadConsumer with
     * this activity and errors by SetNotificationReadErrorHandler. As with the other ?. calls,
     * nothing is sent before onCreate creates compositeDisposable.
     */
    open fun setNotificationRead(notification: Notification) {
        compositeDisposable?.add(userManager!!.notificationRead(notification).subscribe(SetNotificationReadConsumer(this), SetNotificationReadErrorHandler))
    }

    /**
     * Switches the bottom bar to tab index 1, passing false as the second argument. On screens
     * with no customBottomNavigation it does nothing.
     */
    open fun showExploreAllPage() {
        customBottomNavigation?.setCurrentTab(1, false)
    }

    /**
     * Invoked from setupUserComponent inside onCreate, before prefs and compositeDisposable exist.
     * Implementations must not read prefs, which would throw because it is lateinit, and any
     * compositeDisposable?.add they make is silently skipped. The component passed in may be null.
     */
    protected abstract fun onUserComponentSetup(userComponent: UserComponent?)

    override fun setExpectingReaction(expect: Boolean) {
        reactionExpectation = expect
    }

    /**
     * Removes the stored typing Runnable from typingHandler. A Runnable that is already running,
     * or another one posted earlier, is not affected.
     */
    fun clearTypingRunner() {
        if (typingRunner != null) {
            typingHandler?.removeCallbacks(typingRunner!!)
        }
    }

    /**
     * Does the same as clearTypingRunner, but for runner on handler.
     */
    fun clearRunner() {
        if (runner != null) {
            handler?.removeCallbacks(runner!!)
        }
    }

    @Throws(IOException::class)
    private fun writeToTempImageAndGetPathUri(inContext: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // Because every call uses the same name, two images processed back to back share one file.
        // A caller must finish with the first path before asking for another.
        val file = File(getExternalFilesDir(null), "tmp")
        val fileStream = FileOutputStream(file)
        bytes.writeTo(fileStream)
        fileStream.close()
        return Uri.parse(file.absolutePath)
    }

    /**
     * Turns a Uri with an authority, such as a content Uri, into the path of a local JPEG copy. A
     * Uri without an authority returns null straight away. A FileNotFoundException while opening
     * the stream also returns null, but other IOExceptions raised while writing the copy are not
     * caught here and reach the caller. Whenever a stream was opened, finally closes it.
     */
    fun getImageUrlWithAuthority(context: Context, uri: Uri): String? {
        var inputStream: InputStream? = null
        if (uri.authority != null) {
            return try {
                inputStream = context.contentResolver.openInputStream(uri)
                val bmp = BitmapFactory.decodeStream(inputStream)
                writeToTempImageAndGetPathUri(context, bmp).toString()
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                null
            } finally {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * Uses the focused view's window token, so it does nothing when no view currently has focus.
     */
    fun hideSoftInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager //hide keyboard
        if (imm != null && currentFocus != null)
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Builds the picker but does not show it. The caller shows it and must close it through its
     * CountrySelectedInterface, because both close icons only call iface.closeDialog(). The name
     * and code string arrays are paired by index, so they must have the same length and the same
     * order.
     */
    fun showCountryPickerDialog(iface: Interfaces.CountrySelectedInterface): Dialog {
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_country_picker)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)


        // The adapter displays locations and codes, and the filter changes them in place.
        // locationNames and locationCodes are untouched copies of the full arrays, used to rebuild
        // the displayed lists.
        val locations: MutableList<String> = resources.getStringArray(R.array.location_names).toMutableList()
        val locationNames = ArrayList(locations)
        val codes: MutableList<String> = resources.getStringArray(R.array.location_codes).toMutableList()
        val locationCodes = ArrayList(codes)

        val countryRecycler = promptDialog.findViewById<RecyclerView>(R.id.countries)
        val searchText = promptDialog.findViewById<EditText>(R.id.search_box)

        val imgClose = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)

        // Runs after each edit. Empty text restores both full lists. Any other text keeps the
        // entries whose name or code contains it, ignoring case, so typing us keeps every name
        // containing US and every code containing US. Both lists are cleared and refilled together
        // so they stay aligned for the adapter.
        searchText.afterTextChanged {
            if (it == "") {
                locations.clear()
                locations.addAll(locationNames)

                codes.clear()
                codes.addAll(locationCodes)
                countryRecycler.adapter!!.notifyDataSetChanged()
            } else {
                locations.clear()
                codes.clear()
                // i indexes both full lists, so a match on either the name or its code adds the
                // pair taken from the same position.
                for ((i, item: String) in locationNames.withIndex()) {
                    if (item.toUpperCase().contains(it.toUpperCase()) || locationCodes[i].toUpperCase().contains(it.toUpperCase())) {
                        locations.add(item)
                        codes.add(locationCodes[i])
                    }
                }
                countryRecycler.adapter!!.notifyDataSetChanged()
            }
        }

        // The adapter receives the same list instances that the filter changes. If locations or
        // codes were replaced with new lists, the adapter would keep showing stale data after
        // notifyDataSetChanged.
        countryRecycler.layoutManager = LinearLayoutManager(this)
        countryRecycler.adapter = Adapters.LocationListAdapter(locations, codes, this, iface)

        imgClose.setOnClickListener { view: View? -> iface.closeDialog() }
        quickExit.setOnClickListener { view: View? -> iface.closeDialog() }
        return promptDialog
    }

    /**
     * When strong biometrics can authenticate, shows the lock overlay and starts the system prompt
     * through authenticationCheck. Otherwise it unlocks at once, stores a decision date of 0 and
     * sets skip_biometrics to true.
     */
    fun showFingerprintDialog() {
        if (fingerprintStatus) {
            packageManager.getActivityInfo(componentName, 0).themeResource
            fingerPrintDialog = Dialog(this, R.style.TransparentStatusBar)
            fingerPrintDialog?.setContentView(R.layout.dialog_fingerprint_overlay)

            val window = fingerPrintDialog?.window
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            fingerPrintDialog?.show()
            authenticationCheck()
            val audioManager = AudioManager.getInstance(this)
            audioManager?.playSound(R.raw.ui_popup)

        } else {
            fingerprintPass()
            // onResume requires a decision date above 0 before showing the lock, so writing 0 here
            // stops the lock from being offered on later resumes until something stores a positive
            // date again.
            prefs.setLong(R.string.biometric_decision_date, 0)
            prefs.setBoolean(R.string.skip_biometrics, true)
        }
    }

    /**
     * Marks has_seen_privacy_dialog as soon as the dialog is shown, not when it closes, so leaving
     * through quick exit still counts as seen.
     */
    fun showPrivacyDialog() {
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_privacy_descriptions)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val imgClose = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val btnDismiss = promptDialog.findViewById<Button>(R.id.dismiss)

        val contentLayout = promptDialog.findViewById<ConstraintLayout>(R.id.content)

        imgClose.setOnClickListener { promptDialog.dismiss() }
        btnDismiss.setOnClickListener { promptDialog.dismiss() }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        promptDialog.show()
        // The slide-up starts right after show. The sound and the shake come only when the 900 ms
        // slide ends.
        animateViewUpAndShake(contentLayout, R.raw.ui_popup)
        prefs.setBoolean(R.string.has_seen_privacy_dialog, true)
    }


    /**
     * Uses the AnimatedDialog style and a plain slide-up with no shake. The sound plays
     * immediately, before the slide finishes.
     */
    fun showDatingSignupDialog() {
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.AnimatedDialog)
        promptDialog.setContentView(R.layout.dialog_dating_signup)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)

        val btnDismiss = promptDialog.findViewById<Button>(R.id.dismiss)
        val contentLayout = promptDialog.findViewById<ConstraintLayout>(R.id.content)

        btnDismiss.setOnClickListener {
            promptDialog.dismiss()
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        promptDialog.show()

        val audioManager = AudioManager.getInstance(this)
        audioManager!!.playSound(R.raw.ui_beginsession_buy)

        animateViewUp(contentLayout)
    }

    /**
     * Reuses the dating signup layout but makes its cancel button visible. Only cancel ends the
     * given thread, through endLyfSupportThread, before closing; dismiss just closes the dialog.
     */
    fun showDatingLyfLinkDialog(thread: ChatThread) {
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.AnimatedDialog)
        promptDialog.setContentView(R.layout.dialog_dating_signup)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)

        val btnDismiss = promptDialog.findViewById<Button>(R.id.dismiss)
        val btnCancel = promptDialog.findViewById<Button>(R.id.cancel)
        val contentLayout = promptDialog.findViewById<ConstraintLayout>(R.id.content)

        btnCancel.visibility = View.VISIBLE

        btnDismiss.setOnClickListener {
            promptDialog.dismiss()
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        btnCancel.setOnClickListener {
            endLyfSupportThread(thread)
            promptDialog.dismiss()
        }
        promptDialog.show()

        animateViewUpAndShake(contentLayout, R.raw.bewitched3)
    }

    /**
     * Slides the view up over 900 ms, from 2000 px below its place to its final position. When the
     * slide ends, it plays the given sound resource, waits 100 ms and then shakes the view with
     * asShaky.
     */
    fun animateViewUpAndShake(view: View, sound: Int) {
        val translateAnimation: Animation = TranslateAnimation(0.0f, 0.0f, 2000.0f, 0.0f)
        translateAnimation.duration = 900
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {}
            override fun onAnimationRepeat(arg0: Animation) {}
            override fun onAnimationEnd(arg0: Animation) {
                val audioManager = AudioManager.getInstance(this@BaseActivity)
                audioManager!!.playSound(sound)
                // Thread.sleep runs on the main thread inside the animation callback, so the whole
                // UI is held for these 100 ms between the sound and the shake.
                Thread.sleep(100)
                view.asShaky()
            }
        })
        view.startAnimation(translateAnimation)
    }

    /**
     * Uses the same 2000 px, 900 ms slide as animateViewUpAndShake, with no sound or shake
     * afterwards.
     */
    fun animateViewUp(view: View) {
        val translateAnimation: Animation = TranslateAnimation(0.0f, 0.0f, 2000.0f, 0.0f)
        translateAnimation.duration = 900
        view.startAnimation(translateAnimation)
    }

    /**
     * Shows a full-screen overlay in the AnimatedDialog style and keeps it in loadingDialog for
     * removeLoadingOverlay.
     */
    fun showLoadingOverlay() {
        packageManager.getActivityInfo(componentName, 0).themeResource

        loadingDialog = Dialog(this, R.style.AnimatedDialog)
        loadingDialog?.setContentView(R.layout.dialog_loading_overlay)

        val window = loadingDialog?.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        loadingDialog?.show()

    }

    /**
     * Dismisses only the latest overlay. The ?. call makes this a no-op when no overlay has been
     * shown.
     */
    fun removeLoadingOverlay() {
        loadingDialog?.dismiss()
    }

    /**
     * Only checks that the code is non-empty. An empty entry shows the error styling and leaves
     * the dialog open. A non-empty code closes the dialog first and then submits the code; on
     * success, an alert reports the number of coins from the response and a sound plays.
     */
    fun showPromoCodeDialog() {
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_promo_code)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val imgClose = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val activateButton = promptDialog.findViewById<Button>(R.id.activate)
        val inputContainer = promptDialog.findViewById<TextInputLayout>(R.id.promo_form)
        val inputText = promptDialog.findViewById<TextInputEditText>(R.id.promo_input)

        imgClose.setOnClickListener { promptDialog.dismiss() }
        activateButton.setOnClickListener {
            val promoCode = inputText.text.toString()
            if (promoCode.isNotEmpty()) {
                promptDialog.dismiss()
                // Inside these lambdas, this is still the activity, because Kotlin lambdas do not
                // rebind this, so the AlertDialog and AudioManager receive the activity as their
                // context.
                compositeDisposable!!.add(userManager!!.submitPromo(PromoCodeRequest().apply { promo_code = promoCode }).subscribe({
                    val message = "Congratulations! You received " + it.coins + " coins. Enjoy!"
                    val audioManager = AudioManager.getInstance(this)
                    audioManager!!.playSound(R.raw.tada)
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(message).setTitle("Promo Code Successfully Evoked")
                            .setPositiveButton("Ok") { dialog: DialogInterface, _ ->
                                dialog.dismiss()
                            }
                            .create()
                    builder.show()
                }, {
                    setErrorView(inputContainer, inputText, "Invalid Promo Code", false)
                }))
            } else {
                setErrorView(inputContainer, inputText, "Invalid Promo Code", false)
            }
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }

        promptDialog.show()

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * Both branches replace the hint with errorText, so returning to the normal state with reset
     * true needs the original hint passed as errorText. reset true applies teal text and the
     * regular hint style; false applies red text and the error hint style.
     */
    fun setErrorView(container: TextInputLayout, form: TextInputEditText, errorText: String, reset: Boolean) {
        if (reset) {
            container.hint = errorText
            form.setTextColor(ContextCompat.getColor(this, R.color.deep_teal))
            container.setHintTextAppearance(R.style.regular_hint)
        } else {
            container.hint = errorText
            form.setTextColor(ContextCompat.getColor(this, R.color.error_red))
            container.setHintTextAppearance(R.style.error_hint)
        }
    }

    /**
     * buttonSelection starts at 0, and only the two cards change it, to 1 or 2. Pressing subscribe
     * without choosing a card passes 0, which matches no branch in promptSubscriptionBilling, so
     * only its sound plays.
     */
    @Deprecated("No longer used.")
    fun showSubsPurchaseDialog() {
        var buttonSelection = 0
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_subscription_new)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val closePrompt = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val btnDismiss = promptDialog.findViewById<Button>(R.id.dismiss)

        val premiumButton = promptDialog.findViewById<CardView>(R.id.premium)
        val proButton = promptDialog.findViewById<CardView>(R.id.pro)

        val premiumTitle = promptDialog.findViewById<TextView>(R.id.title1)
        val premiumSub1 = promptDialog.findViewById<TextView>(R.id.sub1_1)
        val premiumSub2 = promptDialog.findViewById<TextView>(R.id.sub1_2)

        val proTitle = promptDialog.findViewById<TextView>(R.id.title2)
        val proSub1 = promptDialog.findViewById<TextView>(R.id.sub2_1)
        val proSub2 = promptDialog.findViewById<TextView>(R.id.sub2_2)

        val contentLayout = promptDialog.findViewById<ConstraintLayout>(R.id.content)

        val white = ContextCompat.getColor(this, R.color.white)
        val teal = ContextCompat.getColor(this, R.color.deep_teal)
        val grey = ContextCompat.getColor(this, R.color.body_text_grey)

        // The first card selects 1, the subscription branch of promptSubscriptionBilling. The
        // second card selects 2, which opens openPremiumPlusPurchaseFlow.
        premiumButton.setOnClickListener {
            proTitle.setTextColor(grey)
            proSub2.setTextColor(grey)

            proSub1.setTextColor(teal)
            proSub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            premiumTitle.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            premiumSub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            premiumSub1.setTextColor(white)
            premiumTitle.setTextColor(white)
            premiumSub2.setTextColor(white)

            buttonSelection = 1
            btnDismiss.text = "Subscribe for $15 monthly"
        }
        proButton.setOnClickListener {
            proTitle.setTextColor(white)
            proSub2.setTextColor(white)

            proSub1.setTextColor(white)
            proSub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)

            premiumTitle.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke))
            premiumSub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)
            premiumSub1.setTextColor(grey)
            premiumTitle.setTextColor(grey)
            premiumSub2.setTextColor(grey)

            buttonSelection = 2
            btnDismiss.text = "Subscribe for $30 monthly"
        }
        closePrompt.setOnClickListener { promptDialog.dismiss() }
        btnDismiss.setOnClickListener {
            promptSubscriptionBilling(buttonSelection)
            promptDialog.dismiss()
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        promptDialog.show()
        animateViewUp(contentLayout)

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * Selections 0, 1 and 2 go to promptCoinBilling, which maps them to the 600, 1200 and 2400
     * credit SKUs. Because the default is 0, pressing purchase without choosing buys the first
     * bundle's SKU.
     */
    @Deprecated("No longer used.")
    fun showBuyLyfSupportSessionDialog() {
        var buttonSelection = 0
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_coin_purchase)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val contentLayout = promptDialog.findViewById<ConstraintLayout>(R.id.content)
        val closePrompt = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val btnDismiss = promptDialog.findViewById<Button>(R.id.dismiss)


        val bundle1Btn = promptDialog.findViewById<CardView>(R.id.bundle1)
        val bundle2Btn = promptDialog.findViewById<CardView>(R.id.bundle2)
        val bundle3Btn = promptDialog.findViewById<CardView>(R.id.bundle3)

        val bundle1Title = promptDialog.findViewById<TextView>(R.id.title1)
        val bundle1Sub1 = promptDialog.findViewById<TextView>(R.id.sub1_1)
        val bundle1Sub2 = promptDialog.findViewById<TextView>(R.id.sub1_2)

        val bundle2Title = promptDialog.findViewById<TextView>(R.id.title2)
        val bundle2Sub1 = promptDialog.findViewById<TextView>(R.id.sub2_1)
        val bundle2Sub2 = promptDialog.findViewById<TextView>(R.id.sub2_2)

        val bundle3Title = promptDialog.findViewById<TextView>(R.id.title3)
        val bundle3Sub1 = promptDialog.findViewById<TextView>(R.id.sub3_1)
        val bundle3Sub2 = promptDialog.findViewById<TextView>(R.id.sub3_2)

        val white = ContextCompat.getColor(this, R.color.white)
        val teal = ContextCompat.getColor(this, R.color.deep_teal)
        val grey = ContextCompat.getColor(this, R.color.body_text_grey)

        bundle1Btn.setOnClickListener {
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle2Sub1.setTextColor(teal)
            bundle2Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle3Sub1.setTextColor(teal)
            bundle3Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle1Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle1Sub1.setTextColor(white)
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)

            buttonSelection = 0
            btnDismiss.text = "Purchase 1 Supporter Session $10"
        }
        bundle2Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle1Sub1.setTextColor(white)
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle3Sub1.setTextColor(teal)
            bundle3Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle2Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke))
            bundle2Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)
            bundle2Sub1.setTextColor(grey)
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)

            buttonSelection = 1
            btnDismiss.text = "Purchase 2 Supporter Sessions $20"
        }
        bundle3Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle1Sub1.setTextColor(white)
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle2Sub1.setTextColor(teal)
            bundle2Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle3Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke))
            bundle3Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)
            bundle3Sub1.setTextColor(grey)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            buttonSelection = 2
            btnDismiss.text = "Purchase 4 Supporter Sessions $40"
        }
        closePrompt.setOnClickListener { promptDialog.dismiss() }
        btnDismiss.setOnClickListener {
            promptCoinBilling(buttonSelection)
            promptDialog.dismiss()
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        promptDialog.show()
        animateViewUp(contentLayout)

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * Shows the user's credit balance. Selections 0 to 5 reach promptCoinBilling and map in order
     * to the 600, 1200, 2400, 3000, 4200 and 7800 credit SKUs. As in the other dialogs, no choice
     * leaves the selection at 0.
     */
    @Deprecated("No longer used.")
    fun showCoinsPurchaseDialog() {
        var buttonSelection = 0
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_coin_purchase_grid)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val contentLayout = promptDialog.findViewById<ConstraintLayout>(R.id.content)
        val closePrompt = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val balance = promptDialog.findViewById<TextView>(R.id.balance)
        val btnDismiss = promptDialog.findViewById<Button>(R.id.dismiss)

        val bundle1Btn = promptDialog.findViewById<CardView>(R.id.bundle1)
        val bundle2Btn = promptDialog.findViewById<CardView>(R.id.bundle2)
        val bundle3Btn = promptDialog.findViewById<CardView>(R.id.bundle3)
        val bundle4Btn = promptDialog.findViewById<CardView>(R.id.bundle4)
        val bundle5Btn = promptDialog.findViewById<CardView>(R.id.bundle5)
        val bundle6Btn = promptDialog.findViewById<CardView>(R.id.bundle6)

        val bundle1Title = promptDialog.findViewById<TextView>(R.id.title1)
        val bundle1Sub2 = promptDialog.findViewById<TextView>(R.id.sub1_2)

        val bundle2Title = promptDialog.findViewById<TextView>(R.id.title2)
        val bundle2Sub2 = promptDialog.findViewById<TextView>(R.id.sub2_2)

        val bundle3Title = promptDialog.findViewById<TextView>(R.id.title3)
        val bundle3Sub2 = promptDialog.findViewById<TextView>(R.id.sub3_2)

        val bundle4Title = promptDialog.findViewById<TextView>(R.id.title4)
        val bundle4Sub2 = promptDialog.findViewById<TextView>(R.id.sub4_2)

        val bundle5Title = promptDialog.findViewById<TextView>(R.id.title5)
        val bundle5Sub2 = promptDialog.findViewById<TextView>(R.id.sub5_2)

        val bundle6Title = promptDialog.findViewById<TextView>(R.id.title6)
        val bundle6Sub2 = promptDialog.findViewById<TextView>(R.id.sub6_2)

        val white = ContextCompat.getColor(this, R.color.white)
        val teal = ContextCompat.getColor(this, R.color.deep_teal)
        val grey = ContextCompat.getColor(this, R.color.body_text_grey)

        val user = userManager!!.user
        // Formats with grouping separators in the default locale, so a balance of 12345 shows as
        // 12,345 in an English locale.
        balance.text = String.format("%,d", user.creditCount)

        bundle1Btn.setOnClickListener {
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)
            bundle4Title.setTextColor(grey)
            bundle4Sub2.setTextColor(grey)
            bundle5Title.setTextColor(grey)
            bundle5Sub2.setTextColor(grey)
            bundle6Title.setTextColor(grey)
            bundle6Sub2.setTextColor(grey)

            bundle2Sub2.setTextColor(teal)
            bundle2Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle4Sub2.setTextColor(teal)
            bundle4Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle5Sub2.setTextColor(teal)
            bundle5Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle6Sub2.setTextColor(teal)
            bundle6Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle1Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle1Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle1Sub2.setTextColor(white)
            bundle1Title.setTextColor(white)

            buttonSelection = 0
            btnDismiss.text = "Purchase 3 Supporter Sessions $10"
        }
        bundle2Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)
            bundle4Title.setTextColor(grey)
            bundle4Sub2.setTextColor(grey)
            bundle5Title.setTextColor(grey)
            bundle5Sub2.setTextColor(grey)
            bundle6Title.setTextColor(grey)
            bundle6Sub2.setTextColor(grey)

            bundle1Sub2.setTextColor(teal)
            bundle1Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle4Sub2.setTextColor(teal)
            bundle4Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle5Sub2.setTextColor(teal)
            bundle5Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle6Sub2.setTextColor(teal)
            bundle6Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle2Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle2Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle2Sub2.setTextColor(white)
            bundle2Title.setTextColor(white)

            buttonSelection = 1
            btnDismiss.text = "Purchase 6 Supporter Sessions $20"
        }
        bundle3Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)
            bundle4Title.setTextColor(grey)
            bundle4Sub2.setTextColor(grey)
            bundle5Title.setTextColor(grey)
            bundle5Sub2.setTextColor(grey)
            bundle6Title.setTextColor(grey)
            bundle6Sub2.setTextColor(grey)

            bundle1Sub2.setTextColor(teal)
            bundle1Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle2Sub2.setTextColor(teal)
            bundle2Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle4Sub2.setTextColor(teal)
            bundle4Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle5Sub2.setTextColor(teal)
            bundle5Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle6Sub2.setTextColor(teal)
            bundle6Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle3Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle3Sub2.setTextColor(white)
            bundle3Title.setTextColor(white)

            buttonSelection = 2
            btnDismiss.text = "Purchase 12 Supporter Sessions $40"
        }
        bundle4Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)
            bundle5Title.setTextColor(grey)
            bundle5Sub2.setTextColor(grey)
            bundle6Title.setTextColor(grey)
            bundle6Sub2.setTextColor(grey)

            bundle1Sub2.setTextColor(teal)
            bundle1Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle2Sub2.setTextColor(teal)
            bundle2Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle5Sub2.setTextColor(teal)
            bundle5Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)
            bundle6Sub2.setTextColor(teal)
            bundle6Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle4Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle4Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle4Sub2.setTextColor(white)
            bundle4Title.setTextColor(white)

            buttonSelection = 3
            btnDismiss.text = "Purchase 18 Supporter Sessions $60"
        }
        bundle5Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)
            bundle4Title.setTextColor(grey)
            bundle4Sub2.setTextColor(grey)
            bundle6Title.setTextColor(grey)
            bundle6Sub2.setTextColor(grey)

            bundle1Sub2.setTextColor(teal)
            bundle1Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle2Sub2.setTextColor(teal)
            bundle2Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle4Sub2.setTextColor(teal)
            bundle4Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle6Sub2.setTextColor(teal)
            bundle6Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle5Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle5Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle5Sub2.setTextColor(white)
            bundle5Title.setTextColor(white)

            buttonSelection = 4
            btnDismiss.text = "Purchase 21 Supporter Sessions $70"
        }
        bundle6Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)
            bundle4Title.setTextColor(grey)
            bundle4Sub2.setTextColor(grey)
            bundle5Title.setTextColor(grey)
            bundle5Sub2.setTextColor(grey)

            bundle1Sub2.setTextColor(teal)
            bundle1Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle2Sub2.setTextColor(teal)
            bundle2Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle4Sub2.setTextColor(teal)
            bundle4Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle5Sub2.setTextColor(teal)
            bundle5Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)

            bundle6Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle6Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle6Sub2.setTextColor(white)
            bundle6Title.setTextColor(white)

            buttonSelection = 5
            btnDismiss.text = "Purchase 39 Supporter Sessions $110"
        }

        closePrompt.setOnClickListener { promptDialog.dismiss() }
        btnDismiss.setOnClickListener {
            promptCoinBilling(buttonSelection)
            promptDialog.dismiss()
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        promptDialog.show()
        animateViewUp(contentLayout)

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * type 1 queries details for the subscription SKU in this branch and launches the purchase
     * flow with the first result. type 2 goes to openPremiumPlusPurchaseFlow. Any other value only
     * plays the sound. The outcome of a launched flow arrives at PurchasesUpdatedListenerImpl, not
     * here.
     */
    @Deprecated("No longer used.")
    internal fun promptSubscriptionBilling(type: Int) {
        val audioManager = AudioManager.getInstance(this)
        audioManager!!.playSound(R.raw.ui_popup_v2)
        if (type == 1) {
            val skuList = ArrayList<String>()
            skuList.add("lyf.premium")
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
            // The query is asynchronous, so launchBillingFlow runs inside the response listener.
            // If billingClient is null, nothing is queried at all.
            billingClient?.querySkuDetailsAsync(params.build(),
                    object : SkuDetailsResponseListener {
                        override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                            if (skuDetailsList != null) {
                                val skuDetails = skuDetailsList[0]
                                val flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .build()
                                billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                            }
                        }
                    })
        } else if (type == 2) {
            openPremiumPlusPurchaseFlow()
        }
    }

    /**
     * Follows the same query-then-launch pattern as promptSubscriptionBilling, for the pro
     * subscription SKU.
     */
    @Deprecated("No longer used.")
    fun openPremiumPlusPurchaseFlow() {
        val skuList = ArrayList<String>()
        skuList.add("lyf.premium.pro")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient?.querySkuDetailsAsync(params.build(),
                object : SkuDetailsResponseListener {
                    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                        if (skuDetailsList != null) {
                            val skuDetails = skuDetailsList[0]
                            val flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build()
                            billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                        }
                    }
                })
    }

    /**
     * Maps a selection to one SKU and launches its purchase flow. -1 is the unlimited subscription
     * (SUBS). 0 to 8 are one-off INAPP products: 600, 1200, 2400, 3000, 4200 and 7800 credits,
     * then 2400, 1800 and 3600 credits. Indexes 2 and 6 buy the same 2400 credit SKU, and values
     * outside -1..8 only play the sound.
     */
    @Deprecated("No longer used.")
    fun promptCoinBilling(type: Int) {
        val audioManager = AudioManager.getInstance(this)
        audioManager!!.playSound(R.raw.ui_popup_v2)
        when (type) {
            -1 -> { //Lyf Unlimited subscription
                val skuList = ArrayList<String>()
                skuList.add("lyf.unlimited")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            0 -> {
                val skuList = ArrayList<String>()
                skuList.add("600.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            1 -> {
                val skuList = ArrayList<String>()
                skuList.add("1200.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            2 -> {
                val skuList = ArrayList<String>()
                skuList.add("2400.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            3 -> {
                val skuList = ArrayList<String>()
                skuList.add("3000.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            4 -> {
                val skuList = ArrayList<String>()
                skuList.add("4200.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            5 -> {
                val skuList = ArrayList<String>()
                skuList.add("7800.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            6 -> {
                val skuList = ArrayList<String>()
                skuList.add("2400.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            7 -> {
                val skuList = ArrayList<String>()
                skuList.add("1800.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            8 -> {
                val skuList = ArrayList<String>()
                skuList.add("3600.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
        }
    }

    /**
     * Puts the given length text into the time_string view. Dismiss only closes the dialog, while
     * quick exit also leaves the app through goQuickExit.
     */
    fun showLyfSupportAvailabilityDialog(length: String) {
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_lyf_support_availability)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val btnDismiss = promptDialog.findViewById<Button>(R.id.dismiss)

        val message = promptDialog.findViewById<TextView>(R.id.time_string)

        message.text = length
        btnDismiss.setOnClickListener { promptDialog.dismiss() }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        promptDialog.show()

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * Three-card purchase sheet. The first card selects 1 (the 1200 credit SKU), the second
     * selects 0 (the video response SKU) and the third selects -1 (the unlimited subscription).
     * The purchase button hands the choice to promptNewCoinBilling. With no card tapped the choice
     * stays 0, so the default purchase is the video response.
     */
    fun showNewPurchaseDialog() {
        var buttonSelection = 0
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_new_purchase_flow)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val contentLayout = promptDialog.findViewById<LinearLayout>(R.id.content)
        val closePrompt = promptDialog.findViewById<ImageButton>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)

        val termsButton = promptDialog.findViewById<TextView>(R.id.terms)

        termsButton.setOnClickListener {
        }

        val btnPurchase = promptDialog.findViewById<Button>(R.id.purchase_coins)

        val bundle1Btn = promptDialog.findViewById<CardView>(R.id.bundle1)
        val bundle2Btn = promptDialog.findViewById<CardView>(R.id.bundle2)
        val bundle3Btn = promptDialog.findViewById<CardView>(R.id.bundle3)

        val bundle1Title = promptDialog.findViewById<TextView>(R.id.title1)
        val bundle1Sub1 = promptDialog.findViewById<TextView>(R.id.sub1_1)
        val bundle1Sub2 = promptDialog.findViewById<TextView>(R.id.sub1_2)

        val bundle2Title = promptDialog.findViewById<TextView>(R.id.title2)
        val bundle2Sub1 = promptDialog.findViewById<TextView>(R.id.sub2_1)
        val bundle2Sub2 = promptDialog.findViewById<TextView>(R.id.sub2_2)

        val bundle3Title = promptDialog.findViewById<TextView>(R.id.title3)
        val bundle3Sub2 = promptDialog.findViewById<TextView>(R.id.sub3_2)

        val white = ContextCompat.getColor(this, R.color.white)
        val teal = ContextCompat.getColor(this, R.color.deep_teal)
        val grey = ContextCompat.getColor(this, R.color.body_text_grey)

        bundle1Btn.setOnClickListener {
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle2Sub1.setTextColor(teal)
            bundle2Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            // Each tap overwrites the chosen card's labels in code, so text set in the layout for
            // that card is replaced once it is selected.
            bundle1Title.text = "With feedback"
            bundle1Sub1.text = "$7.99 for 1 session"

            bundle1Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle1Sub1.setTextColor(white)
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)

            buttonSelection = 1
            btnPurchase.text = "Get a session"
        }
        bundle2Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle1Sub1.setTextColor(white)
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle2Title.text = "Video presentation"
            bundle2Sub1.text = "$2.99 for respond to 1"

            bundle2Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke))
            bundle2Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)
            bundle2Sub1.setTextColor(grey)
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)

            buttonSelection = 0
            btnPurchase.text = "Get a response"
        }
        bundle3Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle1Sub1.setTextColor(white)
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle2Sub2.setTextColor(teal)
            bundle2Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle3Title.text = "Unlimited messaging"
            bundle3Sub2.text = "$9.99 monthly"

            bundle3Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke))
            bundle3Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)

            buttonSelection = -1
            btnPurchase.text = "Subscribe to Lyf"
        }

        closePrompt.setOnClickListener {
            promptDialog.dismiss()
        }
        btnPurchase.setOnClickListener {
            promptNewCoinBilling(buttonSelection)
            promptDialog.dismiss()
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        promptDialog.show()

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * Offers the same three choices and mapping as showNewPurchaseDialog on a shorter layout,
     * whose purchase button has the dismiss id. It also slides the content up on show, and its
     * third card sets a different monthly price label.
     */
    fun showNewPurchaseDialogShorthand() {
        var buttonSelection = 0
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_new_purchase_flow_shorthand)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val termsButton = promptDialog.findViewById<TextView>(R.id.terms)

        termsButton.setOnClickListener {
        }

        val contentLayout = promptDialog.findViewById<ConstraintLayout>(R.id.content)
        val closePrompt = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val btnDismiss = promptDialog.findViewById<Button>(R.id.dismiss)


        val bundle1Btn = promptDialog.findViewById<CardView>(R.id.bundle1)
        val bundle2Btn = promptDialog.findViewById<CardView>(R.id.bundle2)
        val bundle3Btn = promptDialog.findViewById<CardView>(R.id.bundle3)

        val bundle1Title = promptDialog.findViewById<TextView>(R.id.title1)
        val bundle1Sub1 = promptDialog.findViewById<TextView>(R.id.sub1_1)
        val bundle1Sub2 = promptDialog.findViewById<TextView>(R.id.sub1_2)

        val bundle2Title = promptDialog.findViewById<TextView>(R.id.title2)
        val bundle2Sub1 = promptDialog.findViewById<TextView>(R.id.sub2_1)
        val bundle2Sub2 = promptDialog.findViewById<TextView>(R.id.sub2_2)

        val bundle3Title = promptDialog.findViewById<TextView>(R.id.title3)
        val bundle3Sub2 = promptDialog.findViewById<TextView>(R.id.sub3_2)

        val white = ContextCompat.getColor(this, R.color.white)
        val teal = ContextCompat.getColor(this, R.color.deep_teal)
        val grey = ContextCompat.getColor(this, R.color.body_text_grey)

        bundle1Btn.setOnClickListener {
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle2Sub1.setTextColor(teal)
            bundle2Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle1Title.text = "With feedback"
            bundle1Sub1.text = "$7.99 for 1 session"

            bundle1Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_accent))
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle1Sub1.setTextColor(white)
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)

            buttonSelection = 1
            btnDismiss.text = "Get a session"
        }
        bundle2Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle1Sub1.setTextColor(white)
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle3Sub2.setTextColor(teal)
            bundle3Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle2Title.text = "Video presentation"
            bundle2Sub1.text = "$2.99 for respond to 1"

            bundle2Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke))
            bundle2Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke)
            bundle2Sub1.setTextColor(grey)
            bundle2Title.setTextColor(grey)
            bundle2Sub2.setTextColor(grey)

            buttonSelection = 0
            btnDismiss.text = "Get a response"
        }
        bundle3Btn.setOnClickListener {
            bundle1Title.setTextColor(white)
            bundle1Sub2.setTextColor(white)
            bundle3Title.setTextColor(grey)
            bundle3Sub2.setTextColor(grey)

            bundle1Sub1.setTextColor(white)
            bundle1Sub1.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral)
            bundle2Sub2.setTextColor(teal)
            bundle2Sub2.background = ContextCompat.getDrawable(this, R.drawable.radius_pill_accent)

            bundle3Title.text = "Unlimited messaging"
            bundle3Sub2.text = "$7.99 monthly"

            bundle3Title.background = (ContextCompat.getDrawable(this, R.drawable.radius_pill_neutral_stroke))
            bundle3Sub2.setTextColor(grey)
            bundle3Title.setTextColor(grey)

            buttonSelection = -1
            btnDismiss.text = "Subscribe to Lyf"
        }

        closePrompt.setOnClickListener {
            promptDialog.dismiss()
        }
        btnDismiss.setOnClickListener {
            promptNewCoinBilling(buttonSelection)
            promptDialog.dismiss()
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
            goQuickExit()
        }
        promptDialog.show()

        animateViewUp(contentLayout)

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * Billing entry point for both new purchase dialogs. -1 launches the unlimited subscription
     * (SUBS); 0 launches the video response product, 1 the 1200 credit product and 2 the 3600
     * credit product (all INAPP). Other values only play the sound. createPurchase later logs its
     * own analytics event for each of these four SKUs.
     */
    fun promptNewCoinBilling(type: Int) {
        val audioManager = AudioManager.getInstance(this)
        audioManager!!.playSound(R.raw.ui_popup_v2)
        when (type) {
            -1 -> { //Lyf Unlimited subscription
                val skuList = ArrayList<String>()
                skuList.add("lyf.unlimited")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            0 -> { //Video response
                val skuList = ArrayList<String>()
                skuList.add("lyf.video")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            1 -> {
                val skuList = ArrayList<String>()
                skuList.add("1200.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
            2 -> {
                val skuList = ArrayList<String>()
                skuList.add("3600.credits")
                val params = SkuDetailsParams.newBuilder()
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
                billingClient?.querySkuDetailsAsync(params.build(),
                        object : SkuDetailsResponseListener {
                            override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?) {
                                if (skuDetailsList != null) {
                                    val skuDetails = skuDetailsList[0]
                                    val flowParams = BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .build()
                                    billingClient?.launchBillingFlow(this@BaseActivity, flowParams)
                                }
                            }
                        })
            }
        }
    }

    /**
     * Builds a new billing client that reports to PurchasesUpdatedListenerImpl, with pending
     * purchases enabled, and starts connecting. When setup finishes,
     * BillingClientStateListenerImpl may call querySkuDetails. Any exception during setup is
     * printed and swallowed.
     */
    private fun connectBilling() {
        try {
            billingClient = BillingClient.newBuilder(applicationContext)
                    .setListener(PurchasesUpdatedListenerImpl(this)).enablePendingPurchases().build()
            billingClient?.startConnection(BillingClientStateListenerImpl(this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun disconnectBilling() {
        billingClient?.endConnection()
    }

    /**
     * Receives the results of purchase flows. It holds the activity through a WeakReference, so
     * the billing client does not keep a destroyed screen reachable, and it works on the AsyncTask
     * background executor. Each purchase in the purchased state that is not dated more than 30 s
     * in the future is acknowledged if needed and then reported through createPurchase.
     */
    private class PurchasesUpdatedListenerImpl(activity: BaseActivity) : PurchasesUpdatedListener {
        val mainActivityRef: WeakReference<BaseActivity> = WeakReference(activity)
        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
            AsyncTask.execute {
                purchases?.forEach { purchase ->
                    val normalizedTime = System.currentTimeMillis() / 1000
                    // Compared in whole seconds, with a 30 s allowance. For example, a
                    // purchaseTime of 1,000,030,500 ms gives 1,000,030, and a current time of
                    // 1,000,000,000 ms gives 1,000,000 + 30, so the purchase passes; one more
                    // second in the future would be skipped.
                    if (purchase.purchaseTime / 1000 <= normalizedTime + 30) {
                        // 1 is the library's PURCHASED state, so pending and unspecified purchases
                        // are skipped here.
                        if (purchase.purchaseState == 1) {
                            if (purchase.isAcknowledged) {
                                //Pass to server
                                if (!purchase.skus.contains("lyf.premium")) {
                                    mainActivityRef.get()!!.createPurchase(purchase.skus[0], purchase.purchaseToken)
                                } else {
                                    mainActivityRef.get()!!.createPurchase(purchase.skus[0], "")
                                }
                            } else {
                                //Acknowledge purchase, then pass to server
                                val acknowledgePurchaseParams = AcknowledgePurchaseParams
                                        .newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build()
                                // Reporting waits for the acknowledge callback, so the server
                                // hears of an unacknowledged purchase only after acknowledgement
                                // has been attempted. The callback reports the purchase whatever
                                // the acknowledge result was.
                                val activity = mainActivityRef.get()!!
                                activity.billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                                    if (!purchase.skus.contains("lyf.premium")) {
                                        activity.createPurchase(purchase.skus[0], purchase.purchaseToken)
                                    } else {
                                        activity.createPurchase(purchase.skus[0], "")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts reconciliation once billing setup succeeds with response code 0, the library's OK. It
     * does not do so on the splash, login and sign-up screens, which refreshData also treats as
     * screens without a signed-in user. Disconnects are ignored; the next connectBilling from
     * onResume builds a fresh connection.
     */
    private class BillingClientStateListenerImpl(activity: BaseActivity) : BillingClientStateListener {
        private val mainActivityRef: WeakReference<BaseActivity> = WeakReference(activity)

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            if (billingResult.responseCode == 0 && mainActivityRef.get() !is SplashActivity
                    && mainActivityRef.get() !is LoginActivity
                    && mainActivityRef.get() !is SignUpActivity) {
                mainActivityRef.get()?.querySkuDetails()
            }
        }

        override fun onBillingServiceDisconnected() {}
    }

    /**
     * Reconciles store purchases with the server. First, each subscription in purchase history not
     * dated more than 30 s in the future is sent to createSubscription. Then, on a background
     * thread, the current SUBS and INAPP purchases are read, and each one in the PURCHASED state
     * is acknowledged if needed and passed to createPurchase, as PurchasesUpdatedListenerImpl
     * does.
     */
    fun querySkuDetails() {
        val skuList = ArrayList<String>()
        skuList.add("600.credits")
        skuList.add("1200.credits")
        skuList.add("1800.credits")
        skuList.add("3000.credits")
        skuList.add("4200.credits")
        skuList.add("7800.credits")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        // History holds the most recent record for each subscription SKU ever bought, expired or
        // not, so every such SKU is reported again on each successful billing setup.
        billingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, object : PurchaseHistoryResponseListener {
            override fun onPurchaseHistoryResponse(billingResult: BillingResult, records: MutableList<PurchaseHistoryRecord>?) {
                AsyncTask.execute {
                    records?.forEach { history: PurchaseHistoryRecord? ->
                        val normalizedTime = System.currentTimeMillis() / 1000
                        if (history!!.purchaseTime / 1000 <= normalizedTime + 30) {
                            // Each record is sent on its own. A failure is only printed and does
                            // not stop the loop.
                            compositeDisposable!!.add(userManager!!.createSubscription(history.skus[0]).subscribe({
                            }, {
                                //Fail silently
                                it.printStackTrace()
                            }))
                        }
                    }
                }
            } })

        // queryPurchases blocks, which is why both queries run inside AsyncTask.execute. The
        // subscription block and the in-app block differ only in the SKU type they query.
        AsyncTask.execute {
            val purchaseResult = billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
            if (purchaseResult.purchasesList != null && purchaseResult.purchasesList!!.isNotEmpty()) {
                purchaseResult.purchasesList!!.forEach { purchase ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (purchase.isAcknowledged) {
                            if (!purchase.skus.contains("lyf.premium")) {
                                createPurchase(purchase.skus[0], purchase.purchaseToken)
                            } else {
                                createPurchase(purchase.skus[0], "")
                            }
                        } else {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                                if (!purchase.skus.contains("lyf.premium")) {
                                    createPurchase(purchase.skus[0], purchase.purchaseToken)
                                } else {
                                    createPurchase(purchase.skus[0], "")
                                }
                            }
                        }
                    }
                }
            }

            val purchaseResult2 = billingClient!!.queryPurchases(BillingClient.SkuType.INAPP)
            if (purchaseResult2.purchasesList != null && purchaseResult2.purchasesList!!.isNotEmpty()) {
                purchaseResult2.purchasesList!!.forEach { purchase ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (purchase.isAcknowledged) {
                            if (!purchase.skus.contains("lyf.premium")) {
                                createPurchase(purchase.skus[0], purchase.purchaseToken)
                            } else {
                                createPurchase(purchase.skus[0], "")
                            }
                        } else {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            billingClient?.acknowledgePurchase(acknowledgePurchaseParams) {
                                if (!purchase.skus.contains("lyf.premium")) {
                                    createPurchase(purchase.skus[0], purchase.purchaseToken)
                                } else {
                                    createPurchase(purchase.skus[0], "")
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same history pass as the first half of querySkuDetails, without reading current
     * purchases. A failed createSubscription call is only printed.
     */
    fun updateRemoteSubscriptions() {
        billingClient?.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, object : PurchaseHistoryResponseListener {
            override fun onPurchaseHistoryResponse(billingResult: BillingResult, records: MutableList<PurchaseHistoryRecord>?) {
                AsyncTask.execute {
                    records?.forEach { history: PurchaseHistoryRecord? ->
                        val normalizedTime = System.currentTimeMillis() / 1000
                        if (history!!.purchaseTime / 1000 <= normalizedTime + 30) {
                            compositeDisposable!!.add(userManager!!.createSubscription(history.skus[0]).subscribe({
                            }, {
                                //Fail silently
                                it.printStackTrace()
                            }))
                        }
                    }
                }
            }
        })
    }

    /**
     * Sends a completed store purchase to the server, first logging an analytics event for four of
     * the SKUs. Routing is by substring: any SKU containing the video SKU text or credit goes to
     * userManager.createPurchase with the token. Everything else is treated as a subscription and
     * sent by SKU alone, so txId is dropped. For example, 3600.credits logs Purchase_Popular and
     * is sent as a purchase, while 600.credits logs nothing and is still sent as a purchase.
     */
    fun createPurchase(sku: String, txId: String) {
        when (sku) {
            "lyf.unlimited" -> {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                firebaseAnalytics.logEvent("Purchase_SimpleLyf", null)
            }
            "lyf.video" -> {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                firebaseAnalytics.logEvent("Purchase_Video", null)
            }
            "1200.credits" -> {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                firebaseAnalytics.logEvent("Purchase_Starter", null)
            }
            "3600.credits" -> {
                val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
                firebaseAnalytics.logEvent("Purchase_Popular", null)
            }
        }
        Log.e("INFO", "MAKE PURCHASE: $sku")
        if (sku.contains("lyf.video") || sku.contains("credit")) {
            compositeDisposable?.add(userManager!!.createPurchase(txId, sku).subscribe({
            }, {
                //Fail silently
                it.printStackTrace()
            }))
        } else {
            //Update subscriptions
            compositeDisposable?.add(userManager!!.createSubscription(sku).subscribe({
            }, {
                //Fail silently
                it.printStackTrace()
            }))
        }
    }

    /**
     * Compares against a fixed window of 2,678,400,000 ms before now. With now at 3,000,000,000
     * ms, the cutoff is 321,600,000, so a date at 300,000,000 ms returns true and one at
     * 400,000,000 ms returns false. A date exactly at the cutoff returns false.
     */
    fun olderThan30Days(givenDate: Date): Boolean {
        val currentMillis = Date().time
        val timeDiff = currentMillis - 2678400000
        return givenDate.time < timeDiff
    }

    /**
     * Starts the screen on top of the current one without finishing it, and so do the two openers
     * below.
     */
    fun openNewExperience() {
        val intent = Intent(this, NewBeatActivity::class.java)
        startActivity(intent)
    }

    /**
     * ChatThreadActivity tells this mode apart from openLyfLink by which boolean extra is present,
     * LYF_SUPPORT or LYF_LINK.
     */
    fun openLyfSupport() {
        val intent = Intent(this, ChatThreadActivity::class.java)
        intent.putExtra("LYF_SUPPORT", true)
        startActivity(intent)
    }

    fun openLyfLink() {
        val intent = Intent(this, ChatThreadActivity::class.java)
        intent.putExtra("LYF_LINK", true)
        startActivity(intent)
    }

    /**
     * Both outcomes are ignored, so the caller, the cancel button in showDatingLyfLinkDialog, gets
     * no feedback either way.
     */
    fun endLyfSupportThread(thread: ChatThread) {
        compositeDisposable?.add(userManager!!.endLyfSupportThread(thread.threadId).subscribe({
            //Leave fail silently
        }, {
            //Dont fail under any circumstances
        }))
    }

    /**
     * Requires non-empty text: an empty field shows an inline error and sends nothing. On success,
     * the report dialog closes and an alert names what was reported. On failure, a toast appears
     * and the dialog stays open with its text, ready for another try.
     */
    fun generateReport(type: Constants.ReportType, id: String) {
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_report)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val reportText = promptDialog.findViewById<TextInputEditText>(R.id.report_content)
        val closePrompt = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val submitBtn = promptDialog.findViewById<Button>(R.id.submit)
        val reportFormContainer = promptDialog.findViewById<TextInputLayout>(R.id.report_input_container)

        reportText.requestFocus()

        closePrompt.setOnClickListener {
            promptDialog.dismiss()
        }
        submitBtn.setOnClickListener {
            if (reportText.text.toString() == "") {
                reportText.error = "Please provide content."
            } else {
                compositeDisposable!!.add(userManager!!.report(type, id, reportText.text.toString()).subscribe({
                    // This when over ReportType is exhaustive, so adding a constant to that enum
                    // stops compilation until a phrase is added here.
                    val description = when (type) {
                        Constants.ReportType.POST -> "this post"
                        Constants.ReportType.COMMENT -> "this comment"
                        Constants.ReportType.THREAD -> "this conversation"
                        Constants.ReportType.USER -> "this user"
                        Constants.ReportType.BEAT -> "this story"
                    }
                    val message = "Thank you for your report. We will investigate $description and contact you for more information if necessary."
                    val audioManager = AudioManager.getInstance(this)
                    audioManager!!.playSound(R.raw.find_connect)
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(message).setTitle("Report Successfully Submitted")
                            .setPositiveButton("Ok") { dialog: DialogInterface, _ ->
                                dialog.dismiss()
                            }
                            .create()
                    builder.show()
                    promptDialog.dismiss()

                }, {
                    Toast.makeText(baseContext, "Unable to submit your report. Please try again later.", Toast.LENGTH_SHORT).show()
                }))
            }
        }
        // Here quick exit only closes the dialog; it does not call goQuickExit as the other
        // dialogs do.
        quickExit.setOnClickListener {
            promptDialog.dismiss()
        }
        promptDialog.show()

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * ViewAllActivity receives VIEW_ALL_TYPE as the enum's name, plus TITLE. The overloads differ
     * only in which of USER_ID, CATEGORY_KEY (the whole Category, serialized) and CATEGORY_ID_KEY
     * they add.
     */
    fun createViewAllIntent(type: Constants.ViewAllTypes, title: String, userId: Int, category: Category): Intent {
        val intent = Intent(this@BaseActivity, ViewAllActivity::class.java)
        intent.putExtra("VIEW_ALL_TYPE", type.name)
        intent.putExtra("TITLE", title)
        intent.putExtra("USER_ID", userId)
        intent.putExtra("CATEGORY_KEY", category as Serializable)
        return intent
    }

    fun createViewAllIntent(type: Constants.ViewAllTypes, title: String): Intent {
        val intent = Intent(this@BaseActivity, ViewAllActivity::class.java)
        intent.putExtra("VIEW_ALL_TYPE", type.name)
        intent.putExtra("TITLE", title)
        return intent
    }

    fun createViewAllIntent(type: Constants.ViewAllTypes, title: String, userId: Int): Intent {
        val intent = Intent(this@BaseActivity, ViewAllActivity::class.java)
        intent.putExtra("VIEW_ALL_TYPE", type.name)
        intent.putExtra("TITLE", title)
        intent.putExtra("USER_ID", userId)
        return intent
    }

    fun createViewAllIntent(type: Constants.ViewAllTypes, title: String, category: Category): Intent {
        val intent = Intent(this@BaseActivity, ViewAllActivity::class.java)
        intent.putExtra("VIEW_ALL_TYPE", type.name)
        intent.putExtra("TITLE", title)
        intent.putExtra("CATEGORY_KEY", category as Serializable)
        return intent
    }

    /**
     * The nullable Int comes before the title, so this signature does not clash with the (type,
     * title, userId) overload. The id extra is added only when non-null, so the receiver can test
     * for it with hasExtra.
     */
    fun createViewAllIntent(type: Constants.ViewAllTypes, categoryID: Int?, title: String): Intent {
        val intent = Intent(this@BaseActivity, ViewAllActivity::class.java)
        intent.putExtra("VIEW_ALL_TYPE", type.name)
        intent.putExtra("TITLE", title)
        if (categoryID != null) {
            intent.putExtra("CATEGORY_ID_KEY", categoryID)
        }
        return intent
    }

    /**
     * Opens an attachment according to typeId. 1 shows the image in a zoomable dialog with the
     * creator's avatar, name and the attachment date. 2 starts FullscreenVideoPlayer with the URL.
     * 3 and 4 hand the URL to whichever app handles ACTION_VIEW. 5 shows the zoomable image with
     * the creator details hidden. Any other typeId does nothing.
     */
    fun showFullscreenImageDialog(resource: Attachment, creator: Creator?) {
        when (resource.typeId) {
            1 -> {
                packageManager.getActivityInfo(componentName, 0).themeResource
                val promptDialog = Dialog(this, R.style.TransparentStatusBar)
                promptDialog.setContentView(R.layout.activity_fullscreen_image)

                val imageLayout = promptDialog.findViewById<PhotoView>(R.id.image)
                val imgClose = promptDialog.findViewById<ImageView>(R.id.close)

                val dateView = promptDialog.findViewById<TextView>(R.id.date)
                val avatar = promptDialog.findViewById<LyfAvatar>(R.id.avatar)
                val nameView = promptDialog.findViewById<TextView>(R.id.display_name)

                avatar.loadImage(creator?.avatarUrl)
                // Date takes epoch milliseconds, so createdDate must already be in ms, not
                // seconds.
                dateView.text = simpleDateFormat.format(Date(resource.createdDate))
                nameView.text = creator?.displayName

                imgClose.setOnClickListener { promptDialog.dismiss() }
                promptDialog.window?.setBackgroundDrawableResource(R.color.dialog_trans_black)
                // The Glide signature is the current time divided by 60,000 ms, so it changes once
                // a minute. A cached image is reused within the same minute and fetched again
                // after it. At 125,000 ms and at 179,999 ms the key is 2; at 180,000 ms it becomes
                // 3.
                Glide.with(this)
                        .load(resource.url)
                        .signature(ObjectKey(System.currentTimeMillis() / (60 * 1000)))
                        .into(imageLayout)
                promptDialog.show()

                val audioManager = AudioManager.getInstance(this)
                audioManager?.playSound(R.raw.ui_popup)
            }
            2 -> {
                val intent = Intent(this, FullscreenVideoPlayer::class.java)
                intent.putExtra("ATTACHMENT_URL_KEY", resource.url)
                startActivity(intent)
            }
            // If no installed app handles the URL, startActivity throws ActivityNotFoundException,
            // which is not caught here.
            3, 4 -> {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(resource.url))
                startActivity(browserIntent)
            }
            5 -> {
                packageManager.getActivityInfo(componentName, 0).themeResource
                val promptDialog = Dialog(this, R.style.TransparentStatusBar)
                promptDialog.setContentView(R.layout.activity_fullscreen_image)

                val imageLayout = promptDialog.findViewById<PhotoView>(R.id.image)
                val imgClose = promptDialog.findViewById<ImageView>(R.id.close)

                val dateView = promptDialog.findViewById<TextView>(R.id.date)
                val avatar = promptDialog.findViewById<RoundedImageView>(R.id.avatar)
                val nameView = promptDialog.findViewById<TextView>(R.id.display_name)

                avatar.visibility = View.GONE
                dateView.visibility = View.GONE
                nameView.visibility = View.GONE

                imgClose.setOnClickListener { promptDialog.dismiss() }
                promptDialog.window?.setBackgroundDrawableResource(R.color.dialog_trans_black)
                Glide.with(this)
                        .load(resource.url)
                        .signature(ObjectKey(System.currentTimeMillis() / (60 * 1000)))
                        .into(imageLayout)
                promptDialog.show()

                val audioManager = AudioManager.getInstance(this)
                audioManager?.playSound(R.raw.ui_popup)
            }
        }
    }

    /**
     * A relaunch that carries a SKIP_ANIM extra switches off the transition animation. Only the
     * key's presence matters, not its value.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("SKIP_ANIM")) {
            overridePendingTransition(0, 0)
        }
    }

    /**
     * Results go to ReactToPostConsumer with this activity and errors go to
     * ReactToPostErrorHandler. No request is made while compositeDisposable is null.
     */
    override fun reactToPost(value: Int, post: Post) {
        compositeDisposable?.add(userManager!!.reactToPost(post, value).subscribe(ReactToPostConsumer(this), ReactToPostErrorHandler))
    }

    /**
     * Works like reactToPost, except that the consumer also receives the reaction value.
     */
    override fun reactToComment(value: Int, post: Comment) {
        compositeDisposable?.add(userManager!!.reactToComment(post, value).subscribe(ReactToCommentConsumer(this, value), ReactToCommentErrorHandler))
    }

    var newBeatBottomSheet: NewBeatBottomSheet? = null

    /**
     * Builds a new sheet from the user's beats on every call and keeps the latest in
     * newBeatBottomSheet. The sheet's own tag is read before it is added, so the tag passed to
     * show is null at that point.
     */
    fun showNewBeatBottomSheet() {
        val user = userManager!!.user
        newBeatBottomSheet = NewBeatBottomSheet.newInstance(user.beats, this)
        newBeatBottomSheet?.show(this.supportFragmentManager, newBeatBottomSheet?.tag)
    }

    /**
     * True only when strong biometrics can authenticate right now. No hardware, nothing enrolled,
     * a required security update or a temporarily unavailable sensor all give false.
     */
    val fingerprintStatus: Boolean
        get() {
        val biometricManager = BiometricManager.from(this)
        return biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
    }

    /**
     * expl completes the sentence after sign in to; comment, for example, produces sign in to
     * comment. Would you like to do this now?. Yes ends the local session through
     * userManager.logOff and AppOverride.logOut, while Cancel only closes the alert.
     */
    fun anonymousPopUp(expl: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Create an Experience")
        builder.setMessage(String.format("You must create an account or sign in to %s. Would you like to do this now?", expl))
            .setPositiveButton("Yes") { dialog: DialogInterface, _ ->
                userManager!!.logOff()
                AppOverride.logOut()
                dialog.dismiss()
            }.setNegativeButton("Cancel") { dialog: DialogInterface, _ ->
                dialog.dismiss()
            }.create().show()

        val audioManager = AudioManager.getInstance(this)
        audioManager?.playSound(R.raw.ui_popup)
    }

    /**
     * update calls this on the main thread whenever BroadcastObservable notifies. The default does
     * nothing.
     */
    open fun childUpdate(o: Observable?, arg: Any?) {
//Override and implement
    }

    /**
     * The setup order matters. Handlers come first, then setupActivityComponent (user manager,
     * bus, user component, unauthorized handler), then prefs, billing and compositeDisposable,
     * then the biometric check and the observer registration. Anything run from
     * onUserComponentSetup therefore runs before prefs and compositeDisposable exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = Handler()
        typingHandler = Handler()
        setupActivityComponent(AppOverride.appComponent)
        prefs = AppPreferences(applicationContext)
        connectBilling()
        compositeDisposable = CompositeDisposable()
        System.gc()
        signal = CancellationSignal()
        executor = Executors.newSingleThreadExecutor()
        signal?.setOnCancelListener { }
        // The system UI visibility flags are reset to 0 only when the activity's theme object
        // equals one built from TransparentStatusBar.
        if (theme == ContextThemeWrapper(this, R.style.TransparentStatusBar).theme) {
            val decorView = window.decorView
            decorView.systemUiVisibility = 0
        }

        //Check for fingerprint
        BiometricManager.from(this)
        // Strong biometric availability is checked only once here. Later enrolment changes are
        // seen on the next onCreate, or when showFingerprintDialog reads fingerprintStatus again.
        if (fingerprintStatus) {
            biometricsAvailable = true
            fingerprintAvailable()
        } else {
            biometricsAvailable = false
            fingerprintUnavailable()
        }

        // Registered here and removed in onDestroy. Without the removal, BroadcastObservable would
        // keep a reference to the destroyed activity.
        BroadcastObservable.getInstance().addObserver(this)

        // init looks up R.id.scroll at this point, so scroll is found only if the subclass set its
        // content view before calling super.onCreate.
        init()
    }

    /**
     * Creates the system biometric prompt with the main-thread executor, so its callbacks can
     * touch fingerPrintDialog directly. Success dismisses the overlay and hands the result to
     * AuthenticationCheckCallback. Error 10, the library's user-cancelled code, reveals the
     * overlay's logout area, and clicking it runs fingerprintFail. Other errors and failed
     * attempts leave the overlay as it is.
     */
    internal fun authenticationCheck() {
        executor = ContextCompat.getMainExecutor(this)
        biometricPrompt = BiometricPrompt(this, executor!!, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                // Skipped while the activity is finishing, so the dialog is not touched while the
                // window is being torn down.
                if (!this@BaseActivity.isFinishing) {
                    fingerPrintDialog!!.dismiss()
                    AuthenticationCheckCallback(this@BaseActivity).onAuthenticationSucceeded(result)
                }
                super.onAuthenticationSucceeded(result)
            }

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                if (errorCode == 10) { //User pressed cancel button
                    if (!this@BaseActivity.isFinishing) {
                        fingerPrintDialog!!.findViewById<View>(R.id.logout_wrapper).visibility = View.VISIBLE
                        fingerPrintDialog!!.findViewById<View>(R.id.logout_wrapper).setOnClickListener { fingerprintFail() }
                    }
                }
                super.onAuthenticationError(errorCode, errString)
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
            }
        })
        // The library requires negative button text when device credentials are not allowed as a
        // fallback.
        val promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Log in to Lyf")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Use account password")
                .build()
        biometricPrompt?.authenticate(promptInfo)
    }

    /**
     * BroadcastObservable may call this on any thread, so it moves to the main thread before
     * calling the childUpdate hook.
     */
    override fun update(o: Observable, arg: Any?) {
        runOnUiThread { childUpdate(o, arg) }
    }

    /**
     * Rating prompt. Tapping the rating row dismisses the dialog and sets shown_app_store, which
     * stops all later rating prompts from onResume. The store button opens this package's listing
     * through a market: URI and prints any failure, such as when no store app is installed; it
     * does not set shown_app_store. Submit, close and quick exit only dismiss.
     */
    fun showRatingDialog() {
        packageManager.getActivityInfo(componentName, 0).themeResource
        val promptDialog = Dialog(this, R.style.TransparentStatusBar)
        promptDialog.setContentView(R.layout.dialog_rate_us)

        val window = promptDialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val closePrompt = promptDialog.findViewById<ImageView>(R.id.close_prompt)
        val quickExit = promptDialog.findViewById<ImageView>(R.id.quick_exit)
        val btnSubmit = promptDialog.findViewById<Button>(R.id.submit)
        val btnPlayStore = promptDialog.findViewById<Button>(R.id.review)
        val ratingButtons = promptDialog.findViewById<LinearLayout>(R.id.rating)

        val contentLayout = promptDialog.findViewById<ConstraintLayout>(R.id.content)

        btnPlayStore.setOnClickListener {
            promptDialog.dismiss()
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        ratingButtons.setOnClickListener {
            promptDialog.dismiss()
            prefs.setBoolean(R.string.shown_app_store, true)
        }
        btnSubmit.setOnClickListener {
            promptDialog.dismiss()
        }
        closePrompt.setOnClickListener {
            promptDialog.dismiss()
        }
        quickExit.setOnClickListener {
            promptDialog.dismiss()
        }
        promptDialog.show()
        animateViewUpAndShake(contentLayout, R.raw.ui_popup)
    }

    /**
     * Runs on every return to the screen. It reconnects billing, may show the biometric lock,
     * refreshes data at most every five minutes, may show the rating prompt and updates the
     * notification badge.
     */
    override fun onResume() {
        super.onResume()
        connectBilling()
        // The lock appears only when the app was marked as sent to the background, strong
        // biometrics were available at onCreate and a positive decision date is stored. The
        // background flag is cleared only when the lock is actually shown, so it stays set while
        // the date is 0.
        if (prefs.getBoolean(R.string.sent_to_background) && biometricsAvailable) {
            if (prefs.getLong(R.string.biometric_decision_date) > 0) {
                prefs.setBoolean(R.string.sent_to_background, false)
                showFingerprintDialog()
            }
        }
        // With the last refresh at T ms, the next one happens on the first resume after T +
        // 300,000 ms. A resume at T + 299,999 ms is skipped.
        if(lastRefreshDate == null || lastRefreshDate!!.time + 1000 * 60 * 5 < Date().time) { //Every 5 minutes at most
            lastRefreshDate = Date()
            refreshData()
        }
        //Check rating prompt
        val usageCount = prefs.getLong(R.string.total_usage_count)
        // The usage-count windows 5–9, 10–14 and 15–20 each ask once, each tracked by its own
        // flag, and none asks once the store has been shown. At most one branch runs per resume. A
        // count of 7 with asked_rating_5 unset shows the dialog and sets that flag; at 12, the
        // second flag decides. Counts below 5 or above 20 never prompt.
        if(usageCount in 5..9
            && !prefs.getBoolean(R.string.asked_rating_5)
            && !prefs.getBoolean(R.string.shown_app_store)) {
            prefs.setBoolean(R.string.asked_rating_5, true)
            showRatingDialog()
        } else if (usageCount in 10..14
            && !prefs.getBoolean(R.string.asked_rating_10)
            && !prefs.getBoolean(R.string.shown_app_store)) {
            prefs.setBoolean(R.string.asked_rating_10, true)
            showRatingDialog()
        } else if (usageCount in 15..20
            && !prefs.getBoolean(R.string.asked_rating_15)
            && !prefs.getBoolean(R.string.shown_app_store)) {
            prefs.setBoolean(R.string.asked_rating_15, true)
            showRatingDialog()
        }

        // Refreshes the badge count on each resume; screens without a bottom bar skip it.
        customBottomNavigation?.updateNotificationsCount()
    }

    open fun loadMessages() {

    }

    /**
     * Looks up the optional scroll view. findViewById returns null when the layout has none or has
     * not been set yet.
     */
    fun init() {
        scroll = findViewById(R.id.scroll)
    }

    /**
     * Casts the Application to AppOverride. The cast throws ClassCastException if the app runs
     * with a different application class.
     */
    val app: AppOverride
        get() {
        return application as AppOverride
    }

    /**
     * userManager must be assigned before setupUserComponent, and bus before
     * setupUnauthorizedHandler, because both use !!. A subclass that overrides this without
     * calling super loses the user component setup and leaves unauthDisposable unset for
     * onDestroy.
     */
    protected open fun setupActivityComponent(appComponent: AppComponent) {
        userManager = appComponent.userManager()
        bus = appComponent.bus()
        setupUserComponent()
        setupUnauthorizedHandler()
    }

    /**
     * May start a session as a side effect. The result is kept so that the unauthorized handler
     * can ignore events when no session had started.
     */
    private fun setupUserComponent() {
        isUserSessionStarted = userManager!!.isUserSessionStartedOrStartSessionIfPossible()
        onUserComponentSetup(userManager!!.userComponent)
    }

    /**
     * Releases what onCreate acquired: the unauthorized subscription, the pending requests
     * (cleared), the cancellation signal, the billing connection and the BroadcastObservable
     * registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!unauthDisposable.isDisposed) {
            unauthDisposable.dispose()
        }
        if (compositeDisposable != null && !compositeDisposable!!.isDisposed) {
            compositeDisposable?.clear()
        }
        signal?.cancel()
        executor = null
        signal?.setOnCancelListener { }
        if (billingClient != null) {
            billingClient?.endConnection()
            billingClient = null
        }
        BroadcastObservable.getInstance().deleteObserver(this)
    }

    /**
     * Listens on the shared bus for UnauthorizedApp events and ignores any other event type. If a
     * session had started, it sends the user to login, closing this task's screens, and shows the
     * event's message when there is one.
     */
    private fun setupUnauthorizedHandler() {
        unauthDisposable = bus?.toObservable()!!.subscribe { event: Any? ->
            val unauthorized = event as? UnauthorizedApp
            if (unauthorized != null) {
                if (!isUserSessionStarted) {
                    return@subscribe
                }
                showLogin()
                if (!unauthorized.message.isNullOrEmpty()) {
                    Toast.makeText(baseContext, unauthorized.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * NEW_TASK with CLEAR_TOP starts login, and finishAffinity then finishes this activity and
     * those below it with the same affinity, so Back does not return to the signed-in screens.
     */
    fun showLogin() {
        val intent = Intent(this@BaseActivity, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finishAffinity()
    }

    fun showSplash() {
        val intent = Intent(this@BaseActivity, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finishAffinity()
    }

    //Log user out and open Login
    open fun logOut(testSplash: Boolean) {
        // With testSplash true, this only restarts at the splash screen, without signing out.
        // Otherwise it ends each sign-in source in turn: the app's own logout, app.auth.signOut(),
        // the Google sign-in client and LoginManager, whose errors are printed. It then resets the
        // biometric decision date, so onResume stops offering the lock, and opens login.
        if (testSplash) {
            showSplash()
        } else {
            AppOverride.logOut()
            app.auth.signOut()
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
            val googleSignInClient = GoogleSignIn.getClient(this, gso)
            googleSignInClient.signOut()
            try {
                LoginManager.getInstance().logOut()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            prefs.setLong(R.string.biometric_decision_date, 0)
            val intent = Intent(this@BaseActivity, LoginActivity::class.java)
            showLogin()
        }
    }

    /**
     * Uploads in two asynchronous steps. It first fetches an access key pair from the server, then
     * builds a TransferUtility with one transfer thread and starts the upload. Spaces in the name
     * become dashes, and surrounding whitespace and control characters are trimmed, so AVATAR with
     * my photo.jpg is stored as avatars/my-photo.jpg under the fixed top folder. A key-fetch error
     * or a transfer error calls uploadFailed.
     */
    fun uploadToS3(file: File, fileName: String, type: UploadType, callback: Interfaces.UploadInterface) {
        compositeDisposable?.add(userManager!!.keys.subscribe({ response ->
            val options = TransferUtilityOptions()
            options.transferThreadPoolSize = 1
            val transferUtility = TransferUtility.builder()
                .s3Client(AmazonS3Client(BasicAWSCredentials(response.aws_key, response.aws_secret)))
                .context(applicationContext)
                .transferUtilityOptions(options)
                .build()
            //Remote path, then local file
            var idealName = fileName
            if (fileName.contains(" ")) {
                idealName = fileName.replace(" ", "-")
            }
            // The key joins the fixed top folder, the lowercased UploadType plus s, and the
            // cleaned name. The success URL below is built from the same pieces; if they drift
            // apart, callers receive a link to a different object.
            val ob = transferUtility.upload("lyf/" + type.toString().lowercase() + "s" + "/" + idealName.trim { it <= ' ' }, file)
            ob.setTransferListener(object : TransferListener {
                // Only COMPLETED reaches the success callback, which gets the s3_uri string
                // resource plus the key together with the original fileName. Other states produce
                // no callback unless onError also fires.
                override fun onStateChanged(id: Int, state: TransferState) {
                    if (state == TransferState.COMPLETED) {
                        callback.uploadSuccess(getString(R.string.s3_uri) + "lyf/" + type.toString()
                            .lowercase() + "s" + "/" + idealName.trim { it <= ' ' }.replace(" ", "%20"), fileName)
                    }
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
                }

                override fun onError(id: Int, ex: Exception) {
                    callback.uploadFailed()
                    ex.printStackTrace()
                }
            })
        }) { error ->
            callback.uploadFailed()
            error.printStackTrace()
        })
    }

    /**
     * Runs queued fragment transactions immediately. Any exception, for example from calling it
     * while transactions are already executing, is printed and swallowed.
     */
    fun forcePendingTx() {
        try {
            supportFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * failOnly true plays three short buzzes. The waveform alternates off and on, starting with
     * off, so it is a 50 ms pause then a 50 ms buzz, three times, 300 ms in all, and -1 means no
     * repeat. false plays one 500 ms buzz at default amplitude (-1). Below API 26, the older
     * long-array and duration overloads are used with the same timings.
     */
    fun successVibrate(failOnly: Boolean) {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        if(failOnly) {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(
                    VibrationEffect.createWaveform(
                        longArrayOf(50, 50, 50, 50, 50, 50),
                        -1
                    )
                )
            } else {
                vibrator.vibrate(longArrayOf(50, 50, 50, 50, 50, 50), -1)
            }
        } else {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(500, -1))
            } else {
                vibrator.vibrate(500)
            }
        }
    }

    /**
     * Refreshes the server bearer token from the signed-in user, forcing a new ID token. On the
     * pre-login screens listed below, a missing user or a failed refresh is ignored. On any other
     * screen, having no signed-in user logs out at once, while a failed refresh is ignored. The
     * token is applied asynchronously, so requests fired right after this call may still carry the
     * previous header.
     */
    override fun refreshData() {
        if(this is LoginActivity || this is SignUpActivity || this is SplashActivity
            || this is FingerprintOptInActivity || this is ForgotPasswordActivity || this is SetNewPasswordActivity) {
            //External activity with no user. Skip forced logout.

            if (app.auth.currentUser != null) {
                val user = app.auth.currentUser
                user!!.getIdToken(true).addOnCompleteListener {
                    if (it.isSuccessful) {
                        (it.result).token?.let { token ->
                            userManager!!.setAuthToken("Bearer $token")
                        } ?: run {
                            //Disregard
                        }
                    } else {
                        //Disregard
                    }
                }
            }

        } else {
            if (app.auth.currentUser != null) {
                val user = app.auth.currentUser
                user!!.getIdToken(true).addOnCompleteListener {
                    if (it.isSuccessful) {
                        (it.result).token?.let { token ->
                            userManager!!.setAuthToken("Bearer $token")
                        }
                    }
                }
            } else {
                logOut(false)
            }
        }
    }

    /**
     * Empty implementation of the DataInterface method.
     */
    override fun refreshDataInBackground() {

    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    open fun refreshActionComplete() {

    }


    /**
     * Unlike refreshData, a failed token refresh here logs the user out. currentUser is
     * dereferenced with !!, so this must only be called while a user is signed in; otherwise it
     * throws NullPointerException.
     */
    override fun refreshUser() {
        val user = app.auth.currentUser
        user!!.getIdToken(true).addOnCompleteListener { task: Task<GetTokenResult?> ->
            if (task.isSuccessful) {
                val idToken = (task.result as GetTokenResult).token
                userManager!!.setAuthToken("Bearer $idToken")
            } else {
                //This is an issue. Log out
                logOut(false)
            }
        }
    }

    @Throws(IOException::class)
    fun createImageFile(): File {
// Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // File.createTempFile puts random characters between the timestamped prefix and .jpg, so
        // two calls within the same second still get different files. If getExternalFilesDir
        // returns null, createTempFile falls back to the system temporary directory. The new path
        // is kept in currentPhotoPath for later reading.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
                "Lyf-Photo-" + timeStamp + "_",  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
        )

// Save a file: path for use with ACTION_VIEW intents
        currentPhotoPath = image.absolutePath
        return image
    }

    open fun scrollToTop() {

    }

    /**
     * A member extension, so it can only be called inside BaseActivity and its subclasses. Only
     * afterTextChanged is forwarded. The watcher is added and never removed, so calling this twice
     * on one field runs both callbacks on every edit.
     */
    fun EditText.afterTextChanged(function: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                function.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
            }
        })
    }

    /**
     * Moves the view 20 px to the right and back. Each pass lasts 50 ms, and REVERSE with
     * repeatCount 5 gives six passes, 300 ms in total. The view ends where it started because the
     * sixth pass runs backwards.
     */
    fun View.asShaky() {
        val shake = TranslateAnimation(0.0f, 20.0f, 0.0f, 0.0f)
        shake.duration = 50
        shake.repeatMode = Animation.REVERSE
        shake.repeatCount = 5
        startAnimation(shake)
    }

    // The quick-exit icon on the dialogs: leave for the home screen at once, closing this app's screens.
    fun goQuickExit() {
        // NEW_TASK launches the home screen into its own task, and finishAffinity then finishes
        // this activity and those beneath it with the same affinity.
        val home = Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(home)
        finishAffinity()
    }

    /**
     * Rotates about the origin, and createBitmap sizes the result to the rotated bounds, so a
     * 100×50 bitmap turned 90 degrees comes back 50×100. Filtering is on, for smoother edges.
     */
    fun Bitmap.rotate(degrees: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }

    companion object {
        /**
         * Builds, but does not start, an intent for OnboardingActivity from any Context.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, OnboardingActivity::class.java)
        }
    }
}
