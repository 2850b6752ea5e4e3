/*
 * Runs the device verification screen in one of three modes chosen from the launching Intent:
 * confirming a new mobile number, checking a forgot-password code, or the regular sign-in check,
 * which shows either a code form or an email-link notice. onCreate reads the extras into the mode
 * flags and calls bindViews, which wires the back, resend and next handlers. It then either asks
 * the server for this device's status or reveals the form at once. Most network calls are RxJava
 * subscriptions added to compositeDisposable only when it isn't null. Successful paths end in
 * decideNextSteps, which starts the next activity and finishes this one, except the password mode,
 * which opens SetNewPasswordActivity.
 */
package com.velredex.android.Activities

import com.velredex.android.DataModels.Requests.ForgotPasswordRequest
import android.content.Intent
import android.os.Build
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
import com.velredex.android.DataModels.Device
import com.velredex.android.DataModels.LoginRequest
import com.velredex.android.DataModels.Responses.CountryListContainer
import com.velredex.android.R
import com.velredex.android.di.UserComponent

class TwoFactorAuthenticationActivity : BaseActivity (){

    lateinit var phonePrompt:TextView
    lateinit var verificationContainer:TextInputLayout
    lateinit var verificationEntry:TextInputEditText
    lateinit var next:Button
    lateinit var sendAgain:TextView
    lateinit var sendAgainTitle:TextView
    lateinit var tick:ImageView
    lateinit var description:TextView
    /**
     * Set when the Intent carries CHANGE_EXISTING_MOBILE; back, resend and next then use the
     * number-change calls instead of the device calls.
     */
    var existingAccount = false
    /**
     * Set when the Intent carries FORGOT_PASSWORD_VERIFICATION; keyId is then sent with the
     * entered code and passed on as DEEP_LINK_VALUE to SetNewPasswordActivity.
     */
    var passwordVerification = false
    var keyId = ""
    lateinit var back:ImageView
    lateinit var coverup:View
    /**
     * Number typed by the user in both the number-change and password modes; shown in the prompt
     * and sent with resend and submit.
     */
    var phoneToChangeTo = "";
    /**
     * Holds a country id, not a dialing prefix; onCreate matches it against the ids in the
     * phone_codes list to find the prefix.
     */
    var countryCode = ""

    /**
     * Called by the base activity when biometrics pass; goes straight to the main screen and
     * closes this one.
     */
    override fun fingerprintPass() {
        Log.e("INFO", "FINGERPRINT PASSED")
        startActivity(Intent(this, MainActivityRework::class.java))
        finish()
    }

    override fun fingerprintAvailable() {
        super.fingerprintAvailable()
    }

    /**
     * Left empty, so a failed fingerprint keeps the user on this screen.
     */
    override fun fingerprintFail() {
    }

    override fun fingerprintUnavailable() {
        super.fingerprintUnavailable()
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    /**
     * Code taken from DEEP_LINK_VALUE; bindViews puts it into the entry field and submits it at
     * once, so it must be read before bindViews runs.
     */
    var pretryCode = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_two_factor)

        // Only the first matching extra counts, so DEEP_LINK_VALUE wins over both modes. The mode
        // extras must hold non-null strings, because the as String casts throw on null.
        if(intent.hasExtra("DEEP_LINK_VALUE")){
            pretryCode =  intent.getStringExtra("DEEP_LINK_VALUE") as String
        }else if(intent.hasExtra("CHANGE_EXISTING_MOBILE")){
            existingAccount = true
            phoneToChangeTo =  intent.getStringExtra("PHONE_NUMBER") as String
            countryCode =  intent.getStringExtra("COUNTRY_CODE") as String
        }else if(intent.hasExtra("FORGOT_PASSWORD_VERIFICATION")){
            passwordVerification= true
            keyId =  intent.getStringExtra("KEY_ID") as String
            phoneToChangeTo =  intent.getStringExtra("PHONE_NUMBER") as String
            countryCode =  intent.getStringExtra("COUNTRY_CODE") as String
        }

        // Must come before any view field is touched, since they are lateinit and reading one
        // earlier throws.
        bindViews()
        // A social login skips the prompt text and the device check entirely and moves straight
        // on.
        if(prefs.getBoolean(R.string.social_login)){
            decideNextSteps()
            return
        }

        var isTest  = false

        // The same source value makes sendVerificationCode choose method_id 2 ("Code sent."), so
        // the code-entry prompt and the delivery method stay in step; any other source gets the
        // email-link layout below.
        if(prefs.getInt(R.string.saved_login_source) == 0) isTest = true


        if(isTest || existingAccount || passwordVerification) {
            val gson = Gson()
            // Reads the whole raw JSON resource and parses it; each payload entry gives a country
            // id and its dialing prefix.
            val jsonFileString = resources.openRawResource(R.raw.phone_codes).bufferedReader(Charsets.UTF_8).use { it.readText() }
            val model =  gson.fromJson(jsonFileString, CountryListContainer::class.java)
            var countryCodeToUse = ""
            if(!existingAccount && !passwordVerification) {
                // The id match ignores case. For example, a user country_code "gb" and an entry
                // with id "GB" and phone "44" give a prompt ending "+44" plus the user's number.
                // With no match the prefix stays empty and the prompt shows just "+" and the
                // number.
                loop@ for (country in model.payload!!) {
                    // Check if selected country matches current list country
                    if (userManager!!.user.country_code != null && country!!.id!!.toLowerCase() == userManager!!.user.country_code!!.toLowerCase()) {
                        countryCodeToUse = country.phone!!
                        break@loop
                    }
                }
            phonePrompt.text = "We protect our community by making sure everyone on Lyf is real. Please enter the code we have sent to +" + countryCodeToUse + userManager!!.user.phone
            }else{
                for (country in model.payload!!) {
                    if(country!!.id!!.toLowerCase() == countryCode.toLowerCase()) {
                        countryCodeToUse = country.phone!!
                        break
                    }
                }
                phonePrompt.text = "We protect our community by making sure everyone on Lyf is real. Please enter the code we have sent to +" + countryCodeToUse + phoneToChangeTo
            }
        }else{
            // Email mode hides the code field and the next button and shows the tick; resend still
            // calls sendVerificationCode, which toasts "Email sent." here.
            phonePrompt.text = "You're almost there! We sent an email to " +
                    if(userManager!!.user != null) userManager!!.user!!.email else ""
            verificationContainer.visibility = View.GONE
            description.text = "Click on the link in that email to complete your signup."
            sendAgain.text = "Resend it."
            sendAgainTitle.text ="Can't find it?"
            next.visibility= View.GONE
            tick.visibility = View.VISIBLE
        }

        // Number-change mode reveals the form without asking the server for the device status.
        if(!existingAccount) {
            // A deep-link code or the password mode also skips the status check; the coverup is
            // dropped so the form shows.
            if ( (pretryCode == "") && !passwordVerification) {
                // Should we skip verification?
                if (userManager!!.user.require_2fa_flag == null || userManager!!.user.require_2fa_flag != 0) {
                    // no, we should not.
                    // Check to see if we have been verified yet.
                    if (compositeDisposable != null) {
                        // The coverup view stays up until the status reply comes back; codes 0 and
                        // 2 reveal the form and request a fresh code, 1 moves on and 3 blocks.
                        compositeDisposable!!.add(
                            userManager!!.getDevice(prefs.getString(R.string.device_push_id))
                                .subscribe({ deviceCheck ->
                                    Log.e("INFO", "GOT BACK")
                                    Log.e("INFO", "current Status " + deviceCheck.status_id)
                                    // Status values not listed here leave the coverup visible and
                                    // do nothing more.
                                    when (deviceCheck.status_id) {
                                        0 -> {
                                            coverup.visibility = View.GONE
                                            sendVerificationCode(true)
                                            sendAgain.isEnabled = false
                                        }
                                        1 -> {
                                            // If we have been authed, go to the next step.
                                            Log.e("INFO", "g2g")
                                            decideNextSteps()
                                        }
                                        2 -> {
                                            coverup.visibility = View.GONE
                                            sendVerificationCode()
                                            sendAgain.isEnabled = false
                                        }
                                        3 -> {
                                            showUnavailableBlockDialog()
                                            // We have been blocked, show.
                                        }

                                    }
                                }, { t: Throwable? ->
                                    t?.printStackTrace()
                                    // If the status call fails, the form is revealed with resend
                                    // enabled so the user can ask for a code by hand.
                                    coverup.visibility = View.GONE
                                    sendAgain.isEnabled = true
                                })
                        )
                    }

                } else {
                    // Nope.
                    decideNextSteps()
                }
            }else{

                coverup.visibility = View.GONE
            }
        }else{
            coverup.visibility = View.GONE
        }
    }

    /**
     * Picks the screen after verification and finishes this one. If biometrics are skipped or
     * unavailable, it checks whether profile details are needed. Otherwise a stored biometric
     * decision date above zero shows the fingerprint dialog, and no date opens
     * FingerprintOptInActivity.
     */
    fun decideNextSteps(){
        Log.e("INFO", "FPRINT STATUS: " + fingerprintStatus)
        Log.e("INFO", "SKIP FPRINT STATUS: " + prefs.getBoolean(R.string.skip_biometrics))
        if(prefs.getBoolean(R.string.skip_biometrics) || !fingerprintStatus){
            // Skip fingerprints.
            // SEE if we need to ask for more information.
            var go =false
            // go turns true only when the user and a non-empty categories list both exist; a null
            // user or null list leaves it false.
            if(userManager?.user != null && userManager!!.user!!.categories != null ) {
                if(userManager!!.user?.categories?.isEmpty() ?: false){
                    go = false
                }else{
                    go = true
                }
            }
            // && binds tighter than ||, so a null displayName always leads to
            // MoreInformationActivity. Example: categories empty and skip_more_details false lead
            // there; categories ["x"] with displayName "A" lead to the main screen.
            if (!go && !prefs.getBoolean(R.string.skip_more_details) || (userManager?.user?.displayName == null)) {
                var heading = Intent(this, MoreInformationActivity::class.java)
                // Passes the just-signed-up marker on so the next screen can tell a new account
                // apart.
                if (intent.hasExtra("JUST_SIGNED_UP")) {
                    heading.putExtra("JUST_SIGNED_UP", true)
                }
                startActivity(heading)
                finish()
            } else {
                startActivity(Intent(this, MainActivityRework::class.java))
                finish()
            }
        }else{
            Log.e("INFO", " SHOULD GO FPRINT SCREEN")
            // Finger prints.
            if (prefs.getLong(R.string.biometric_decision_date) > 0) {
                showFingerprintDialog()
                Log.e("INFO", " SHOULD GO FPRINT DIALOG")
            } else {
                Log.e("INFO", " SHOULD GO FPRINT SCREEN RLY")
                startActivity(Intent(this, FingerprintOptInActivity::class.java))
                finish()
            }
        }
    }

    fun bindViews(){
        phonePrompt = findViewById<TextView>(R.id.title_prompt)
        verificationContainer = findViewById<TextInputLayout>(R.id.verification_container)
        verificationEntry = findViewById<TextInputEditText>(R.id.verification_code)
        next = findViewById<Button>(R.id.next)
        sendAgain = findViewById<TextView>(R.id.send_again)
        verificationEntry.setText(pretryCode)
        sendAgainTitle = findViewById<TextView>(R.id.send_again_title)
        description = findViewById<TextView>(R.id.description)
        tick = findViewById<ImageView>(R.id.tick)
        back = findViewById<ImageView>(R.id.back)
        // In either mode back just closes the screen; in the sign-in flow it logs the user out
        // through logOut(false) instead.
        back.setOnClickListener{
            if(existingAccount || passwordVerification){
                finish()
            }else{
                logOut(false)
            }
        }
        coverup = findViewById<View>(R.id.coverup)

        sendAgain.setOnClickListener {
            // Resend stays disabled until a reply comes. In the default branch
            // sendVerificationCode only re-enables it on error, so after a successful send it
            // stays off.
            sendAgain.isEnabled = false
            if(existingAccount) {
                if(compositeDisposable != null){
                    compositeDisposable!!.add(
                    userManager!!.requestMobileNumberChange(phoneToChangeTo, countryCode)
                        .subscribe({ q ->
                            Toast.makeText(this, "Code sent.", Toast.LENGTH_LONG).show()
                            sendAgain.isEnabled = true
                        }, { t: Throwable? ->
                            sendAgain.isEnabled = true
                            t!!.printStackTrace()
                        })
                    )
                }
            }else if(passwordVerification) {
                if(compositeDisposable != null){
                    compositeDisposable!!.add(
                    userManager!!.forgotPassword(ForgotPasswordRequest(phoneToChangeTo))
                        .subscribe({ r ->
                            Toast.makeText(this, "Code sent.", Toast.LENGTH_LONG).show()
                            sendAgain.isEnabled = true
                        }, { t: Throwable? ->
                            sendAgain.isEnabled = true
                            t!!.printStackTrace()
                        })
                    )
                }
            } else{
                sendVerificationCode()
            }
        }

        // The entered code is trimmed before sending in all three branches.
        next.setOnClickListener {
            if(existingAccount) {
                if(compositeDisposable != null){
                    compositeDisposable!!.add(
                    userManager!!.submitChangeDeviceCode(
                        verificationEntry.text.toString().trim(), phoneToChangeTo, countryCode
                    )
                        .subscribe({ r ->
                            decideNextSteps()
                        }, { t: Throwable? ->
                            verificationEntry.error = "Verification Code does not match."
                            t!!.printStackTrace()
                        })
                    )
                }
            }else if(passwordVerification){
                if(compositeDisposable != null){
                    compositeDisposable!!.add(
                    userManager!!.submitForgotPasswordVerification(keyId, verificationEntry.text.toString().trim())
                        .subscribe({ r ->
                           app.auth.signInWithCustomToken(r.token).addOnCompleteListener(){
                               var heading = Intent(this, SetNewPasswordActivity::class.java)
                               heading.putExtra("DEEP_LINK_VALUE", keyId)
                               startActivity(heading)
                               finish()
                           }

                        }, { t: Throwable? ->
                            verificationEntry.error = "Verification Code does not match."
                            t!!.printStackTrace()
                        })
                    )
                }

            } else {
                // Default branch: status 1 accepts the code; 2 with attempt_count under 5 (null
                // counts as 0) asks for another try; anything else shows the block dialog, so
                // status 2 with attempt_count 5 blocks. A failed call only prints the stack trace
                // and shows nothing.
                if(compositeDisposable != null){
                    compositeDisposable!!.add(
                        userManager!!.submitDeviceCode(
                            prefs.getString(R.string.device_push_id),
                            verificationEntry.text.toString().trim()
                        )
                            .subscribe({ codeResponse ->
                                if (codeResponse.status_id == 1) {
                                    //2FA verification succeeded!
                                    decideNextSteps()
                                } else if (codeResponse.status_id == 2 && (codeResponse.attempt_count?:0) < 5) {
                                    verificationEntry.error = "Verification Code does not match."

                                } else {
                                    showUnavailableBlockDialog()
                                    //2FA verification failed!
                                }

                            }, { t: Throwable? ->
                                t!!.printStackTrace()
                            })
                    )
                }
            }
        }

        // A deep-link code always runs the default submitDeviceCode branch, because
        // DEEP_LINK_VALUE rules out both modes in onCreate.
        if(pretryCode != ""){
            next.performClick()
        }
    }

    /**
     * Builds a Device record with resend set to 1 and asks the server to send a code for this push
     * id. The toast names the delivery method. This subscription is not added to
     * compositeDisposable.
     */
    private fun sendVerificationCode(sendTwoTime:Boolean = false) {
        val device = Device()
        device.app_version = "14.8"
        // Name of the VERSION_CODES constant matching the running SDK level
        var osVersion = "UNKNOWN"
        // The loop does not stop at a match, so a later matching field overwrites an earlier one;
        // with no match the name stays "UNKNOWN". Build.VERSION_CODES fields are static, so the
        // argument passed to getInt is ignored.
        for (field in Build.VERSION_CODES::class.java.fields) {
            if (field.getInt(Build.VERSION_CODES::class) == Build.VERSION.SDK_INT) {
                osVersion = field.name
            }
        }
        device.os_version = osVersion
        device.model = Build.MODEL
        device.token = prefs.getString(R.string.device_push_id)
        device.resend = 1
        // Uses the same saved_login_source test as onCreate's isTest, so source 0 gives the phone
        // code method and any other source gives email.
        if(prefs.getInt(R.string.saved_login_source)==0) {
            device.method_id = 2
        }else{
            device.method_id = 1
        }
        userManager!!.getDeviceCode(device, prefs.getString(R.string.device_push_id))
            .subscribe({ deviceCodeSent ->
                Log.e("INFO", "GET DEVICE CODE FRESH TRUE")
                if(device.method_id == 2) {
                    Toast.makeText(this@TwoFactorAuthenticationActivity, "Code sent.", Toast.LENGTH_LONG).show()
                }else{
                    Toast.makeText(this@TwoFactorAuthenticationActivity, "Email sent.", Toast.LENGTH_LONG).show()
                }
            }, { t: Throwable? ->
                Log.e("INFO", "getCode bad")
                t!!.printStackTrace()
                sendAgain.isEnabled = true
            })


    }

    // Verification is blocked after too many wrong codes; the screen closes once this is read.
    fun showUnavailableBlockDialog() {
        // Because the dialog can't be cancelled, neither back nor an outside tap dismisses it; OK
        // is the only way out and always closes the activity.
        android.app.AlertDialog.Builder(this)
            .setTitle("Verification unavailable")
            .setMessage("Too many attempts were made. Please try again later.")
            .setPositiveButton("OK") { _, _ -> finish() }
            .setCancelable(false)
            .show()
    }
}
