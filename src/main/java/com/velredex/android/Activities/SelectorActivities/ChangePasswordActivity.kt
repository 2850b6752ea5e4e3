/*
 * Runs a change-password screen: typing in the new-password field is debounced by 300 ms and then
 * sent to the server for validation, which drives a spinner, a check mark, an inline error and the
 * passwordValidated flag. The confirm field re-checks that the two entries match, and the save
 * button sends the new password only once validation has passed and both entries agree. Both text
 * watchers share the handler and runner, so a later keystroke in either field replaces the task
 * still waiting. bindViews has to run after setContentView, because every view lookup depends on
 * the inflated layout.
 */
package com.velredex.android.Activities.SelectorActivities

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Requests.ValidationRequest
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.DataModels.Responses.TokenResponse
import com.velredex.android.R
import com.velredex.android.di.UserComponent
import com.velredex.android.Util.AudioManager
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

class ChangePasswordActivity : BaseActivity() {

    /**
     * True only after the server has accepted the current new-password text. Each keystroke in
     * that field sets it back to false, and the save handler refuses to act while it is false.
     */
    var passwordValidated: Boolean = false
        get() {return field}
        set(value) { field = value }
    var passwordConfirmed: Boolean = false
        get() {return field}
        set(value) { field = value }
    lateinit var oldPwd: EditText
    lateinit var newPwd: EditText
    lateinit var newPwdConfirm: EditText
    lateinit var pwdSpinner: ProgressBar
    lateinit var confirmSpinner: ProgressBar
    lateinit var pwdCheck: ImageView
    lateinit var confirmCheck: ImageView
    lateinit var back: ImageView
    lateinit var saveButton: Button

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_password)

        bindViews()
    }

    fun validatePassword() {
        // The spinner is shown at once, and every exit path below hides it again.
        pwdSpinner.visibility = View.VISIBLE

        // An empty field clears the spinner, the check mark, the flag and the error without making
        // any request.
        if (newPwd.text.isNullOrEmpty()) {
            pwdSpinner.visibility = View.GONE
            pwdCheck.visibility = View.GONE
            passwordValidated = false
            newPwd.error = null
            return
        }

        val validation = ValidationRequest()
        validation.type = "password"
        // The value is trimmed, and the save path trims it the same way, so the text "  abc " is
        // validated and saved as "abc".
        validation.value = newPwd.text.toString().trim()

        // The subscription goes into the composite, so it can be disposed together with the
        // others. Both callbacks update views directly.
        compositeDisposable?.add(userManager!!.validateValue(validation)
                .subscribe({data: TokenResponse ->
                    pwdSpinner.visibility = View.GONE
                    pwdCheck.visibility = View.VISIBLE
                    passwordValidated = true
                    newPwd.error = null
                }, {error: Throwable ->
                    pwdSpinner.visibility = View.GONE
                    pwdCheck.visibility = View.GONE
                    passwordValidated = false
                    // For HTTP errors, the error body is read as JSON and its "message" text
                    // becomes the inline error. A null body becomes the text "null", which Jackson
                    // reads as a null node, so get returns null and asText throws. That exception
                    // and any parse failure end in the catch, which shows the generic message.
                    if (error is HttpException) {
                        val body = error.response()?.errorBody()
                        try {
                            val json = "${body?.string()}"
                            val mapper = ObjectMapper()
                            val rootNode: JsonNode = mapper.readTree(json)

                            newPwd.error = rootNode.get("message").asText()
                        } catch (e: Exception) {
                            newPwd.error = "An error occurred. Please try again later."
                        }
                    } else {
                        newPwd.error = "An error occurred. Please try again later."
                    }
                }))

    }

    fun bindViews() {
        oldPwd = findViewById(R.id.old_password)
        newPwd = findViewById(R.id.prompt_entry)
        newPwdConfirm = findViewById(R.id.confirm_entry)
        pwdSpinner = findViewById(R.id.password_progress)
        pwdCheck = findViewById(R.id.password_check)
        confirmSpinner = findViewById(R.id.confirm_spinner)
        confirmCheck = findViewById(R.id.confirm_check)

        // Validate the new password 300 ms after the user stops typing
        newPwd.afterTextChanged {
            // Clearing the flag here means a save tapped during the 300 ms wait is ignored until
            // validation runs again.
            this.passwordValidated = false
            clearRunner()
            runner = Runnable {
                // The task checks isDestroyed, so it does not touch views if the activity closed
                // while the task was waiting.
                if (!isDestroyed) {
                    validatePassword()
                }
            }
            handler?.postDelayed(runner!!, 300)
        }

        newPwdConfirm.afterTextChanged {
            clearRunner()
            runner = Runnable {
                if (!isDestroyed) {
                    // Typing in the confirm field also starts validation again if the new password
                    // has not yet been accepted.
                    if (!passwordValidated) validatePassword()
                    val confirm = newPwdConfirm.text.trim()
                    if (confirm != newPwd.text.trim()) {
                        newPwdConfirm.error = "Passwords do not match."
                    } else {
                        newPwdConfirm.error = null
                    }
                }
            }

            handler?.postDelayed(runner!!, 300)
        }

        back = findViewById(R.id.back)
        back.setOnClickListener() {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)

            // The warning dialog appears only when at least one of the three fields has text.
            // Otherwise the screen closes at once.
            if (!oldPwd.text.isEmpty() || !newPwd.text.isEmpty() || !newPwdConfirm.text.isEmpty()) {
                // The dialog is not cancelable, so the user has to pick one of the two buttons.
                val alertDialog: AlertDialog = AlertDialog.Builder(this)
                        .setTitle("Are you sure?")
                        .setCancelable(false)
                        .setMessage("If you go back without saving, your changes will be lost.")
                        .setPositiveButton(
                                "Leave Without Saving",
                                DialogInterface.OnClickListener { dialog, id ->
                                    AudioManager.getInstance(this)?.playSound(R.raw.ui_xbutton)
                                    finish()
                                })
                        .setNegativeButton(
                                "Stay",
                                DialogInterface.OnClickListener { dialog, id ->
                                    AudioManager.getInstance(this)?.playSound(R.raw.ui_xbutton)
                                    dialog.dismiss()
                                }).create()
                alertDialog.show()
                AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)

                // This return stops the finish call below from running while the dialog is open.
                return@setOnClickListener

            }

            finish()
        }

        // This is a second watcher on the confirm field. It enables save only when all three
        // trimmed fields are non-empty, and it runs only when the confirm text changes.
        newPwdConfirm.afterTextChanged {
            saveButton.isEnabled = (newPwd.text.toString().trim().isNotEmpty() && oldPwd.text.toString().trim().isNotEmpty() && newPwdConfirm.text.toString().trim().isNotEmpty())
        }

        saveButton = findViewById(R.id.save)
        saveButton.setOnClickListener() {
            // Taps are ignored without any message while the new password is not validated.
            if (!passwordValidated) return@setOnClickListener

            val confirm = newPwdConfirm.text.toString().trim()
            if (confirm != newPwd.text.toString().trim()) {
                newPwdConfirm.error = "Passwords do not match."
            } else {
                // The trimmed new password is passed along with the literal 6. On success, a toast
                // is shown and the screen closes. On failure, a toast is shown and the user stays
                // on the screen so they can try again.
                compositeDisposable?.add(userManager!!.setUserPassword(6, newPwd.text.toString().trim())
                        .subscribe({ data: MessageResponse ->
                            Toast.makeText(this, "Password updated successfully.", Toast.LENGTH_LONG).show()
                            finish()
                        }, { error: Throwable ->
                            Toast.makeText(this, "Password failed to update, please try again later.", Toast.LENGTH_LONG).show()
                            error.printStackTrace()
                        })
                )
            }
        }

        // Focus starts on the old-password field.
        oldPwd.requestFocus()
    }

    /**
     * Sets the hint text to errorText in both cases. When reset is true, the text turns teal with
     * the regular hint style; when false, it turns red with the error hint style.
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
}
