package com.velredex.android

import android.app.Activity
import android.content.Intent
import android.hardware.biometrics.BiometricManager
import com.google.firebase.auth.FirebaseAuth
import com.velredex.android.DataModels.Requests.CreationRequest
import com.velredex.android.DataModels.User
import com.velredex.android.Utility.AppOverride
import io.reactivex.Single
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowLooper
import stub.Backend
import java.util.concurrent.TimeUnit

/** The backend replacement, started once per test JVM, with the app's traffic pointed at it. */
object TestSupport {
    val backend: Backend by lazy { Backend.start(0).also { System.setProperty("velredex.backend", it.url()) } }

    init {
        backend
    }

    /** Creates an account through the app's UserManager and signs it in as the app does after sign-up. */
    fun signedInUser(email: String, password: String = "Secret123!", displayName: String = email.substringBefore('@')): User {
        quiet()
        val request = CreationRequest()
        request.email = email
        request.password = password
        request.display_name = displayName
        request.birth_date = 0L
        val userManager = AppOverride.appComponent.userManager()
        val response = await(userManager.createAccount(request).firstOrError())
        FirebaseAuth.getInstance().signInWithCustomToken(response.token!!)
        ShadowLooper.idleMainLooper()
        return userManager.user
    }

    val context get() = RuntimeEnvironment.getApplication()

    /** Lets the app's calls and token refreshes under way end, and the app react to them (before another sign-in, or before reading what they stored). */
    fun quiet() {
        val http = AppOverride.appComponent.retrofit().callFactory() as okhttp3.OkHttpClient
        var since = System.currentTimeMillis() 
        waitFor {
            val working = Thread.getAllStackTraces().keys.any {
                it.name == "FirebaseTokenRefresh" || (it.name.startsWith("RxCachedThreadScheduler") && it.state == Thread.State.RUNNABLE)
            }
            if (working || http.dispatcher.runningCallsCount() > 0) since = System.currentTimeMillis()
            System.currentTimeMillis() - since > 100
        }
    }

    /** Runs the main looper (where the app observes its Rx answers) until [done] holds, for 10 s at most. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
    }

    /** The answer of a call the app observes on the main thread, or its error thrown. */
    fun <T : Any> await(single: Single<T>): T {
        var result: Result<T>? = null
        single.subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        waitFor { result != null }
        return result!!.getOrThrow()
    }

    // sign-in and launch
    /** Robolectric's biometric shadow reports no biometric hardware (it reports a usable one by default). */
    fun noBiometrics() = Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)

    /** Like [waitFor], but the main looper's clock also moves on, 100 ms a round, for the app's delays and animations. */
    fun settle(done: () -> Boolean) = waitFor { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); done() }

    /** The screen [activity] opened last, once it has opened one. */
    fun nextStarted(activity: Activity): Intent {
        settle { Shadows.shadowOf(activity).peekNextStartedActivity() != null }
        return Shadows.shadowOf(activity).nextStartedActivity
    }

    // experiences, posts, comments, profiles
    /** An experience of the signed-in user, stored at the backend through the app's UserManager. */
    fun experience(name: String, permission: Int = 1): com.velredex.android.DataModels.Beat {
        val beat = com.velredex.android.DataModels.Beat()
        beat.beatId = java.util.UUID.randomUUID().toString()
        beat.name = name
        beat.description = "About $name"
        beat.permissionTypeId = permission
        beat.anonymousAvatarId = 0
        val userManager = AppOverride.appComponent.userManager()
        beat.categories = await(userManager.categories).take(1)
        await(userManager.postBeat(beat))
        return await(userManager.getBeat(beat.beatId))
    }

    /** A post of the signed-in user in [beat], read back from the backend. */
    fun newPost(beat: com.velredex.android.DataModels.Beat, text: String): com.velredex.android.DataModels.Post {
        val userManager = AppOverride.appComponent.userManager()
        val request = com.velredex.android.DataModels.Requests.CreatePostRequest()
        request.setText(text)
        request.setPost_id(java.util.UUID.randomUUID().toString())
        await(userManager.submitPostToBeat(request, beat))
        return await(userManager.getPostById(request.post_id))
    }

    /** Presses a button of the latest alert dialog, framework or appcompat. */
    fun pressDialog(which: Int) {
        when (val d = org.robolectric.shadows.ShadowDialog.getLatestDialog()) {
            is android.app.AlertDialog -> d.getButton(which).performClick()
            is androidx.appcompat.app.AlertDialog -> d.getButton(which).performClick()
            else -> error("no alert dialog: $d")
        }
        ShadowLooper.idleMainLooper()
    }

    /** Signs an existing account back in, as LoginActivity does. */
    fun signIn(email: String, password: String = "Secret123!"): User {
        quiet()
        val userManager = AppOverride.appComponent.userManager()
        val login = await(userManager.startSessionForUser(email, password).firstOrError())
        FirebaseAuth.getInstance().signInWithCustomToken(login.token!!)
        ShadowLooper.idleMainLooper()
        return userManager.user
    }

    // shared links
    /** What Home opens for [link] opened from outside the app, through the splash as the app starts. */
    fun openLink(link: String): Intent {
        val splash = org.robolectric.Robolectric.buildActivity(com.velredex.android.Activities.SplashActivity::class.java,
                Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link))).setup().get()
        return nextStarted(org.robolectric.Robolectric.buildActivity(com.velredex.android.Activities.MainActivityRework::class.java, nextStarted(splash)).setup().get())
    }

    /** Lays out [list] on a phone-sized area and returns the row at [position]. */
    fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
        list.scrollToPosition(position)
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
