/*
 * Shows a one-field edit screen. The caller passes a prompt title and optional current text as
 * intent extras, the user edits the text, and the text goes back to the caller through setResult.
 * onCreate inflates the layout, binds the views through bindViews, then fills them from the
 * extras; with no title extra the activity closes at once. Saving returns the trimmed text as the
 * data Uri of a RESULT_OK intent. Leaving returns RESULT_CANCELED, after a confirmation dialog if
 * the field holds any text.
 */
package com.velredex.android.Activities.SelectorActivities

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent

class WelcomeEditActivity : BaseActivity() {
    /**
     * Starts empty and is replaced only from the intent; getStringExtra can return null, so the
     * type stays nullable.
     */
    var promptString: String? = ""

    var promptResponse: String? = ""

    lateinit var saveButton: Button
    lateinit var promptEntry: EditText
    lateinit var promptTitle: TextView
    lateinit var back: ImageView

    /**
     * Set only when the title is exactly "Enter New Password"; it masks the entry and makes save
     * reject blank text.
     */
    var pwdPrompt = false

    override fun onUserComponentSetup(userComponent: UserComponent?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome_edit)
        bindViews()

        // Without the title extra no result is set, so the caller gets Activity's default
        // RESULT_CANCELED.
        if (intent.hasExtra("EDIT_PROMPT_TITLE")) {
            promptString = intent.getStringExtra("EDIT_PROMPT_TITLE")

            if (intent.hasExtra("EDIT_PROMPT_CONTENT")) {
                promptResponse = intent.getStringExtra("EDIT_PROMPT_CONTENT")
            }

            promptTitle.text = promptString
            promptEntry.setText(promptResponse)
            promptEntry.requestFocus()

            if (promptString == "Enter New Password") {
                pwdPrompt = true
                // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
                promptEntry.inputType = 129
            }
        } else {
            finish()
        }
    }

    fun bindViews() {
        promptEntry = findViewById(R.id.prompt_entry)
        promptTitle = findViewById(R.id.prompt_title)

        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this@WelcomeEditActivity)?.playSound(R.raw.ui_back)
            // Checks the untrimmed text, so a field holding only spaces, or unchanged pre-filled
            // content, still brings up the dialog.
            if (promptEntry.text.isNotEmpty()) {
                val alert = AlertDialog.Builder(this@WelcomeEditActivity)
                    .setTitle("Are you sure?")
                    .setCancelable(false)
                    .setMessage("If you go back without saving, your changes will be lost.")
                    .setPositiveButton("Leave Without Saving") { _, _ ->
                        this@WelcomeEditActivity.setResult(RESULT_CANCELED)
                        this@WelcomeEditActivity.finish()
                    }
                    .setNegativeButton("Stay") { dialog, _ ->
                        AudioManager.getInstance(this@WelcomeEditActivity)?.playSound(R.raw.ui_xbutton)
                        dialog.dismiss()
                    }
                    .create()

                alert.show()
                AudioManager.getInstance(this@WelcomeEditActivity)?.playSound(R.raw.ui_popup)
            } else {
                this@WelcomeEditActivity.setResult(RESULT_CANCELED)
                this@WelcomeEditActivity.finish()
            }
        }

        saveButton = findViewById(R.id.save)
        saveButton.setOnClickListener {
            if (pwdPrompt) {
                // For example, "   " trims to empty, so a toast is shown and the screen stays
                // open.
                if (promptEntry.text.toString().trim().isNotEmpty()) {
                    val returnIntent = Intent()
                    returnIntent.data = Uri.parse(promptEntry.text.toString().trim())
                    this@WelcomeEditActivity.setResult(RESULT_OK, returnIntent)
                    this@WelcomeEditActivity.finish()
                } else {
                    Toast.makeText(this@WelcomeEditActivity, "Password must not be empty.", Toast.LENGTH_LONG).show()
                }
            } else {
                // The non-password path has no emptiness check, so blank input still returns
                // RESULT_OK with an empty Uri.
                val returnIntent = Intent()
                returnIntent.data = Uri.parse(promptEntry.text.toString().trim())
                this@WelcomeEditActivity.setResult(RESULT_OK, returnIntent)
                this@WelcomeEditActivity.finish()
            }
        }
        promptEntry.requestFocus()
    }
}
