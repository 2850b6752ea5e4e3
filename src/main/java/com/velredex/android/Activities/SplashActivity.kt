/*
 * Routes the user from the splash screen to the next screen once a Branch session has started.
 * onStart, or reInit in onNewIntent, starts the session. Its listener either turns a clicked
 * link's deeplink path and canonical URL into DEEP_LINK_TYPE and DEEP_LINK_VALUE extras for
 * MainActivityRework, or hands over to handleIntent, which reads notification extras the same way.
 * Both fall back to decideFate, which refreshes the Firebase ID token for a signed-in user and
 * uses stored prefs to choose the fingerprint dialog, fingerprint opt-in, main, login or
 * onboarding. Each route starts one activity and calls finish, except showFingerprintDialog, whose
 * result arrives through fingerprintPass or fingerprintFail.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.GetTokenResult
import com.velredex.android.R
import com.velredex.android.di.UserComponent
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject

/**
 * onCreate only sets the layout; all routing starts from the Branch callback that onStart sets up.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    /**
     * Reached after the fingerprint dialog succeeds. It opens main with no deep link extras,
     * because decideFate, the only caller of showFingerprintDialog here, never carries link data.
     */
    override fun fingerprintPass() {
        Log.e("INFO", "FINGERPRINT PASSED")
        val main = Intent(this@SplashActivity, MainActivityRework::class.java)
        startActivity(main)
        finish()
    }

    /**
     * Only logs, so the splash screen stays in place after a failed check.
     */
    override fun fingerprintFail() {
        Log.e("INFO", "FINGERPRINT FAILED")
    }

    override fun fingerprintAvailable() {
        super.fingerprintAvailable()
        Log.e("INFO", "FINGERPRINT AVAILABLE")
    }

    override fun fingerprintUnavailable() {
        super.fingerprintUnavailable()
    }

    /**
     * Set true in the listener only when Branch reports a clicked link; the listener reads it to
     * decide whether to parse the link parameters.
     */
    var branch = false
    /**
     * Set true on every outcome of the listener.
     */
    var branchLoaded = false

    /**
     * Signed in means both a Firebase user and userManager.user exist. That path refreshes the
     * token first and routes in its callback. Token failure goes to login. Skipped biometrics, an
     * anonymous user or no fingerprint support goes straight to main. Otherwise the dialog appears
     * only when a saved password and a biometric decision pref above zero both exist, and the
     * opt-in screen appears if not.
     */
    fun decideFate() {
        if (app.auth.currentUser != null && userManager!!.user != null) {
            // Passing true forces a fresh token rather than a cached one; the callback runs later,
            // so the splash stays visible until the refresh completes.
            app.auth.currentUser!!.getIdToken(true).addOnCompleteListener(object : OnCompleteListener<GetTokenResult> {
                override fun onComplete(task: Task<GetTokenResult>) {
                    if (task.isSuccessful) {
                        userManager!!.setAuthToken(task.result!!.token)
                        if (!prefs.getBoolean(R.string.skip_biometrics) && !userManager!!.user.anonymous && fingerprintStatus) {    // user has set up finger print scan on their device for this handle
                            val pwd = prefs.getString(R.string.saved_pwd)
                            // Example: fingerprint available but the decision pref still 0 leads
                            // to the opt-in screen even when a password is saved.
                            if (!pwd.isNullOrEmpty() && fingerprintStatus &&
                                    prefs.getLong(R.string.biometric_decision_date) > 0) {
                                showFingerprintDialog()
                            } else {
                                Log.e("INFO", "SHOW FPRINT OPT IN, " + !prefs.getString(R.string.saved_pwd).isNullOrEmpty() + ", " + fingerprintStatus + ", " + prefs.getLong(R.string.biometric_decision_date))
                                startActivity(Intent(this@SplashActivity, FingerprintOptInActivity::class.java))
                                finish()
                            }
                        } else {
                            val mainIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                            startActivity(mainIntent)
                            finish()
                        }
                    } else {
                        val login = Intent(this@SplashActivity, LoginActivity::class.java)
                        startActivity(login)
                        finish()
                    }
                }
            })
        } else {
            // With no signed-in user, a saved password plus a recorded decision is still enough to
            // show the fingerprint dialog; every other signed-out case goes to onboarding.
            if (!prefs.getBoolean(R.string.skip_biometrics)) {
                val pwd = prefs.getString(R.string.saved_pwd)
                if (!pwd.isNullOrEmpty() && fingerprintStatus &&
                        prefs.getLong(R.string.biometric_decision_date) > 0) {
                    showFingerprintDialog()
                } else {
                    val onboarding = Intent(this@SplashActivity, OnboardingActivity::class.java)
                    startActivity(onboarding)
                    finish()
                }
            } else {
                // skip_biometrics set means onboarding regardless of any saved password.
                val onboarding = Intent(this@SplashActivity, OnboardingActivity::class.java)
                startActivity(onboarding)
                finish()
            }
        }
    }

    /**
     * Runs on every start so the session is recreated after the activity returns. withData passes
     * the launching URI so Branch can match the link that opened the app.
     */
    override fun onStart() {
        super.onStart()
        // branchReferralInitListener is declared further down but, as a property, is initialised
        // when the activity is constructed, so it is ready before onStart.
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).withData(if (intent != null) intent.data else null).init()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent must come before reInit so that handleIntent, called from the listener, reads
        // the new intent rather than the one that first launched the activity.
        setIntent(intent)
        Branch.sessionBuilder(this).withCallback(branchReferralInitListener).reInit()
    }

    /**
     * A null referringParams is treated like a session without a clicked link and goes to
     * handleIntent.
     */
    private val branchReferralInitListener = object : Branch.BranchReferralInitListener {
        override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
            if (referringParams != null) {
                // When no link was clicked, handleIntent routes at once; the key logging still
                // runs, but branch is false so no link parsing follows.
                if (referringParams.getBoolean("+clicked_branch_link")) {
                    Log.e("INFO", "CLICKED BRANCH")
                    branch = true
                    branchLoaded = true
                } else {
                    branch = false
                    branchLoaded = true
                    handleIntent(intent)
                }
                // The keys are only logged and do not affect routing.
                val keys = referringParams.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    Log.e("INFO", "BRANCH KEYS: $key")
                }
                if (branch) {
                    // $deeplink_path wins, and $android_deeplink_path is used only when the first
                    // is missing or empty.
                    var deepLinkPath = ""
                    if (referringParams.has("\$deeplink_path"))
                        deepLinkPath = referringParams.getString("\$deeplink_path")
                    if (deepLinkPath.isEmpty() && referringParams.has("\$android_deeplink_path"))
                        deepLinkPath = referringParams.getString("\$android_deeplink_path")
                    // $canonical_identifier is used only when $canonical_url is missing or empty.
                    var canonURL = ""
                    if (referringParams.has("\$canonical_url"))
                        canonURL = referringParams.getString("\$canonical_url")
                    if (canonURL == "" && referringParams.has("\$canonical_identifier"))
                        canonURL = referringParams.getString("\$canonical_identifier")
                    Log.e("INFO", "CANONICAL: $canonURL")
                    // Password reset is checked before the sign-in test, so it works for
                    // signed-out users.
                    if (deepLinkPath.contains("lyf://password_reset")) {
                        Log.e("INFO", "PWD RESET")
                        val key = deepLinkPath.replace("lyf://password_reset/?key=", "")
                        val setPwd = Intent(this@SplashActivity, SetNewPasswordActivity::class.java)
                        setPwd.putExtra("DEEP_LINK_VALUE", key)
                        startActivity(setPwd)
                        finish()
                    } else if (app.auth.currentUser != null && userManager!!.user != null) {
                        app.auth.currentUser!!.getIdToken(true).addOnCompleteListener(object : OnCompleteListener<GetTokenResult> {
                            override fun onComplete(task: Task<GetTokenResult>) {
                                if (task.isSuccessful) {
                                    userManager!!.setAuthToken(task.result!!.token)
                                    // The checks go in a fixed order: the deeplink path for
                                    // experience, then the canonical URL for beat and filter, then
                                    // the path for support, createbeat and post. The first match wins.
                                    if (deepLinkPath.contains("lyf://experience")) {
                                        val key = deepLinkPath.replace("lyf://experience/?key=", "")
                                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                                        // DEEP_LINK_TYPE codes sent to MainActivityRework: 1
                                        // experience or beat, 2 filter, 3 support, 4 createbeat,
                                        // 7 post. handleIntent adds 5 threads, 6 notifications and
                                        // 8 lyflink.
                                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 1)
                                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", key)
                                        startActivity(deepLinkIntent)
                                        finish()
                                    } else if (canonURL.contains("beat?")) {
                                        val id = canonURL.replace("https://www.deeplink.example/beat?id=", "")
                                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                                        Log.e("INFO", "BEAT ID: $id")
                                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 1)
                                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", id)
                                        startActivity(deepLinkIntent)
                                        finish()
                                    } else if (canonURL.contains("filter?")) {
                                        // the query holds the filter, then "&category=" and the category
                                        val filterQuery = canonURL.replace("https://www.deeplink.example/filter?filter=", "")
                                        val filter = filterQuery.substringBefore("&")
                                        val category = filterQuery.substringAfter("&category=", "")
                                        Log.e("INFO", "FILTER: $filter")
                                        Log.e("INFO", "Category: $category")
                                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 2)
                                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", filter)
                                        deepLinkIntent.putExtra("DEEP_LINK_FILTER", category)
                                        startActivity(deepLinkIntent)
                                        finish()
                                    } else if (deepLinkPath.contains("lyf://lyfsupport")) {
                                        val key = deepLinkPath.replace("lyf://lyfsupport/?key=", "")
                                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 3)
                                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", key)
                                        startActivity(deepLinkIntent)
                                        finish()
                                    } else if (deepLinkPath.contains("lyf://createbeat")) {
                                        val key = deepLinkPath.replace("lyf://createbeat/?key=", "")
                                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 4)
                                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", key)
                                        startActivity(deepLinkIntent)
                                        finish()
                                    } else if (deepLinkPath.contains("lyf://post")) {
                                        val key = deepLinkPath.replace("lyf://post/?key=", "")
                                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 7)
                                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", key)
                                        startActivity(deepLinkIntent)
                                        finish()
                                    } else {
                                        // A recognised user with an unmatched link gets main
                                        // without extras, skipping the fingerprint checks in
                                        // decideFate.
                                        val mainIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                                        startActivity(mainIntent)
                                        finish()
                                    }
                                } else {
                                    // A failed token refresh sends the user to login and discards
                                    // the link.
                                    val login = Intent(this@SplashActivity, LoginActivity::class.java)
                                    startActivity(login)
                                    finish()
                                }
                            }
                        })
                    } else {
                        // Signed out and not a password reset: decideFate takes its signed-out
                        // branch, so the link data is dropped.
                        decideFate()
                    }
                }
            } else {
                branch = false
                branchLoaded = true
                handleIntent(intent)
            }
        }
    }

    /**
     * Only a signed-in user is routed from intent extras. A video call takes priority over a
     * notification, and anything unrecognised falls back to decideFate.
     */
    fun handleIntent(intent: Intent) {

        val appLinkAction = intent.action
        val appLinkData = intent.data

        if (Intent.ACTION_VIEW == appLinkAction && appLinkData != null) {
        }

        if (app.auth.currentUser != null && userManager!!.user != null) {
            // The four call strings are copied as they are; any missing extra arrives as null in
            // main.
            if (intent.hasExtra("VIDEO_CALL_KEY")) {  //video call notification
                val main = Intent(this@SplashActivity, MainActivityRework::class.java)
                main.putExtra("VIDEO_CALL_KEY", true)
                main.putExtra("VIDEO_CALL_TOKEN", intent.getStringExtra("VIDEO_CALL_TOKEN"))
                main.putExtra("VIDEO_CALL_SESSION",intent.getStringExtra("VIDEO_CALL_SESSION"))
                main.putExtra("VIDEO_CALL_AVATAR",intent.getStringExtra("VIDEO_CALL_AVATAR"))
                main.putExtra("VIDEO_CALL_HANDLE",intent.getStringExtra("VIDEO_CALL_HANDLE"))
                startActivity(main)
                finish()
            } else if (intent.hasExtra("NOTIFICATION_DEEP_LINK")) {
                // hasExtra returned true, so extras is non-null here.
                val tb = intent.extras!!
                // The incoming type is a string name, mapped to the integer codes
                // MainActivityRework receives. Example: "threads" becomes 5.
                val deepLinkType = tb.getString("DEEP_LINK_TYPE")
                Log.e("INFO", "CLICKED NOTIFICATION " + deepLinkType)

                when (deepLinkType) {
                    "experience" -> {
                        // experience and post read their id from DEEP_LINK_VALUE.
                        val id = intent.getStringExtra("DEEP_LINK_VALUE")
                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 1)
                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", id)
                        startActivity(deepLinkIntent)
                        finish()
                    }
                    "threads" -> {
                        Log.e("INFO", "CLICKED THREAD " + deepLinkType)
                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 5)
                        // threads, lyflink and lyfsupport read their id from THREAD_KEY instead of
                        // DEEP_LINK_VALUE.
                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", intent.getStringExtra("THREAD_KEY"))
                        startActivity(deepLinkIntent)
                        finish()
                    }
                    "post" -> {
                        val id = intent.getStringExtra("DEEP_LINK_VALUE")
                        Log.e("INFO", "CLICKED THREAD " + deepLinkType)
                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 7)
                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", id)
                        startActivity(deepLinkIntent)
                        finish()
                    }
                    "lyflink" -> {
                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 8)
                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", intent.getStringExtra("THREAD_KEY"))
                        startActivity(deepLinkIntent)
                        finish()
                    }
                    "lyfsupport" -> {
                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 3)
                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", intent.getStringExtra("THREAD_KEY"))
                        startActivity(deepLinkIntent)
                        finish()
                    }
                    "notifications" -> {
                        val deepLinkIntent = Intent(this@SplashActivity, MainActivityRework::class.java)
                        deepLinkIntent.putExtra("DEEP_LINK_TYPE", 6)
                        // Type 6 carries an empty value because it needs no id.
                        deepLinkIntent.putExtra("DEEP_LINK_VALUE", "")
                        startActivity(deepLinkIntent)
                        finish()
                    }
                    else -> decideFate()
                }
            } else {
                decideFate()
            }
        } else {
            // Signed-out users go to decideFate, which leads to the fingerprint dialog or
            // onboarding.
            decideFate()
        }
    }

}
