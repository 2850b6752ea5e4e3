/*
 * Lets the user choose up to two categories for the beat passed in the intent and saves them back
 * to that beat. onCreate reads the beat, binds the views, then subscribes to the user manager's
 * categories and builds one toggle button per category in the grid, preselecting those the beat
 * already has. The list of selected categories is shared between the toggle handlers and the save
 * handler. Cancel and back both go through safeExit, which asks for confirmation only after a
 * toggle has changed something.
 */
package com.velredex.android.Activities.SelectorActivities

import android.app.Activity
import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.Requests.UpdateBeatRequest
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.Utility.CategoryButtonView
import com.velredex.android.di.UserComponent

class BeatTopicPickerActivity : BaseActivity() {

    var beat: Beat? = null
    lateinit var cancel: Button
    lateinit var skipButton: Button

    lateinit var nextButton: Button
    lateinit var save: Button

    /**
     * Set by any toggle click and never reset, so selecting and then deselecting the same category
     * still triggers the unsaved-changes dialog.
     */
    var changesMade = false
    var fromProfile: Boolean = false

    lateinit var gridLayout: GridLayout
    var selectedBackground: Drawable? = null
    var unselectedBackground: Drawable? = null

    /**
     * Filled first by the preselection pass, then by the toggles, and written into the beat on
     * save; the toggle handler checks membership with equals.
     */
    var selectedIds: MutableList<Category> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beat_topic_picker)

        beat = intent.getSerializableExtra("BEAT") as Beat

        if (beat == null) {
            finish()
        }
        selectedBackground = ContextCompat.getDrawable(this, R.drawable.bright_mint_call_to_action_button_bg)
        unselectedBackground = ContextCompat.getDrawable(this, R.drawable.bright_mint_call_to_action_button_bg)
        bindViews()

        // Each emission clears the grid and rebuilds every button, so the grid always mirrors the
        // latest category list.
        compositeDisposable?.add(userManager!!
                .categories.subscribe({ categories ->
                    gridLayout.removeAllViews()
                    for (category in categories) {

                        val button = CategoryButtonView(
                                this@BeatTopicPickerActivity)
                        button.category = category


                        // Each button goes in the next free column with weight 1, so the columns
                        // in a row share the width equally.
                        val height = GridLayout.spec(
                                GridLayout.UNDEFINED, 1f)

                        // A width of 0 lets the column weight alone set the button width.
                        val params = GridLayout.LayoutParams(
                                ViewGroup.MarginLayoutParams(0,
                                        ViewGroup.LayoutParams.WRAP_CONTENT))

                        params.columnSpec = height
                        // The margins are 4dp on the left and right, none on top and 8dp below,
                        // converted to pixels for this screen.
                        params.setMargins(Util.convertDpToPixel(4f, this@BeatTopicPickerActivity), 0, Util.convertDpToPixel(4f, this@BeatTopicPickerActivity), Util.convertDpToPixel(8f, this@BeatTopicPickerActivity))

                        button.layoutParams = params
                        // Preselect categories already assigned to the beat
                        for (remoteCat in beat!!.categories) {

                            // Matches by categoryId, not by object, because the beat's categories
                            // and the fetched ones are separate instances; the break adds each
                            // category at most once.
                            if (remoteCat.categoryId == category.categoryId) {
                                button.isSelected = true
                                button.setTextColor(ContextCompat.getColor(this@BeatTopicPickerActivity, R.color.white))

                                selectedIds.add(category)
                                break
                            }

                        }

                        // Toggle selection, allowing at most two categories
                        button.setOnClickListener {
                            // For example, with A and B selected, tapping C does nothing, tapping
                            // A removes it, and then tapping C adds C.
                            if (selectedIds.contains(category)) {
                                changesMade = true
                                selectedIds.remove(category)
                                button.isSelected = false
                                button.setTextColor(ContextCompat.getColor(this@BeatTopicPickerActivity, R.color.body_text_grey))
                            } else if (selectedIds.size < 2) {
                                changesMade = true
                                selectedIds.add(category)
                                button.isSelected = true
                                button.setTextColor(ContextCompat.getColor(this@BeatTopicPickerActivity, R.color.white))
                            }


                        }

                        gridLayout.addView(button)
                    }
                }, { throwable -> throwable.printStackTrace() }
                ))

    }

    /**
     * Confirms before leaving only if changesMade is set; otherwise it finishes at once with no
     * result.
     */
    fun safeExit() {
        if (changesMade) {
            AlertDialog.Builder(this)
                    .setTitle("Are you sure?")
                    .setMessage("You have unsaved changes, are you sure you'd like to leave without saving?")
                    .setPositiveButton("Yes"
                    ) { dialog, which ->
                        dialog.dismiss()
                        finish()
                    }.setNegativeButton("Go back"
                    ) { dialog, which ->
                        AudioManager.getInstance(this)?.playSound(R.raw.ui_xbutton)
                        dialog.dismiss()
                    }
                    .create().show()
            // The popup sound plays right after the dialog is shown, so it plays whether the user
            // then stays or leaves.
            AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
        } else {
            finish()
        }
    }

    override fun onBackPressed() {
        safeExit()
    }

    fun bindViews() {
        save = findViewById(R.id.save)
        cancel = findViewById(R.id.cancel)

        gridLayout = findViewById(R.id.grid_layout)

        cancel.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            safeExit()
        }

        save.setOnClickListener {


            // The beat's categories must be set before the request is built, because
            // UpdateBeatRequest is built from the beat.
            beat!!.categories = selectedIds

            // Only a successful response sets RESULT_OK and closes the screen; on failure a toast
            // appears, the user stays and can press Save again.
            userManager!!.updateBeat(UpdateBeatRequest(beat!!), beat!!.beatId)
                    .subscribe({ messageResponse ->
                        setResult(Activity.RESULT_OK)
                        finish()
                    }, { throwable ->
                        Toast.makeText(this, "An Error Occurred.", Toast.LENGTH_SHORT).show()
                    })
        }

    }

    /**
     * Left empty on purpose; this screen needs nothing from the user component.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }
}
