/*
 * Lets the user edit the description of a Beat passed in the launching intent under "BEAT". It
 * saves the edit through userManager.updateBeat and finishes with RESULT_OK once that call
 * succeeds. onCreate must read the beat before bindViews, because binding fills the text field
 * from beat.description. Leaving by Cancel or Back goes through safeExit, which asks for
 * confirmation whenever the field differs from the stored description.
 */
package com.velredex.android.Activities.SelectorActivities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Requests.UpdateBeatRequest
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent

class EditBeatDescriptionActivity : BaseActivity() {
     lateinit var save: Button
     lateinit var  cancel: Button
    lateinit var descriptionInput: EditText
    /**
     * Set once in onCreate from the intent extra; save changes its description in place and sends
     * the whole object in the update request.
     */
    var beat : Beat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beat_description_edit)
        beat   = this.intent.getSerializableExtra("BEAT"  ) as Beat
        if (beat == null) {finish()}
        bindViews()
    }

    fun safeExit(){
        // Compares the untrimmed field text, so adding only a trailing space still counts as an
        // unsaved change and raises the dialog.
        if (beat?.description != descriptionInput.text.toString()){
            val dialog = AlertDialog.Builder(this)
                .setTitle("Are you sure?")
                .setMessage("You have unsaved changes, are you sure you'd like to leave without saving?")
                .setPositiveButton("Yes"  ) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    finish()
                }
                .setNegativeButton("Go back" ) { dialogInterface: DialogInterface, _: Int ->
                    AudioManager.getInstance(this  )?.playSound(R.raw.ui_xbutton)
                    dialogInterface.dismiss()
                }
                .create()
            dialog.show()
            AudioManager.getInstance(this  )?.playSound(R.raw.ui_popup)
        }else{
            finish()
        }
    }

    override fun onBackPressed() {
        safeExit()
    }

    fun bindViews(){
        save = findViewById(R.id.save)
        cancel = findViewById(R.id.cancel)
        cancel.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back    )
            safeExit()
        }
        descriptionInput = findViewById(R.id.beat_name)
        descriptionInput.setText(beat!!.description)
        save.setOnClickListener {
            // The trimmed text is written into beat before the request is built, so
            // UpdateBeatRequest carries the new value.
            beat!!.description = descriptionInput.text.toString().trim()
            userManager!!.updateBeat(UpdateBeatRequest(beat!!), beat!!.beatId)
                .subscribe(
                    { beatRes ->
                        setResult(Activity.RESULT_OK)
                        finish()
                    },
                    {
                            // On failure the activity stays open with the edited text, so the user
                            // can retry or leave.
                            throwable ->
                        Toast.makeText(this, "An Error Occurred.", Toast.LENGTH_SHORT).show()
                    }
                )
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }
}
