/*
 * Lets a user set a new password after arriving through a deep link. onCreate reads the link value
 * into key, closes the screen if it is empty, and then bindViews wires the fields and the button.
 * Pressing reset runs resetPassword, which checks both fields in a fixed order and stops at the
 * first failure, showing an error on that field. Only after every check passes does it send key
 * with the password through userManager, and success opens LoginActivity.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.velredex.android.DataModels.HelpCategory
import com.velredex.android.DataModels.Requests.ResetPasswordRequest
import com.velredex.android.R
import com.velredex.android.di.UserComponent

class SetNewPasswordActivity : BaseActivity() {

    var dataSet: List<HelpCategory> = ArrayList()
    /**
     * Token taken from the deep link and sent with the new password; an empty value means none
     * arrived.
     */
    var key = ""

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_new_password)
        Log.e("INFO","SETNEWPWD")

        if (intent.hasExtra("DEEP_LINK_VALUE")) {
            val extras = intent.extras
            key = extras!!.getString("DEEP_LINK_VALUE", "")
        }

        // finish() does not return from onCreate, so bindViews still runs before the screen
        // closes.
        if (key == ""){
            finish()
        }

        bindViews()
    }

    fun resetPassword(){
        if (pwdForm.text.isNullOrEmpty()){
            pwdForm.error = "Password cannot be empty."
            return
        }

        if (pwdConfirmForm.text.isNullOrEmpty()){
            pwdConfirmForm.error = "Confirmation cannot be empty."
            return
        }

        // Empty input was already rejected above, so this only catches 1 to 3 characters: "abc"
        // fails, while "abcd" passes.
        if (pwdForm.text != null && pwdForm.text!!.length < 4){
            pwdForm.error = "Too short"
            return
        }

        if (pwdConfirmForm.text != null && pwdConfirmForm.text!!.length < 4){
            pwdConfirmForm.error = "Too short"
            return
        }

        // Compared as strings because the Editable objects themselves are not compared by content.
        if (pwdForm.text.toString() != pwdConfirmForm.text.toString()){
            pwdConfirmForm.error = "Passwords do not match"
            return
        }

        // When compositeDisposable is null, nothing is sent and no message is shown.
        if (compositeDisposable!=null) {
            compositeDisposable!!.add(
                userManager!!.resetPassword(ResetPasswordRequest(key,pwdForm.text.toString()))
                    .subscribe(
                        { data ->
                            Toast.makeText(
                                this,
                                "Password reset successfully",
                                Toast.LENGTH_LONG
                            ).show()
                            val intent = Intent(this, LoginActivity::class.java)
                            startActivity(intent)
                            // Finishes this screen and those below it in the task, so Back does
                            // not lead back to the reset form.
                            finishAffinity()
                        },
                        { error ->
                            Toast.makeText(
                                this,
                                "An error occurred.",
                                Toast.LENGTH_LONG
                            ).show()
                            // The screen stays open on failure, so the user can press reset again.
                            error.printStackTrace()
                        })
            )

        }
    }

    /**
     * These are assigned in bindViews, and reading them before onCreate calls it throws.
     */
    lateinit var title: TextView
    lateinit var reset: Button
    lateinit var pwdForm: TextInputEditText
    lateinit var pwdContainer: TextInputLayout
    lateinit var pwdConfirmForm: TextInputEditText
    lateinit var pwdConfirmContainer: TextInputLayout

    fun bindViews() {
        reset = findViewById(R.id.reset)
        reset.setOnClickListener {
            resetPassword()
        }

        pwdForm = findViewById(R.id.password)
        pwdContainer = findViewById(R.id.password_container)

        pwdConfirmForm = findViewById(R.id.password_confirm)
        pwdConfirmContainer = findViewById(R.id.password_confirm_container)

        // Clears the error once the field has text again; emptying the field leaves any existing
        // error in place.
        pwdForm.afterTextChanged {
            if (pwdForm.text == null || pwdForm.text!!.isEmpty()){
                return@afterTextChanged
            }

            pwdForm.error = null
        }

        pwdConfirmForm.afterTextChanged {
            if (pwdConfirmForm.text == null || pwdConfirmForm.text!!.isEmpty()){
                return@afterTextChanged
            }

            pwdConfirmForm.error = null
        }
    }
}
