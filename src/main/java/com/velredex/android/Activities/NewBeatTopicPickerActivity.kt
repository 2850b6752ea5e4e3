/*
 * Lets the user tag a Beat, received through the launching intent, with one or two categories,
 * then passes it on to the description screen. onCreate reads the Beat, calls bindViews, then
 * subscribes to userManager's categories stream and builds one button per category in the grid.
 * Clicks toggle categories in and out of selectedIds, which also controls whether nextButton is
 * enabled. The next button copies the selection onto the Beat and starts
 * NewBeatDescriptionActivity with it. bindViews must run before the subscription, because its
 * callback uses gridLayout and nextButton.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.Utility.CategoryButtonView
import com.velredex.android.di.UserComponent
import java.io.Serializable

class NewBeatTopicPickerActivity : BaseActivity() {

    /**
     * Selected categories in click order; the click handler keeps at most two, and the next button
     * hands them to the Beat.
     */
    var selectedIds: MutableList<Category> = ArrayList()
    var beat: Beat? = null
    lateinit var back: ImageView
    lateinit var gridLayout: GridLayout
    lateinit var nextButton: Button
    var selectedBackground: Drawable? = null
    var unselectedBackground: Drawable? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_beat_topic_picker)

        val extras = intent.extras
        // The intent must carry a Beat under "BEAT", because a missing extra makes this non-null
        // cast throw.
        beat = extras?.get("BEAT") as Beat
        val context = this
        selectedBackground = ContextCompat.getDrawable(context, R.drawable.bright_mint_call_to_action_button_bg)
        unselectedBackground = ContextCompat.getDrawable(context, R.drawable.bright_mint_call_to_action_button_bg)

        bindViews()

        compositeDisposable?.add(userManager!!.categories.subscribe({ categories ->
            gridLayout.removeAllViews()
            for (category in categories) {
                val button = CategoryButtonView(this@NewBeatTopicPickerActivity)
                button.category = category
                // Zero width plus a column weight of 1 makes the buttons split each row's width
                // equally.
                val columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                val p = GridLayout.LayoutParams(ViewGroup.MarginLayoutParams(0, GridLayout.LayoutParams.WRAP_CONTENT))
                p.columnSpec = columnSpec
                // Sets 4dp side margins and an 8dp bottom margin, converted to pixels for the
                // current display.
                p.setMargins(Util.convertDpToPixel(4f, this@NewBeatTopicPickerActivity), 0, Util.convertDpToPixel(4f, this@NewBeatTopicPickerActivity), Util.convertDpToPixel(8f, this@NewBeatTopicPickerActivity))
                button.layoutParams = p
                button.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        AudioManager.getInstance(this@NewBeatTopicPickerActivity)?.playSound(R.raw.ui_selectbeatcategory)
                        // Toggle the category; at most two can be selected at once
                        if (selectedIds.contains(category)) {
                            selectedIds.remove(category)
                            // Next is disabled only when the last selected category is removed.
                            if (selectedIds.size == 0) {
                                nextButton.isEnabled = false
                            }
                            button.isSelected = false
                            button.setTextColor(ContextCompat.getColor(this@NewBeatTopicPickerActivity, R.color.body_text_grey))
                        } else if (selectedIds.size < 2) {
                            nextButton.isEnabled = true
                            selectedIds.add(category)
                            button.isSelected = true
                            button.setTextColor(ContextCompat.getColor(this@NewBeatTopicPickerActivity, R.color.white))
                        }
                    }
                })
                gridLayout.addView(button)
            }
        }, { throwable -> throwable.printStackTrace() }))
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AudioManager.getInstance(this@NewBeatTopicPickerActivity)?.playSound(R.raw.ui_back)
                finish()
            }
        })
        gridLayout = findViewById(R.id.grid_layout)
        nextButton = findViewById(R.id.next)
        // Starts disabled, so Next cannot be pressed before at least one category is picked.
        nextButton.isEnabled = false
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AudioManager.getInstance(this@NewBeatTopicPickerActivity).playSound(R.raw.ui_popup_v2)
                // Writes the current selection onto the Beat and sets the allow-comments flag to 1
                // before forwarding.
                beat?.setCategories(selectedIds)
                beat?.setAllowCommentsFlag(1)
                val intent = Intent(this@NewBeatTopicPickerActivity, NewBeatDescriptionActivity::class.java)
                // The cast selects the Serializable overload of putExtra, so Beat must implement
                // Serializable.
                intent.putExtra("BEAT", beat as Serializable?)
                startActivity(intent)
            }
        })

    }
}
