package com.velredex.android

import com.google.firebase.auth.FirebaseAuth
import com.velredex.android.DataModels.Requests.CreationRequest
import com.velredex.android.DataModels.User
import com.velredex.android.Utility.AppOverride
import io.reactivex.Single
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stub.Backend

/** The backend replacement, started once per test JVM, with the app's traffic pointed at it. */
object TestSupport {
    val backend: Backend by lazy { Backend.start(0).also { System.setProperty("velredex.backend", it.url()) } }

    init {
        backend
    }

    /** Creates an account through the app's UserManager and signs it in as the app does after sign-up. */
    fun signedInUser(email: String, password: String = "Secret123!", displayName: String = email.substringBefore('@')): User {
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

    // experiences (home, explore, experience jobs)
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

    /** A text post of the signed-in user in [beat], stored through the app's UserManager. */
    fun post(beat: com.velredex.android.DataModels.Beat, text: String) {
        val request = com.velredex.android.DataModels.Requests.CreatePostRequest()
        request.post_id = java.util.UUID.randomUUID().toString()
        request.text = text
        await(AppOverride.appComponent.userManager().submitPostToBeat(request, beat))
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
