/*
 * Runs the code-entry step of a password reset. onCreate reads the reset extras and binds the
 * views. It then shows the target number with its dialling code, taken from a bundled JSON list.
 * The send-again and next listeners in bindViews call userManager, and each subscription is added
 * to compositeDisposable. A matching code signs the user in and opens SetNewPasswordActivity.
 * decideNextSteps and the fingerprint callbacks send the user to other screens based on prefs and
 * the user's profile.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.Requests.ForgotPasswordRequest
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.velredex.android.DataModels.LoginRequest
import com.velredex.android.DataModels.Responses.CountryListContainer
import com.velredex.android.R
import com.velredex.android.di.UserComponent
import java.util.Locale

class TwoFactorForgotPasswordActivity : BaseActivity() {

    lateinit var phonePrompt: TextView
    lateinit var verificationContainer: TextInputLayout
    lateinit var verificationEntry: TextInputEditText
    lateinit var next: Button
    lateinit var sendAgain: TextView
    lateinit var sendAgainTitle: TextView
    lateinit var description: TextView
    lateinit var tick: ImageView
    lateinit var back: ImageView
    lateinit var coverup: View

    /**
     * Set only when the FORGOT_PASSWORD_VERIFICATION extra is present; it decides whether the
     * dialling-code lookup and prompt text run at all.
     */
    var passwordVerification = false
    var keyId = ""
    var phoneToChangeTo = ""
    var countryCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_two_factor)

        if (intent.hasExtra("FORGOT_PASSWORD_VERIFICATION")) {
            passwordVerification = true
            // Once the flag extra is present, KEY_ID, PHONE_NUMBER and COUNTRY_CODE are all
            // expected as strings, because each result is cast straight to String.
            keyId = intent.getStringExtra("KEY_ID") as String
            phoneToChangeTo = intent.getStringExtra("PHONE_NUMBER") as String
            countryCode = intent.getStringExtra("COUNTRY_CODE") as String
        }

        bindViews()


        if (passwordVerification) {
            val gson = Gson()
            // The whole raw resource is read into memory on the main thread and closed by use
            // before parsing.
            val jsonString = resources.openRawResource(R.raw.phone_codes).bufferedReader().use { it.readText() }
            val countryContainer = gson.fromJson(jsonString, CountryListContainer::class.java)

            // If no country id matches, this stays empty, so the prompt shows only "+" followed by
            // the local number.
            var phoneCode = ""

            // Look up the dialling code for the given country id
            for (country in countryContainer.payload!!) {
                // Ids are compared case-insensitively, so a country code of "GB" matches an id of
                // "gb"; the first match wins.
                if (country.id!!.lowercase(Locale.getDefault()) == countryCode.lowercase(Locale.getDefault())) {
                    phoneCode = country.phone!!
                    break
                }
            }

            // With phoneCode "44" and phoneToChangeTo "7700900123", the prompt ends with
            // "+447700900123".
            phonePrompt.text = String.format("We protect our community by making sure everyone on Lyf is real. Please enter the code we have sent to +%s%s", phoneCode, phoneToChangeTo)
        }

        // The cover view is hidden only after the prompt is set, so the user does not see the
        // unfilled text first.
        coverup.visibility = View.GONE
    }



    //Biometrics checks

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    override fun fingerprintPass() {
        Log.e("INFO", "FINGERPRINT PASSED")
        startActivity(Intent(this@TwoFactorForgotPasswordActivity, MainActivityRework::class.java))
    }

    override fun fingerprintFail() {

    }

    override fun fingerprintAvailable() {
        super.fingerprintAvailable()
    }

    override fun fingerprintUnavailable() {
        super.fingerprintUnavailable()
    }

    fun decideNextSteps(){
        // Biometrics take priority when they are not skipped and are available. Without a stored
        // decision date, the user goes to the opt-in screen instead of the prompt. In the next
        // branch, && binds tighter than ||, so a null displayName alone opens
        // MoreInformationActivity, even when skip_more_details is set.
        if (!prefs.getBoolean(R.string.skip_biometrics) && fingerprintStatus) {
            if (prefs.getLong(R.string.biometric_decision_date) > 0) {
                showFingerprintDialog()
            } else {
                startActivity(Intent(this@TwoFactorForgotPasswordActivity, FingerprintOptInActivity::class.java))
            }
        } else if ((userManager!!.user?.categories == null || userManager!!.user?.categories?.size == 0) && !prefs.getBoolean(R.string.skip_more_details) || userManager!!.user?.displayName == null) {
            val intent = Intent(this@TwoFactorForgotPasswordActivity, MoreInformationActivity::class.java)
            // JUST_SIGNED_UP is forwarded only when this activity itself received it.
            if (this@TwoFactorForgotPasswordActivity.intent.hasExtra("JUST_SIGNED_UP")) {
                intent.putExtra("JUST_SIGNED_UP", true)
            }
            startActivity(intent)
        } else {
            startActivity(Intent(this@TwoFactorForgotPasswordActivity, MainActivityRework::class.java))
        }
    }

    fun bindViews(){
        phonePrompt = findViewById(R.id.title_prompt)
        verificationContainer = findViewById(R.id.verification_container)
        verificationEntry = findViewById(R.id.verification_code)
        next = findViewById(R.id.next)
        sendAgain = findViewById(R.id.send_again)
        sendAgainTitle = findViewById(R.id.send_again_title)
        description = findViewById(R.id.description)
        tick = findViewById(R.id.tick)
        back = findViewById(R.id.back)

        back.setOnClickListener {
            finish()
        }

        coverup = findViewById(R.id.coverup)

        sendAgain.setOnClickListener {
            // The button stays disabled until the request succeeds or fails, so the user cannot
            // fire overlapping resend requests.
            sendAgain.isEnabled = false

            // The resend uses only the phone number, not keyId or countryCode.
            compositeDisposable?.add(userManager!!.forgotPassword(ForgotPasswordRequest(phoneToChangeTo))
                    .subscribe(
                            { response ->
                                Toast.makeText(this@TwoFactorForgotPasswordActivity, "Code sent.", Toast.LENGTH_LONG).show()
                                sendAgain.isEnabled = true
                            },
                            { error ->
                                sendAgain.isEnabled = true
                                error.printStackTrace()
                            }))
        }

        next.setOnClickListener {
            // The entered text is trimmed, so stray spaces around a pasted code do not cause a
            // mismatch.
            compositeDisposable?.add(userManager!!.submitForgotPasswordVerification(keyId, "${verificationEntry.text}".trim())
                    .subscribe(
                            { response ->
                                if (response.token != null && response.user != null) {
                                    // The next screen opens only when both token and user are
                                    // present. The listener runs when the sign-in task completes,
                                    // and keyId is passed on as DEEP_LINK_VALUE for the
                                    // new-password step.
                                    app!!.auth.signInWithCustomToken(response.token!!).addOnCompleteListener {
                                        val intent = Intent(this@TwoFactorForgotPasswordActivity, SetNewPasswordActivity::class.java)
                                        intent.putExtra("DEEP_LINK_VALUE", keyId)
                                        startActivity(intent)
                                        finish()
                                    }
                                }
                            },
                            { error ->
                                verificationEntry.error = "Verification Code does not match."
                                error.printStackTrace()
                            }
                    ))

        }
    }
}
