/*
 * Collects an optional description for a Beat received in the intent under "BEAT", then posts the
 * beat through userManager. Two paths post it: skip sends the beat as received, while next first
 * stores the trimmed field text as its description. On success both log an "Experience_Created"
 * analytics event and start MainActivityRework with the beat; on failure both show a toast and
 * leave this screen open so the user can retry. The next button is enabled only while the field
 * holds any text.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.DataModels.Beat
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent

import java.io.Serializable

class NewBeatDescriptionActivity : BaseActivity() {

    var beat: Beat? = null

    lateinit var beatDescription: TextInputEditText
    lateinit var nextButton: Button
    lateinit var skip: TextView
    lateinit var back: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_beat_description)

        beat = intent.extras?.get("BEAT") as Beat
        bindViews()
        beatDescription.requestFocus()
    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }
        skip = findViewById(R.id.skip)
        skip.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_skipthisstep)
            val userManager = userManager!!
            userManager.postBeat(beat).subscribe({ data ->
                FirebaseAnalytics.getInstance(applicationContext).logEvent("Experience_Created", null);
                val intent = Intent(this, MainActivityRework::class.java)
                intent.putExtra("BEAT", beat as Serializable?)
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
                // the main screen becomes the root and back does not return to this creation flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }, { e ->
                Toast.makeText(this, "An Error Occurred.", Toast.LENGTH_SHORT).show()
            })
        }
        beatDescription = findViewById(R.id.beat_name)
        beatDescription.setOnFocusChangeListener { _, isFocused ->
            if (isFocused) {
                // Only a field holding exactly one space is cleared on focus; any other text,
                // including longer runs of spaces, is kept.
                if (beatDescription.text.toString() == " ") {
                    beatDescription.setText("")
                }
            }
        }
        // nextButton is only assigned further down, so this callback relies on firing after
        // bindViews has returned, as it does for later edits.
        beatDescription.afterTextChanged {
            // Any character counts here, spaces included: a field holding "  " enables the button
            // and, after trimming on submit, posts an empty description.
            if (beatDescription.text!!.isNotEmpty()) {
                nextButton.isEnabled = true
            } else {
                nextButton.isEnabled = false
            }
        }
        nextButton = findViewById(R.id.next)
        nextButton.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_creatingexperience)
            // The safe call leaves the description unset when beat is null, and trim drops leading
            // and trailing whitespace, so "  intro " is stored as "intro".
            beat?.description = beatDescription.text.toString().trim()
            val userManager = userManager!!

            userManager.postBeat(beat).subscribe({ data ->
                FirebaseAnalytics.getInstance(applicationContext).logEvent("Experience_Created", null);
                // This second sound plays only after a successful post, following the one played
                // on tap.
                AudioManager.getInstance(this)?.playSound(R.raw.ui_loadingexperience)
                val intent = Intent(this, MainActivityRework::class.java)
                intent.putExtra("BEAT", beat as Serializable?)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
            }, { e ->
                Toast.makeText(this, "An Error Occurred.", Toast.LENGTH_SHORT).show()
            })
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }
}
