/*
 * Runs an account sign-up screen. The display name, password and email fields are each checked by
 * a server validation call, the birthday comes from a date picker, and the result decides whether
 * a creation request is sent. Each validator records its outcome in a boolean flag, which the
 * sign-up button and attemptSignUp read, and sets its field's spinner, check mark and hint through
 * setErrorForView. Google sign-up starts an external intent whose result comes back through
 * onActivityResult under RC_SIGN_IN, and every other request code is passed to callbackManager.
 * setLoading and startWaveAnimation share the animating flag so that the wave animation is started
 * only once.
 */
package com.velredex.android.Activities

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.GoogleAuthProvider
import com.velredex.android.DataModels.Requests.CreationRequest
import com.velredex.android.DataModels.Requests.ValidationRequest
import com.velredex.android.DataModels.Responses.TokenResponse
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Calendar
import java.util.Date

import me.itangqi.waveloadingview.WaveLoadingView

/**
 * The activity is its own DatePickerDialog listener, so both date-picker openers pass this as the
 * callback and the chosen date arrives in onDateSet.
 */
class SignUpActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    var preppedIntent: Intent? = null
    lateinit var back: ImageView
    lateinit var skipButton: TextView
    lateinit var displaySpinner: ProgressBar
    lateinit var pwdSpinner: ProgressBar
    lateinit var emailSpinner: ProgressBar
    lateinit var displayCheck: ImageView
    lateinit var pwdCheck: ImageView
    lateinit var emailCheck: ImageView
    lateinit var google: Button
    lateinit var facebook: Button
    lateinit var loginButton: TextView
    lateinit var displayForm: TextInputEditText
    lateinit var emailForm: TextInputEditText
    lateinit var passwordForm: TextInputEditText
    lateinit var birthdayForm: TextView
    lateinit var signUpButton: Button

    lateinit var displayContainer: TextInputLayout
    lateinit var passwordContainer: TextInputLayout
    lateinit var emailContainer: TextInputLayout
    lateinit var terms: TextView

    /**
     * Request code given to startActivityForResult for Google sign-in and compared in
     * onActivityResult; results with any other code go to callbackManager instead.
     */
    var RC_SIGN_IN = 110
    // This creates the callback that handles a users facebook login attempt
    lateinit var callbackManager: CallbackManager
    // This gets initialised once a user pushes the google signup button; the result arrives via
    // "onActivityResult".
    lateinit var mGoogleSignInClient: GoogleSignInClient

    /**
     * Guard shared by setLoading and startWaveAnimation: once true, further setLoading(true) calls
     * do not restart the animator, and setLoading(false) leaves the wave view alone.
     */
    var animating: Boolean = false
    /**
     * Resting progress of the wave view, set in bindViews and on reset in setLoading, and the
     * start value of the animator in startWaveAnimation.
     */
    var progressLower: Int = -50
    lateinit var waveLoadingView: WaveLoadingView
    /**
     * End value of the animator, which the wave view is jumped to as soon as the animation starts.
     */
    var progressUpper: Int = 80
    /**
     * Email and password start out not validated, but the display name starts out valid, so an
     * empty display name never blocks sign-up.
     */
    var emailValidated: Boolean = false
    var passwordValidated: Boolean = false
    var displayNameValidated: Boolean = true
    /**
     * Taken from the "ONBOARDING" intent extra in onCreate; bindViews uses it to decide whether
     * the back arrow is shown and wired.
     */
    var fromOnboarding: Boolean = false
    var failure: Boolean = false
    /**
     * Set in onCreate to today minus 18 years, it seeds every date picker, is overwritten by
     * onDateSet, and its milliseconds become the birth date in the creation request.
     */
    lateinit var lastCalendar: Calendar
    /**
     * Only onDateSet sets this; a regular sign-up (type 0) is refused while it is false, even
     * though lastCalendar already holds a default.
     */
    var dateSelected: Boolean = false
    /**
     * Each validation or creation call overwrites this, so only the most recent subscription is
     * kept.
     */
    var subscription: Disposable? = null

    /**
     * Shows the wave fully opaque, then runs an int animator from progressLower to progressUpper
     * over 1300 ms, with its update and end listeners attached before start.
     */
    fun startWaveAnimation() {
        waveLoadingView.alpha = 1f
        waveLoadingView.visibility = View.VISIBLE
        waveLoadingView.progressValue = progressUpper
        val valueAnimator = ValueAnimator.ofInt(progressLower, progressUpper)
        valueAnimator.duration = 1300
        valueAnimator.addUpdateListener(WaveNoOpUpdateListener)
        valueAnimator.addListener(WaveAnimationEndListener(this))
        waveLoadingView.startAnimation()
        valueAnimator.start()
    }

    /**
     * Loading disables the Google, Facebook and login buttons only; the sign-up and skip buttons
     * stay enabled. Turning loading off re-enables them, but hides the wave and resets its
     * progress only when no animation is marked as running.
     */
    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            google.setEnabled(false)
            facebook.setEnabled(false)
            loginButton.setEnabled(false)
            waveLoadingView.visibility = View.VISIBLE
            waveLoadingView.startAnimation()
            if (!animating) {
                animating = true
                startWaveAnimation()
            }
        } else {
            google.setEnabled(true)
            facebook.setEnabled(true)
            loginButton.setEnabled(true)
            if (!animating) {
                waveLoadingView.visibility = View.GONE
                waveLoadingView.progressValue = progressLower
            }
        }
    }

    /**
     * fromOnboarding and lastCalendar must be set before bindViews, because bindViews reads the
     * first immediately and its date listeners read the second.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        fromOnboarding = intent.getBooleanExtra("ONBOARDING", false)
        lastCalendar = Calendar.getInstance()
        lastCalendar.set(Calendar.YEAR, lastCalendar.get(Calendar.YEAR) - 18)
        bindViews()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Both branches write errorText into the hint, so the floating hint itself carries the
     * message; reset picks the normal colour and hint style, and anything else picks the error red
     * and error style.
     */
    fun setErrorForView(container: TextInputLayout, form: TextInputEditText, errorText: String, reset: Boolean) {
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
     * An empty field is treated as valid with no server call, because the display name is
     * optional. Otherwise the trimmed text is sent with type "display_name", and success shows the
     * check mark while failure shows the server's message or a fixed fallback.
     */
    fun validateDisplayName() {
        displaySpinner.visibility = View.VISIBLE
        if (displayForm.text == null || displayForm.text!!.isEmpty()) {
            displaySpinner.visibility = View.GONE
            displayCheck.visibility = View.GONE
            displayNameValidated = true
            setErrorForView(displayContainer, displayForm, getString(R.string.choose_a_display_name), true)
        } else {
            val request = ValidationRequest()
            request.setType("display_name")
            request.setValue(displayForm.text.toString().trim())
            // The response body is ignored; only success or failure of the call decides the flag.
            subscription = userManager!!.validateValue(request).subscribe(Consumer<TokenResponse> {
                displaySpinner.visibility = View.GONE
                displayCheck.visibility = View.VISIBLE
                displayNameValidated = true
                setErrorForView(displayContainer, displayForm, getString(R.string.choose_a_display_name), true)
            }, Consumer<Throwable> { e ->
                displaySpinner.visibility = View.GONE
                displayCheck.visibility = View.GONE
                displayNameValidated = false
                if (e is HttpException) {
                    // Display specific error message.
                    val errorReceived = e.response().errorBody()
                    // If the error body is null, appending it yields the text "null". Jackson
                    // reads that as a null node whose get("message") returns null, so the fallback
                    // message is shown.
                    val str = StringBuilder().append("").append(errorReceived?.string()).toString()
                    // A body that is not valid JSON becomes null here, which again routes to the
                    // fallback text on the next line.
                    val parsed = try { ObjectMapper().readTree(str) } catch (ex: Exception) { null }
                    setErrorForView(displayContainer, displayForm, parsed?.get("message")?.asText() ?: "An error occurred. Please try again later.", false)
                } else {
                    setErrorForView(displayContainer, displayForm, "An error occurred. Please try again later.", false)
                }
            })

        }
    }

    /**
     * Unlike the display-name and email checks, an empty password counts as not validated, yet its
     * hint is reset to the normal style rather than shown as an error.
     */
    fun validatePassword() {
        pwdSpinner.visibility = View.VISIBLE
        if (passwordForm.text == null || passwordForm.text!!.isEmpty()) {
            pwdSpinner.visibility = View.GONE
            pwdCheck.visibility = View.GONE
            Log.e("INFO", "PWD CLEAR??")
            passwordValidated = false
            setErrorForView(passwordContainer, passwordForm, getString(R.string.password), true)
        } else {
            val request = ValidationRequest()
            request.setType("password")
            request.setValue(passwordForm.text.toString().trim())
            subscription = userManager!!.validateValue(request).subscribe(Consumer<TokenResponse> {
                pwdSpinner.visibility = View.GONE
                pwdCheck.visibility = View.VISIBLE
                passwordValidated = true
                setErrorForView(passwordContainer, passwordForm, getString(R.string.password), true)
            }, Consumer<Throwable> { e ->
                pwdSpinner.visibility = View.GONE
                pwdCheck.visibility = View.GONE
                passwordValidated = false
                if (e is HttpException) {
                    // Display specific error message.
                    val errorReceived = e.response().errorBody()
                    val str = StringBuilder().append("").append(errorReceived?.string()).toString()
                    val parsed = try { ObjectMapper().readTree(str) } catch (ex: Exception) { null }
                    setErrorForView(passwordContainer, passwordForm, parsed?.get("message")?.asText() ?: "An error occurred. Please try again later.", false)

                } else {
                    setErrorForView(passwordContainer, passwordForm, "An error occurred. Please try again later.", false)
                }
            })

        }
    }

    /**
     * An empty email is marked validated here without a server call, so for a regular sign-up it
     * is the emptiness check in attemptSignUp that actually rejects a blank email.
     */
    fun validateEmail() {
        emailSpinner.visibility = View.VISIBLE
        if (emailForm.text == null || emailForm.text!!.isEmpty()) {
            emailSpinner.visibility = View.GONE
            emailCheck.visibility = View.GONE
            emailValidated = true
            setErrorForView(emailContainer, emailForm, getString(R.string.email_address), true)
        } else {
            val request = ValidationRequest()
            request.setType("email")
            request.setValue(emailForm.text.toString().trim())
            subscription = userManager!!.validateValue(request).subscribe(Consumer<TokenResponse> {
                emailSpinner.visibility = View.GONE
                emailCheck.visibility = View.VISIBLE
                emailValidated = true
                setErrorForView(emailContainer, emailForm, getString(R.string.email_address), true)
            }, Consumer<Throwable> { e ->
                e.printStackTrace()
                emailSpinner.visibility = View.GONE
                emailCheck.visibility = View.GONE
                emailValidated = false
                if (e is HttpException) {
                    // Display specific error message.
                    val errorReceived = e.response().errorBody()
                    val str = StringBuilder().append("").append(errorReceived?.string()).toString()
                    val parsed = try { ObjectMapper().readTree(str) } catch (ex: Exception) { null }
                    setErrorForView(emailContainer, emailForm, parsed?.get("message")?.asText() ?: "An error occurred. Please try again later.", false)

                } else {
                    setErrorForView(emailContainer, emailForm, "An error occurred. Please try again later.", false)
                }
            })

        }
    }

    /**
     * Looks up every view and attaches all listeners. The google, loginButton and facebook fields
     * are assigned only part-way through, so setLoading must not run before this method has
     * finished.
     */
    fun bindViews() {
        birthdayForm = findViewById(R.id.birthday)
        emailForm = findViewById(R.id.email)
        displayForm = findViewById(R.id.display_name)
        passwordForm = findViewById(R.id.password)
        terms = findViewById(R.id.terms)
        terms.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms/"))) }
        waveLoadingView = findViewById(R.id.wave_loading_view)
        waveLoadingView.progressValue = progressLower
        displaySpinner = findViewById(R.id.display_progress)
        displayCheck = findViewById(R.id.display_check)
        pwdSpinner = findViewById(R.id.password_progress)
        pwdCheck = findViewById(R.id.password_check)
        emailSpinner = findViewById(R.id.email_progress)
        emailCheck = findViewById(R.id.email_check)
        displayContainer = findViewById(R.id.display_name_container)
        emailContainer = findViewById(R.id.email_container)
        passwordContainer = findViewById(R.id.password_container)
        // Each field gets its own text-change handler, which receives the activity so it can reach
        // the fields and validators above.
        displayForm.afterTextChanged(SignUpDisplayNameChangeHandler(this))
        passwordForm.afterTextChanged(SignUpPasswordChangeHandler(this))
        emailForm.afterTextChanged(SignUpEmailChangeHandler(this))
        skipButton = findViewById(R.id.skip)
        back = findViewById(R.id.back)
        signUpButton = findViewById(R.id.sign_up)
        skipButton.setOnClickListener(AnonymousSignInClickListener(this))
        // Without onboarding, the arrow is made INVISIBLE rather than GONE, so it still takes up
        // its space in the layout.
        if (fromOnboarding) {
            back.setOnClickListener {
                AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
                finish()
            }
            back.visibility = View.VISIBLE
        } else {
            back.visibility = View.INVISIBLE
        }
        // The picker opens at lastCalendar, so it shows either the last chosen date or the
        // 18-years-ago default. Its maximum date is the current time, so future dates cannot be
        // picked.
        birthdayForm.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                val mPickerDialog = DatePickerDialog(
                        this, this, lastCalendar
                        .get(Calendar.YEAR), lastCalendar.get(Calendar.MONTH),
                        lastCalendar.get(Calendar.DAY_OF_MONTH))
                val datePicker = mPickerDialog.datePicker
                datePicker.maxDate = Date().time
                mPickerDialog.show()
                AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
            }
        }

        // The same picker is also opened on click, which covers taps made while the field already
        // has focus and so fire no focus change.
        birthdayForm.setOnClickListener {
            val mPickerDialog = DatePickerDialog(
                    this, this, lastCalendar
                    .get(Calendar.YEAR), lastCalendar.get(Calendar.MONTH),
                    lastCalendar.get(Calendar.DAY_OF_MONTH))
            val datePicker = mPickerDialog.datePicker
            datePicker.maxDate = Date().time
            mPickerDialog.show()
            AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
        }
        google = findViewById(R.id.google)
        // Type 1 skips every form check in attemptSignUp, because each check also requires type 0.
        google.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_login_signup)
            failure = false
            // 1 = Google sign up
            attemptSignUp(1)
        }
        loginButton = findViewById(R.id.login)
        loginButton.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        signUpButton.setOnClickListener {
            Log.e("INFO", "CLICKED!")
            // Submits only when all three flags are set. Otherwise it re-runs all three
            // validators, which call the server for every non-empty field.
            if (displayNameValidated && passwordValidated && emailValidated) {
                AudioManager.getInstance(this)?.playSound(R.raw.ui_login_signup)
                failure = false
                // 0 = regular sign up
                attemptSignUp(0)
            } else {
                validateEmail()
                validatePassword()
                validateDisplayName()
            }
        }
        facebook = findViewById(R.id.facebook)
        facebook.setOnClickListener(SignUpFacebookClickListener(this))
    }

    /**
     * signUpType 0 is the form sign-up, 1 starts Google sign-in and 2 starts Facebook login. The
     * field checks apply only to type 0; for the other types they fall through and reset the
     * hints. For example, a type 0 email "abc" has no "@", so it gets "Please enter a valid Email"
     * and nonValid becomes true.
     */
    fun attemptSignUp(signUpType: Int) {
        var nonValid = false
        if (emailForm.text.toString().trim().isEmpty() && signUpType == 0) {
            nonValid = true
            setErrorForView(emailContainer, emailForm, "Email cannot be empty", false)
        } else if (!emailForm.text.toString().contains("@") && signUpType == 0) {
            nonValid = true
            setErrorForView(emailContainer, emailForm, "Please enter a valid Email", false)
        } else {
            setErrorForView(emailContainer, emailForm, getString(R.string.email_address), true)
        }
        // A missing birthday sets an error on the text view and moves focus to it, which also
        // fires the focus listener and opens the picker.
        if (!dateSelected && signUpType == 0) {
            nonValid = true
            birthdayForm.error = "Birthday cannot be empty"
            birthdayForm.requestFocus()
        } else {
            birthdayForm.error = null
        }
        if (passwordForm.text.toString().trim().isEmpty() && signUpType == 0) {
            nonValid = true
            setErrorForView(passwordContainer, passwordForm, "Password cannot be empty", false)
        } else {
            setErrorForView(passwordContainer, passwordForm, getString(R.string.password), true)
        }
        // For types 1 and 2, nonValid stays false because every check above requires type 0.
        if (signUpType == 1) {
            if (!nonValid) {
                val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build()
                mGoogleSignInClient = GoogleSignIn.getClient(this, options)
                val signInIntent = mGoogleSignInClient.signInIntent
                startActivityForResult(signInIntent, RC_SIGN_IN)
            } else {
                if (!displayNameValidated) {
                    validateDisplayName()
                } else if (!passwordValidated) {
                    validatePassword()
                }
            }
        } else if (signUpType == 2) {
            if (!nonValid) {
                LoginManager.getInstance().logInWithReadPermissions(
                        this, listOf("public_profile", "email"))
            }
        } else if (signUpType == 0) {
            // Type 0 also needs the display name and email flags here; the password flag is not
            // rechecked, since the sign-up button already requires it before calling.
            if (!nonValid && displayNameValidated && emailValidated) {
                val request = CreationRequest()
                // onDateSet changes only the year, month and day, so the time of day sent here is
                // the one captured when onCreate built the calendar.
                request.setBirth_date(lastCalendar.timeInMillis)
                request.setDisplay_name(displayForm.text.toString().trim())
                request.setEmail(emailForm.text.toString().trim())
                request.setPassword(passwordForm.text.toString().trim())
                // Sends the uid of the currently signed-in Firebase user, or null when nobody is
                // signed in.
                request.setFirebase_id(app.auth.currentUser?.uid)
                // Success is handled by SignUpAttemptSignUpConsumer; every failure, HTTP or not,
                // shows the same generic toast.
                subscription = userManager!!.createAccount(request).subscribe(SignUpAttemptSignUpConsumer(this),
                        Consumer<Throwable> { e ->
                            showGenericError()
                            if (e is HttpException) {
                                val errorReceived = e.response().errorBody()
                                val str = StringBuilder().append("").append(errorReceived?.string()).toString()
                                val parsed = try { ObjectMapper().readTree(str) } catch (ex: Exception) { null }
                            }
                            e.printStackTrace()
                        })
            } else {
                // Re-runs only the first failing check, in the order display name, email,
                // password, so one press refreshes one field.
                if (!displayNameValidated) {
                    validateDisplayName()
                } else if (!emailValidated) {
                    validateEmail()
                } else if (!passwordValidated) {
                    validatePassword()
                }
            }
        }
        // Runs as soon as the request or intent has been dispatched, not when its result comes
        // back, so the buttons are re-enabled right away.
        setLoading(false)
    }

    /**
     * Shared by the Google sign-in failure path and the account-creation error path.
     */
    fun showGenericError() {
        Toast.makeText(this, "Unable to create account. Please try again later.", Toast.LENGTH_LONG).show()
    }

    /**
     * Only Google results are handled here. The account's ID token becomes a Firebase credential,
     * and loading is switched on before the credential sign-in starts. The completion listener is
     * bound to this activity and receives the Google account as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Pass the activity result back to the Facebook SDK
        if (requestCode == RC_SIGN_IN) {
            // attempt google sign in here.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)!!
                val credential = GoogleAuthProvider.getCredential(account.idToken, null)
                setLoading(true)
                app.auth.signInWithCredential(credential).addOnCompleteListener(this, AccountCreationCompleteListener(this, account))
            } catch (e: ApiException) {
                e.printStackTrace()
                showGenericError()

            }

        } else
            callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * DatePicker months are zero-based, so the stored month is used as given while the shown month
     * adds one. For example, month 0 and day 5 are shown as "1/5/" followed by the year.
     */
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        lastCalendar.set(Calendar.YEAR, year)
        lastCalendar.set(Calendar.MONTH, month)
        lastCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        dateSelected = true
        val dateStr = String.format("%s/%s/%s", month + 1, dayOfMonth, year)
        birthdayForm.text = dateStr
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }
}
