/*
 * Signs a user in by email and password, by Facebook or by Google, then registers the device for
 * push notifications and opens the next screen: the main screen, the fingerprint opt-in screen or
 * a fingerprint prompt. All three flows run the same chain. They get a Firebase sign-in,
 * force-refresh its ID token into userManager.authToken, fetch the Firebase instance ID, send an
 * UpdateMyDevice built from those tokens, then confirm the user and pick the next screen.
 * setLoading and startWaveAnimation share the animating flag and preppedIntent with these flows:
 * while the loader animation runs, a finished login only records preppedIntent, and the end of the
 * fade-out starts it. Facebook results reach their callback only because onActivityResult passes
 * every result to callbackManager before it checks for the Google request code.
 */
package com.velredex.android.Activities

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.velredex.android.DataModels.Requests.UpdateMyDevice
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.di.UserComponent

import io.reactivex.disposables.Disposable

import java.util.TimeZone

import me.itangqi.waveloadingview.WaveLoadingView

class LoginActivity : BaseActivity() {

    lateinit var google: Button

    lateinit var facebook: Button

    lateinit var loginButton: Button

    lateinit var callbackManager: CallbackManager

    lateinit var emailForm: TextInputEditText

    lateinit var passForm: TextInputEditText

    lateinit var emailContainer: TextInputLayout

    lateinit var passContainer: TextInputLayout

    lateinit var signUpButton: TextView

    lateinit var back: ImageView

    lateinit var forgot: TextView

    lateinit var waveLoadingView: WaveLoadingView

    /**
     * Read from the "ONBOARDING" extra in onCreate before bindViews runs, because bindViews uses
     * it to decide whether the back arrow is shown and clickable.
     */
    var fromOnboarding = false;

    /**
     * True from the first setLoading(true) until the fade-out ends with no preppedIntent. While it
     * is true, a finished login stores its target in preppedIntent instead of starting it, and
     * setLoading(false) leaves the loader on screen.
     */
    var animating = false;

    /**
     * Next screen chosen by a successful login. When the fade-out ends it is started if set;
     * otherwise the animation ends by unlocking the form. This class only ever assigns it non-null
     * values.
     */
    var preppedIntent: Intent? = null;

    /**
     * Holds the subscription of the email/password login request
     */
    var subscription: Disposable? = null

    /**
     * Runs on a successful fingerprint check. It opens MainActivityRework at once and closes the
     * login screen, with no network call in this class.
     */
    override fun fingerprintPass() {
        Log.e("INFO", "FINGERPRINT PASSED")
        var intent = Intent(this, MainActivityRework::class.java);
        startActivity(intent);
        finish();
    }

    /**
     * Only logs, so the form stays usable for signing in another way.
     */
    override fun fingerprintFail() {
        Log.e("INFO", "FINGERPRINT FAILED")
    }

    /**
     * Shows the button only if an earlier email login saved a non-empty password and a biometric
     * decision date above zero is stored. Facebook and Google logins write an empty saved_pwd, so
     * after one of them this check does not show the button.
     */
    override fun fingerprintAvailable() {
        super.fingerprintAvailable()
        Log.e("INFO", "FINGERPRINT AVAILABLE")
        var pass = prefs.getString(R.string.saved_pwd);
        if (!pass.isNullOrEmpty() && prefs.getLong(R.string.biometric_decision_date) > 0) {
            fingerPrintButton?.visibility = View.VISIBLE;
        }
    }

    /**
     * GONE also removes the button's layout space, unlike INVISIBLE.
     */
    override fun fingerprintUnavailable() {
        super.fingerprintUnavailable()
        Log.e("INFO", "FINGERPRINT UNAVAILABLE")
        fingerPrintButton?.visibility = View.GONE;
    }


    //Progress range of the wave loading animation
    var progressLower = -50;

    /**
     * Together with progressLower (-50), this sets the loader's range. bindViews parks the wave at
     * -50. startWaveAnimation jumps it to 80. The fade-out maps the same -50..80 range to alpha.
     */
    var progressUpper = 80;

    /**
     * Nullable and always used through safe calls, both by onCreate and by the fingerprint
     * callbacks.
     */
    var fingerPrintButton: ImageButton? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        fromOnboarding = intent.getBooleanExtra("ONBOARDING", false);

        // Must run right after setContentView, because every lateinit view field is assigned
        // inside it and later code reads them.
        bindViews()

        Util.printHashKey(this.applicationContext)

        Log.e("INFO", "FPRINT STATUS: " + fingerprintStatus)

        var pass = prefs.getString(R.string.saved_pwd);
        // Same two checks as fingerprintAvailable plus fingerprintStatus, so at start-up the
        // button appears only when fingerprint use is already reported as possible.
        if (!pass.isNullOrEmpty() && fingerprintStatus && prefs.getLong(R.string.biometric_decision_date) > 0) {
            fingerPrintButton?.visibility = View.VISIBLE;
        }


        // This manager receives the Facebook activity results forwarded from onActivityResult. The
        // callback registered on it below runs the whole Facebook sign-in chain.
        callbackManager = CallbackManager.Factory.create()
        // WEB_ONLY makes the Facebook SDK log in through a web dialog rather than through the
        // native Facebook app.
        LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_ONLY;
        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(loginResult: LoginResult) {
                        val accessToken = loginResult.accessToken;
                        Log.d("FBLOGIN", loginResult.recentlyDeniedPermissions.toString());
                        Log.d("FBLOGIN", loginResult.recentlyGrantedPermissions.toString());
                        // Defined first but attached only at the end of onSuccess, after the form
                        // is locked and the saved credentials are emptied.
                        val loggedInListener = OnCompleteListener<AuthResult> { task ->
                            if (task.isSuccessful()) {
                                // getIdToken(true) forces Firebase to issue a fresh ID token
                                // rather than return a cached one. That token is stored as
                                // userManager.authToken before any backend call below is made.
                                app.auth.currentUser!!.getIdToken(true)
                                        .addOnCompleteListener { task ->
                                            if (task.isSuccessful) {
                                                userManager!!.authToken = task.result!!.token

                                                // The instance ID result supplies both the
                                                // notification token and the instance id. If the
                                                // fetch fails, the form is unlocked and sign-in
                                                // stops here without a message.
                                                FirebaseInstanceId.getInstance().instanceId
                                                        .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                                                            override fun onComplete(task: Task<InstanceIdResult>) {
                                                                if (!task.isSuccessful) {
                                                                    setLoading(false)
                                                                    return
                                                                }

                                                                // Get new Instance ID token
                                                                val notificationToken = task.result!!.token

                                                                // Combines three values: the device push id saved in
                                                                // prefs, the instance id as firebaseToken, and the
                                                                // instance token as notificationToken.
                                                                var token = UpdateMyDevice();

                                                                token.deviceToken = prefs.getString(R.string.device_push_id)
                                                                token.firebaseToken = task.result!!.id
                                                                token.notificationToken = notificationToken;

                                                                // Both subscriptions go into compositeDisposable.
                                                                // The remote user is fetched only after the device
                                                                // update succeeds. A failed fetch is reported as an
                                                                // unknown user and suggests signing up.
                                                                compositeDisposable?.add(userManager!!.sendNotificationToken(token).subscribe({ messageResponse ->
                                                                    val user = app.auth.currentUser

                                                                    compositeDisposable?.add(userManager!!.getRemoteUser().subscribe({ user ->
                                                                        FirebaseAnalytics.getInstance(applicationContext).setUserId(user.userId.toString())
                                                                        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("Device", android.os.Build.MODEL)
                                                                        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("TimeZone", TimeZone.getDefault().displayName)
                                                                        FirebaseAnalytics.getInstance(applicationContext).logEvent("Login", null)

                                                                        // Re-enables the buttons. If the wave animation is
                                                                        // still running, the loader stays visible and the
                                                                        // end of the animation does the navigation.
                                                                        setLoading(false)

                                                                        // Routing. When skip_biometrics is false and
                                                                        // fingerprintStatus is true, a stored decision date
                                                                        // above zero shows the fingerprint dialog, while no
                                                                        // decision yet leads to FingerprintOptInActivity.
                                                                        // Any other case leads to MainActivityRework.
                                                                        if (!prefs.getBoolean(R.string.skip_biometrics) && fingerprintStatus) {
                                                                            if (prefs.getLong(R.string.biometric_decision_date) > 0) {
                                                                                //They already made a decision
                                                                                showFingerprintDialog()
                                                                            } else {
                                                                                preppedIntent = Intent(this@LoginActivity, FingerprintOptInActivity::class.java);
                                                                                // While animating, only preppedIntent is recorded.
                                                                                // The fade-out's onAnimationEnd then starts it and
                                                                                // finishes this activity, so the screen change waits
                                                                                // for the animation instead of cutting it off.
                                                                                if (!animating) {
                                                                                    var intent = preppedIntent
                                                                                    startActivity(intent);
                                                                                    finish()
                                                                                }
                                                                            }
                                                                        } else {
                                                                            preppedIntent = Intent(this@LoginActivity, MainActivityRework::class.java);
                                                                            if (!animating) {
                                                                                var intent = preppedIntent
                                                                                startActivity(intent);
                                                                                finish()
                                                                            }
                                                                        }


                                                                    }, { exception ->
                                                                        failure = true
                                                                        setLoading(false)

                                                                        Toast.makeText(this@LoginActivity, "We couldn't find that user! Did you mean to sign up?", Toast.LENGTH_LONG).show();
                                                                    }))


                                                                }, { exception ->
                                                                    setLoading(false)
                                                                    exception.printStackTrace();
                                                                }))
                                                            }
                                                        })


                                            }
                                        }
                            } else {
                                // The Firebase sign-in with the Facebook credential failed. The
                                // stack trace is printed, a toast is shown and the form is
                                // unlocked.
                                Log.e("INFO", "FAILED FACEBOOK SIGN IN WITH CREDENTIAL")
                                task.exception?.printStackTrace()

                                Toast.makeText(this@LoginActivity, "Unable to sign in. Please try again later.", Toast.LENGTH_LONG).show()

                                failure = true
                                setLoading(false)
                            }
                        }
                        // Each attempt starts by clearing failure. Each failure path below sets it
                        // again.
                        failure = false
                        setLoading(true)
                        // These empty strings fail the non-empty saved_pwd check in onCreate and
                        // in fingerprintAvailable.
                        prefs.setString(R.string.saved_email, "");
                        prefs.setString(R.string.saved_pwd, "");
                        val credential = FacebookAuthProvider.getCredential(accessToken.token)

                        // Passing the activity scopes the listener to it. The Tasks API drops a
                        // listener registered this way once the activity stops, so a late result
                        // is not delivered.
                        app.auth.signInWithCredential(credential)
                                .addOnCompleteListener(this@LoginActivity, loggedInListener)
                    }

                    // A cancelled Facebook login only unlocks the form. No message is shown.
                    override fun onCancel() {
                        setLoading(false)
                    }

                    override fun onError(error: FacebookException) {
                        setLoading(false)
                        Toast.makeText(this@LoginActivity, "An error occurred signing into Facebook. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                })


    }


    /**
     * Runs the loader in two phases: a 2500 ms phase, then a 500 ms fade-out started from its end.
     * That is at least 3000 ms before a prepped screen opens through this path. setLoading starts
     * it only when animating was false, so one attempt gets one animation.
     */
    fun startWaveAnimation() {
        waveLoadingView.alpha = 1f
        waveLoadingView.visibility = View.VISIBLE
        waveLoadingView.progressValue = progressUpper

        // The animator acts as a 2500 ms timer. The wave itself is drawn by
        // waveLoadingView.startAnimation at the progress value set above.
        val animator = ValueAnimator.ofInt(progressLower, progressUpper)
        animator.duration = 2500L
        animator.addUpdateListener { animation ->
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                //Fade out

                val animator = ValueAnimator.ofInt(progressLower, progressUpper)
                successVibrate(false);
                animator.duration = 500
                // Worked example: the value runs from -50 to 80, and alpha = 1 - value/100 gives 1
                // - (-0.5) = 1.5 at the start, 1.0 at value 0, and 1 - 0.8 = 0.2 at the end.
                animator.addUpdateListener { animation ->
                    waveLoadingView.alpha = 1 - ((animation.animatedValue as Int / 100f))
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        successVibrate(true);

                        // If a login has finished by now, its screen opens with a fade. Otherwise
                        // the flag is cleared and setLoading(false) hides and resets the loader,
                        // which that method skips while animating is true.
                        if (preppedIntent != null) {
                            startActivity(preppedIntent)
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                            finish();
                        } else {
                            animating = false
                            setLoading(false)
                        }
                    }
                })
                animator.start()
            }
        })

        waveLoadingView.startAnimation()
        animator.start()
    }

    /**
     * On true, locks the Google, Facebook and login buttons and shows the loader. On false,
     * unlocks them, but hides the wave and resets it to progressLower only when no animation is
     * running. The back arrow and the forgot and sign-up links stay enabled either way.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            google.isEnabled = false;
            facebook.isEnabled = false;
            loginButton.isEnabled = false
            waveLoadingView.visibility = View.VISIBLE
            waveLoadingView.startAnimation()

            // A repeated setLoading(true) during a running animation keeps that animation rather
            // than starting a second one.
            if (!animating) {
                animating = true;
                startWaveAnimation()
            }

        } else {
            google.isEnabled = true;
            facebook.isEnabled = true;

            loginButton.isEnabled = true

            if (!animating) {
                waveLoadingView.visibility = View.GONE
                waveLoadingView.progressValue = progressLower
            }
        }
    }


    /**
     * Cleared when an attempt starts and set on every failure path of the three flows.
     */
    var failure = false;

    /**
     * Looks up each view and wires its listeners. onCreate calls it after setContentView, and the
     * lateinit fields are unassigned until it runs.
     */
    fun bindViews() {

        back = findViewById(R.id.back)


        fingerPrintButton = findViewById(R.id.fingerprint_button);
        // The click re-checks fingerprintStatus, so a visible button does nothing when fingerprint
        // use is not currently reported.
        fingerPrintButton?.setOnClickListener {
            if (fingerprintStatus) {
                showFingerprintDialog()
            }
        }

        // Coming from onboarding, the back arrow plays a sound and closes this screen. Otherwise
        // the arrow is INVISIBLE, which keeps its layout space but gets no click handler.
        if (fromOnboarding) {
            back.setOnClickListener {
                AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
                finish()
            }

            back.visibility = View.VISIBLE
        } else {
            back.visibility = View.INVISIBLE
        }

        forgot = findViewById(R.id.forgot)

        // Opens the forgot-password screen on top. This screen stays underneath and is not
        // finished.
        forgot.setOnClickListener {
            var intent = Intent(this, ForgotPasswordActivity::class.java);

            startActivity(intent);
        }

        waveLoadingView = findViewById(R.id.wave_loading_view)

        waveLoadingView.progressValue = progressLower

        emailForm = findViewById(R.id.email)

        emailContainer = findViewById(R.id.email_container)

        // Clears the email error once the field holds any text. Every failure of the email flow,
        // and the device-update failure of the Google flow, put their message on this field.
        emailForm.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (!emailForm.text.isNullOrEmpty()) {
                    emailForm.error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //Stubbed
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //Stubbed
            }
        })

        passForm = findViewById(R.id.password);

        passContainer = findViewById(R.id.password_container)

        loginButton = findViewById(R.id.login)
        loginButton.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_login_signup)

            // Reset before setLoading so a new attempt starts from a clean state.
            failure = false;

            setLoading(true);

            // The trimmed email and password are stored before the request, whatever its outcome.
            // The non-empty saved_pwd is what later lets the fingerprint button appear.
            prefs.setString(R.string.saved_email, emailForm.text.toString().trim());
            prefs.setString(R.string.saved_pwd, passForm.text.toString().trim());
            // The session response carries the user and a custom token. A null token counts as
            // failure. Otherwise the token signs in to Firebase and the same ID-token and
            // device-update chain follows. The Disposable is kept in subscription, not in
            // compositeDisposable.
            subscription = userManager!!.startSessionForUser(emailForm.text.toString().trim(),
                    passForm.text.toString().trim())
                    .subscribe({ response ->
                        //LOGIN
                        FirebaseAnalytics.getInstance(applicationContext).setUserId(response.user.userId.toString())
                        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("Device", android.os.Build.MODEL)
                        FirebaseAnalytics.getInstance(applicationContext).setUserProperty("TimeZone", TimeZone.getDefault().displayName)
                        FirebaseAnalytics.getInstance(applicationContext).logEvent("Login", null)
                        emailForm.error = null
                        // A reply without a token is treated like a failed sign-in and shows the
                        // generic message on the email field.
                        if (response.token == null) {
                            failure = true
                            setLoading(false);
                            emailForm.error = "Unable to sign in. Please try again later"
                        } else {
                            val loggedInListener = OnCompleteListener<AuthResult> { task ->
                                if (task.isSuccessful()) {

                                    val user = app.auth.currentUser!!;
                                    user.getIdToken(true)
                                            .addOnCompleteListener { task ->
                                                if (task.isSuccessful) {
                                                    // Same forced-refresh token handling as the Facebook
                                                    // flow, done before the device update.
                                                    userManager!!.authToken = task.result!!.token

                                                    FirebaseInstanceId.getInstance().instanceId
                                                            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                                                                override fun onComplete(task: Task<InstanceIdResult>) {
                                                                    if (!task.isSuccessful) {
                                                                        return
                                                                    }

                                                                    // Get new Instance ID token
                                                                    val notificationToken = task.result!!.token

                                                                    var token = UpdateMyDevice();

                                                                    token.deviceToken = prefs.getString(R.string.device_push_id)
                                                                    token.firebaseToken = task.result!!.id
                                                                    token.notificationToken = notificationToken;

                                                                    // Unlike the Facebook and Google flows, success here
                                                                    // does not fetch the remote user. It checks
                                                                    // userManager.user and treats null as a failed
                                                                    // sign-in.
                                                                    compositeDisposable?.add(userManager!!.sendNotificationToken(token).subscribe({ messageResponse ->
                                                                        if (userManager!!.user != null) {

                                                                            setLoading(false)

                                                                            // Same routing rule as the social flows:
                                                                            // skip_biometrics and fingerprintStatus choose
                                                                            // between the fingerprint steps and
                                                                            // MainActivityRework.
                                                                            if (!prefs.getBoolean(R.string.skip_biometrics) && fingerprintStatus) {
                                                                                if (prefs.getLong(R.string.biometric_decision_date) > 0) {
                                                                                    //They already made a decision
                                                                                    showFingerprintDialog()
                                                                                } else {
                                                                                    preppedIntent = Intent(this@LoginActivity, FingerprintOptInActivity::class.java);
                                                                                    if (!animating) {
                                                                                        var intent = preppedIntent
                                                                                        startActivity(intent);
                                                                                        finish()
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                preppedIntent = Intent(this@LoginActivity, MainActivityRework::class.java);
                                                                                if (!animating) {
                                                                                    var intent = preppedIntent
                                                                                    startActivity(intent);
                                                                                    finish()
                                                                                }
                                                                            }
                                                                        } else {
                                                                            failure = true;
                                                                            setLoading(false)
                                                                            emailForm.error = "Unable to sign in. Please try again later"
                                                                        }

                                                                    }, { exception ->
                                                                        failure = true;
                                                                        setLoading(false)
                                                                        emailForm.error = "Unable to sign in. Please try again later"
                                                                        exception.printStackTrace();
                                                                    }))


                                                                }
                                                            })


                                                } else {
                                                    // Failure to refresh the ID token ends the attempt
                                                    // with the generic message on the email field.
                                                    failure = true;
                                                    setLoading(false)
                                                    emailForm.error = "Unable to sign in. Please try again later"
                                                }
                                            }
                                } else {
                                    failure = true;
                                    setLoading(false)
                                    emailForm.error = "Unable to sign in. Please try again later"
                                }
                            }
                            // The !! holds because a null token took the other branch. This
                            // listener is attached without an activity, unlike those in the two
                            // social flows.
                            app.auth.signInWithCustomToken(response.token!!)
                                    .addOnCompleteListener(loggedInListener)
                        }
                    }, { exception ->
                        failure = true;
                        setLoading(false)
                        // Only an error from the session request itself is reported as a bad email
                        // or password. Failures later in the chain show the generic message.
                        emailForm.error = "Invalid Email or password."
                        exception.printStackTrace();
                    })

        }

        google = findViewById(R.id.google)

        google.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_login_signup)
            // Requesting an ID token for default_web_client_id is what gives the account the
            // idToken that GoogleAuthProvider needs in onActivityResult.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build()

            // The client is rebuilt on each click and kept in mGoogleSignInClient. Its sign-in
            // result comes back through onActivityResult under RC_SIGN_IN.
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

            val signInIntent = mGoogleSignInClient.signInIntent
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }

        facebook = findViewById(R.id.facebook)

        facebook.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_login_signup)
            // Asks for the public_profile and email permissions. The result reaches the callback
            // registered in onCreate only through callbackManager in onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(this, mutableListOf("public_profile", "email"));
        }

        signUpButton = findViewById(R.id.sign_up)

        signUpButton.setOnClickListener {
            var intent = Intent(this, SignUpActivity::class.java);

            // NEW_TASK with CLEAR_TOP clears any activities above an existing SignUpActivity in
            // its task. This screen is not finished here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

    }

    lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Request code that onActivityResult compares against to pick out the Google sign-in result.
     */
    var RC_SIGN_IN = 110

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to callbackManager first, so Facebook login results reach their
        // callback. The Google branch below runs only when requestCode equals RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);


        if (requestCode == RC_SIGN_IN) {
            failure = false
            // Reads the Google account from the returned Intent. A null Intent or a failed sign-in
            // surfaces as the ApiException thrown by getResult below.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)
                // getResult throws ApiException when Google sign-in failed, and the catch block
                // handles it. So setLoading(true) and the Firebase sign-in run only once an
                // account exists.
                val credential = GoogleAuthProvider.getCredential(account!!.idToken, null)

                setLoading(true)
                // Same chain as the Facebook flow: forced token refresh, instance ID, device
                // update, remote user fetch, analytics, then routing.
                val loggedInListener = OnCompleteListener<AuthResult> { task ->
                    if (task.isSuccessful()) {

                        val user = app.auth.currentUser!!;
                        user.getIdToken(true)
                                .addOnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        userManager!!.authToken = task.result!!.token

                                        FirebaseInstanceId.getInstance().instanceId
                                                .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
                                                    override fun onComplete(task: Task<InstanceIdResult>) {
                                                        if (!task.isSuccessful) {
                                                            // A failed instance ID fetch unlocks the form and
                                                            // stops the chain without a message.
                                                            setLoading(false)
                                                            return
                                                        }

                                                        // Get new Instance ID token
                                                        val notificationToken = task.result!!.token

                                                        var token = UpdateMyDevice();

                                                        token.deviceToken = prefs.getString(R.string.device_push_id)
                                                        token.firebaseToken = task.result!!.id
                                                        token.notificationToken = notificationToken;

                                                        compositeDisposable?.add(userManager!!.sendNotificationToken(token).subscribe({ messageResponse ->
                                                            val user = app.auth.currentUser

                                                            compositeDisposable?.add(userManager!!.getRemoteUser().subscribe({ user ->
                                                                FirebaseAnalytics.getInstance(applicationContext).setUserId(user.userId.toString())
                                                                FirebaseAnalytics.getInstance(applicationContext).setUserProperty("Device", android.os.Build.MODEL)
                                                                FirebaseAnalytics.getInstance(applicationContext).setUserProperty("TimeZone", TimeZone.getDefault().displayName)
                                                                FirebaseAnalytics.getInstance(applicationContext).logEvent("Login", null)

                                                                setLoading(false)

                                                                // Same routing rule as the other flows, based on
                                                                // skip_biometrics, fingerprintStatus and the stored
                                                                // decision date.
                                                                if (!prefs.getBoolean(R.string.skip_biometrics) && fingerprintStatus) {
                                                                    if (prefs.getLong(R.string.biometric_decision_date) > 0) {
                                                                        //They already made a decision
                                                                        showFingerprintDialog()
                                                                    } else {
                                                                        preppedIntent = Intent(this@LoginActivity, FingerprintOptInActivity::class.java);
                                                                        if (!animating) {
                                                                            var intent = preppedIntent
                                                                            startActivity(intent);
                                                                        }
                                                                    }
                                                                } else {
                                                                    preppedIntent = Intent(this@LoginActivity, MainActivityRework::class.java);
                                                                    if (!animating) {
                                                                        var intent = preppedIntent
                                                                        startActivity(intent);
                                                                    }
                                                                }

                                                            }, { exception ->
                                                                failure = true
                                                                setLoading(false)

                                                                Toast.makeText(this@LoginActivity, "We couldn't find that user! Did you mean to sign up?", Toast.LENGTH_LONG).show();
                                                            }))


                                                        }, { exception ->
                                                            failure = true
                                                            setLoading(false)

                                                            // A failed device update puts the generic message on
                                                            // the email field, even though this flow signs in
                                                            // through Google.
                                                            emailForm.error = "Unable to sign in. Please try again later"
                                                            exception.printStackTrace();
                                                        }))
                                                    }
                                                })


                                    }
                                }
                    } else {
                        failure = true;
                        setLoading(false)
                        Toast.makeText(this@LoginActivity, "Unable to sign in. Please try again later.", Toast.LENGTH_LONG).show();
                    }
                }

                // Empties the saved email login before signing in with Google, as the Facebook
                // flow does.
                prefs.setString(R.string.saved_email, "");
                prefs.setString(R.string.saved_pwd, "");
                // Activity-scoped like the Facebook listener, so the result is dropped once this
                // activity has stopped.
                app.auth.signInWithCredential(credential)
                        .addOnCompleteListener(this, loggedInListener)

            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                e.printStackTrace()
                // Google sign-in failures end with a toast. setLoading(true) was never reached in
                // this case, and unlocking the form here is harmless.
                failure = true;
                setLoading(false)
                Toast.makeText(this@LoginActivity, "An error occurred signing into Google. Please try again later.", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Left empty, so setting up the user component adds nothing to this screen.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }


}
