/*
 * Lets the user ask for a password-reset email: the reset button sends the trimmed email field
 * text through userManager.forgotPassword. On success a toast confirms it and the screen closes.
 * On failure an error toast is shown and the screen stays open for another try. The back arrow
 * plays a sound and closes the screen.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velredex.android.DataModels.HelpCategory
import com.velredex.android.DataModels.Requests.ForgotPasswordRequest
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent

class ForgotPasswordActivity : BaseActivity() {

    var dataSet: List<HelpCategory> = arrayListOf()
    lateinit var emailContainer: TextInputLayout
    lateinit var emailForm: TextInputEditText
    lateinit var reset: Button
    lateinit var title: TextView
    lateinit var back: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        bindViews()
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {}

    fun resetPassword() {
        // Leading and trailing spaces are trimmed from the email before the request is built.
        compositeDisposable?.add(userManager!!.forgotPassword(ForgotPasswordRequest(emailForm.text.toString().trim())).subscribe({
            Toast.makeText(this, "We've sent you an email!", Toast.LENGTH_LONG).show()
            // The screen closes only on success, so after an error the typed email stays in place
            // for a retry.
            finish()
        }, {
            Toast.makeText(this, "An error occurred. Please make sure you have input the correct email.", Toast.LENGTH_LONG).show()
            it.printStackTrace()
        }))
    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

        reset = findViewById(R.id.reset)
        reset.setOnClickListener {
            resetPassword()
        }

        emailForm = findViewById(R.id.email)
        emailContainer = findViewById(R.id.email_container)
        emailForm.afterTextChanged {
            // Once the field holds at least one character, any error shown on it is cleared; an
            // empty field keeps its error.
            if (emailForm.text != null && emailForm.text!!.isNotEmpty()) {
                emailForm.error = null
            }
        }
    }
}
