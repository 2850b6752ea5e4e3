/*
 * Offers biometric sign-in and then routes the user onward. onCreate shows the fingerprint dialog
 * at once when a past biometric decision date is stored and fingerprintStatus holds. Otherwise it
 * reveals the content so the user can choose. A passed check stores the date and opens
 * MainActivityRework. "Not now" sets skip_biometrics and lets decideFate choose between
 * MoreInformationActivity and the main app.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent
import java.util.Date

class FingerprintOptInActivity : BaseActivity() {
    var attempt = 0
    /**
     * Only made visible when the dialog is not shown directly on create.
     */
    lateinit var content: ConstraintLayout
    lateinit var nextButton: Button
    lateinit var notNowButton: TextView

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fingerprint_opt_in)
        content = findViewById<View>(R.id.hide_content) as ConstraintLayout
        bindViews()
        // A stored date above zero means the user opted in on an earlier run.
        if (prefs.getLong(R.string.biometric_decision_date) > 0.toLong() && fingerprintStatus) {
            showFingerprintDialog()
        } else {
            content.visibility = View.VISIBLE
        }
    }


    /**
     * Saving the current time here is what makes later launches skip straight to the dialog in
     * onCreate.
     */
    override fun fingerprintPass() {
        Log.e("INFO", "FINGERPRINT PASSED")
        prefs.setLong(R.string.biometric_decision_date, Date().time)
        startActivity(Intent(this, MainActivityRework::class.java))
        finish()
    }

    /**
     * Only a signed-in user without skip_more_details and with any of advice, memory or lesson
     * empty goes to MoreInformationActivity. Every other case, including no user, opens the main
     * app.
     */
    fun decideFate(){
        if (userManager!!.user != null && !prefs.getBoolean(R.string.skip_more_details)) {
            // Only skip the extra details screen once all three answers are filled in
            if (user.advice.isNullOrEmpty() ||
                user.memory.isNullOrEmpty() ||
                user.lesson.isNullOrEmpty()
            ) {
                sendToMoreInformation()
            } else {
                sendToMainApp()
            }
        } else if (userManager!!.user != null && prefs.getBoolean(R.string.skip_more_details)) {
            sendToMainApp()
        } else {
            sendToMainApp()
        }

    }

    override fun onResume() {
        super.onResume()
    }

    fun bindViews() {
        nextButton = findViewById<View>(R.id.next) as Button
        nextButton.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_faceid)
            // When fingerprintStatus is false the button only plays the sound.
            if (fingerprintStatus) {
                showFingerprintDialog()
            }
        }

        notNowButton = findViewById<View>(R.id.not_now) as TextView
        notNowButton.setOnClickListener {
            // The skip flag is stored before routing, so it persists even though this activity
            // finishes.
            prefs.setBoolean(R.string.skip_biometrics, true)
            decideFate()
        }
    }

    private fun sendToMoreInformation() {
        val moreInformation = Intent(this, MoreInformationActivity::class.java)
        // Passes the sign-up marker on so the next screen can tell a fresh account.
        if (intent.hasExtra("JUST_SIGNED_UP")) moreInformation.putExtra("JUST_SIGNED_UP", true)
        startActivity(moreInformation)
        finish()
    }

    private fun sendToMainApp() {
        val mainApp = Intent(this, MainActivityRework::class.java)
        startActivity(mainApp)
        finish()
    }

    private fun sendToLogin() {
        val login = Intent(this, LoginActivity::class.java)
        startActivity(login)
        finish()
    }
}
