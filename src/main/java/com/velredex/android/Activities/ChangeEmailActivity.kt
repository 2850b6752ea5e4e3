/*
 * Lets the user edit their email address, checks it with the server as they type, and submits a
 * change request that sends a confirmation link. Each edit schedules validatePhone after a 300 ms
 * pause, and validatePhone sets phoneValidated and updates the field's hint and colour through
 * setErrorForView. The next button submits only when the entry differs from the stored email and
 * phoneValidated is true. It then opens showEmailChangeDialog with this activity as the listener,
 * whose acknowledge closes the screen. Leaving through back or the back icon goes through
 * safeExit, which asks for confirmation when the entry differs from the stored email.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velredex.android.DataModels.Requests.ValidationRequest
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.di.UserComponent
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

class ChangeEmailActivity: BaseActivity(), Interfaces.PopupAcknowledgeInterface {

    lateinit var back: ImageView
    lateinit var nextButton: Button
    lateinit var phoneEntry: TextInputEditText
    lateinit var phoneContainer: TextInputLayout
    lateinit var phoneSpinner: ProgressBar
    lateinit var phoneCheck: ImageView

    /**
     * Set to true by safeExit and by the next button when the entry differs from the stored email.
     */
    var changesMade = false
    /**
     * True only after the server has accepted the current text; each edit sets it back to false
     * before the delayed check runs again.
     */
    var phoneValidated = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_email)
        bindViews()
    }

    override fun acknowledge() {
        finish()
    }

    override fun onBackPressed() {
        safeExit()
    }

    /**
     * Compares the untrimmed text with the stored email, ignoring case: a stored "Abc" and an
     * entry of "aBC" count as unchanged, so the activity just finishes.
     */
    fun safeExit() {
        if(userManager!!.user.email != null){
            if(compareStringForChanges(userManager!!.user.email, phoneEntry.text.toString()))
            {
                changesMade = true
            }
        }
        else {
            if(!phoneEntry.text.isNullOrEmpty()) {
                changesMade = true
            }
        }
        if(changesMade) {
            // Discard Changes finishes without saving; Stay only plays a sound and closes the
            // dialog, so the edits remain in the field.
            AlertDialog.Builder(this)
                .setTitle("Are you sure?")
                .setMessage("You have unsaved changes. Would you like to leave without saving?")
                .setNegativeButton("Discard Changes", DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss();
                    finish()
                })
                .setPositiveButton("Stay", DialogInterface.OnClickListener { dialogInterface, i ->
                    AudioManager.getInstance(this)?.playSound(R.raw.ui_xbutton)
                    dialogInterface.dismiss()
                })
                .create()
                .show()
            // The popup sound plays as soon as the dialog is shown, without waiting for the user
            // to choose.
            AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
        }
        else {
            finish()
        }
    }

    fun validatePhone() {
        phoneSpinner.visibility = View.VISIBLE
        phoneCheck.visibility = View.GONE
        // For an empty or whitespace-only entry, no request is sent, the check mark stays hidden
        // and the hint returns to its normal label.
        if(phoneEntry.text?.trim().isNullOrEmpty()) {
            phoneSpinner.visibility = View.GONE
            phoneCheck.visibility = View.GONE
            phoneValidated = false
            setErrorForView(phoneContainer, phoneEntry, "Email Address", true)
        }
        else {
            val validationRequest = ValidationRequest()
            validationRequest.type = "email"
            validationRequest.value = phoneEntry.text.toString().trim()
            // The subscription is added to compositeDisposable, and both result callbacks change
            // views directly.
            compositeDisposable!!.add(
                userManager!!.validateValue(validationRequest).subscribe(
                    {
                        phoneSpinner.visibility = View.GONE
                        phoneCheck.visibility = View.VISIBLE
                        phoneValidated = true
                        // On success the hint returns to the default label and style, which clears
                        // any earlier error.
                        setErrorForView(phoneContainer, phoneEntry, "Email Address", true)
                    },
                    {
                        it.printStackTrace()
                        phoneSpinner.visibility = View.GONE
                        phoneCheck.visibility = View.GONE
                        phoneValidated = false
                        if (it is HttpException) {
                            // The error body is read as JSON and its message field is shown; when
                            // the body is missing, is not JSON or has no message, the generic text
                            // is shown instead.
                            val responseBody = it.response().errorBody()
                            val msg = "" + responseBody?.string()
                            val errText = try {
                                ObjectMapper().readTree(msg)?.get("message")?.asText()
                            } catch (e: Exception) {
                                null
                            }
                            setErrorForView(phoneContainer, phoneEntry, errText ?: "An error occurred. Please try again later.", false)
                        } else {
                            setErrorForView(phoneContainer, phoneEntry, "An error occurred. Please try again later.", false)
                        }
                    }
                )
            )
        }
    }

    /**
     * The hint also serves as the message line: reset true shows the text in the regular teal
     * style, and false shows it in the red error style.
     */
    fun setErrorForView(container: TextInputLayout, form: TextInputEditText, errorText: String, reset: Boolean) {
        if(reset) {
            container.hint = errorText
            form.setTextColor(ContextCompat.getColor(this, R.color.deep_teal))
            container.setHintTextAppearance(R.style.regular_hint)
        }
        else {
            container.hint = errorText
            form.setTextColor(ContextCompat.getColor(this, R.color.error_red))
            container.setHintTextAppearance(R.style.error_hint)
        }
    }

    /**
     * Returns true when input differs from base ignoring case, or when base is null and input is
     * non-empty; a null input against a non-null base also counts as a change.
     */
    fun compareStringForChanges(base: String?, input: String?): Boolean {
        if(base != null) {
            if(input?.lowercase() != base.lowercase()) {
                return true
            }
        }
        else {
            if(input != null && input != "") {
                return true
            }
        }

        return false
    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            safeExit()
        }

        nextButton = findViewById(R.id.next)
        nextButton.setOnClickListener {
            // Same test as in safeExit, but on trimmed text, so added spaces alone do not count as
            // a change here.
            if(userManager!!.user.email != null){
                if(compareStringForChanges(userManager!!.user.email, phoneEntry.text.toString().trim()))
                {
                    changesMade = true
                }
            }
            else {
                if(!phoneEntry.text.isNullOrEmpty()) {
                    changesMade = true
                }
            }
            // The dialog gets this activity as its listener, so pressing its OK button leads to
            // finish.
            if(changesMade && phoneValidated) {
                compositeDisposable?.add(
                    userManager!!.requestEmailChange(phoneEntry.text.toString().trim()).subscribe (
                    { response ->
                        showEmailChangeDialog(phoneEntry.text.toString().trim(), this)
                    },{ error ->
                        error.printStackTrace()
                    }
                ))
            }
            else {
                Toast.makeText(this, "Unable to submit request.", Toast.LENGTH_LONG).show()
            }
        }

        phoneEntry = findViewById(R.id.phone)
        phoneContainer = findViewById(R.id.phone_container)
        phoneSpinner = findViewById(R.id.email_progress)
        phoneCheck = findViewById(R.id.email_check)

        // The stored email is filled in before the text listener is attached below, so this
        // setText does not schedule a validation.
        if(userManager?.user?.email != null) {
            phoneEntry.setText(userManager!!.user.email)
        }

        // Re-validate the address 300 ms after the user stops typing
        phoneEntry.afterTextChanged {
            nextButton.isEnabled = true
            phoneValidated = false
            phoneCheck.visibility = View.GONE
            // Cancelling the pending runner first means only the last edit in a burst of typing
            // sends a request.
            clearRunner()
            runner = Runnable {
                // The delayed task may run after the activity has been destroyed, so it checks
                // isDestroyed before touching any views.
                if (!this.isDestroyed) {
                    validatePhone()
                }
            }
            handler?.postDelayed(runner!!, 300)
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    // Tells where the confirmation went; closing it hands back to the caller.
    fun showEmailChangeDialog(email: String, iface: Interfaces.PopupAcknowledgeInterface) {
        AlertDialog.Builder(this)
            .setTitle("Check your email")
            .setMessage("We've sent a confirmation link to $email. Your email changes once you open it.")
            .setPositiveButton("OK") { _, _ -> iface.acknowledge() }
            .setCancelable(false)
            .show()
    }
}
