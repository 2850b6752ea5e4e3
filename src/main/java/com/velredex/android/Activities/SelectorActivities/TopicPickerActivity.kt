/*
 * Shows a grid of toggleable category buttons and saves the chosen set to the current user before
 * moving on. onCreate reads FROM_PROFILE before bindViews, because bindViews uses it to hide the
 * skip button and relabel the next button. Each emission of the user manager's category stream
 * rebuilds the grid, pre-selecting categories the user already has. The next button writes
 * selectedIds into the local user, then calls updateUser and finishes on success. JUST_SIGNED_UP
 * is passed on to the main screen whenever the launching intent carries it.
 */
package com.velredex.android.Activities.SelectorActivities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.MainActivityRework
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.DataModels.User
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Util
import com.velredex.android.Utility.CategoryButtonView
import com.velredex.android.di.UserComponent

import io.reactivex.functions.Consumer

class TopicPickerActivity : BaseActivity() {
    /**
     * Holds the chosen Category objects, filled both from the user's stored categories and from
     * clicks, and assigned as-is to the user when next is pressed.
     */
    var selectedIds : MutableList<Category> = mutableListOf()

    var fromProfile : Boolean = false

    var selectedBackground: Drawable? = null
    var unselectedBackground: Drawable? = null

    lateinit var back : ImageView
    lateinit var skipButton: Button
    lateinit var nextButton: Button
    lateinit var gridLayout: GridLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_topic_picker)

        // Must be set before bindViews runs, since that method reads it to configure the skip and
        // next buttons.
        fromProfile = intent.getBooleanExtra("FROM_PROFILE", false)

        selectedBackground = ContextCompat.getDrawable(this, R.drawable.bright_mint_call_to_action_button_bg)
        unselectedBackground = ContextCompat.getDrawable(this, R.drawable.bright_mint_call_to_action_button_bg)

        bindViews()

        // A user who already has categories skips this screen unless it was opened from the
        // profile. finish() does not return from onCreate, so the subscription below is still
        // made.
        if (userManager!!.user.categories != null && userManager!!.user.categories!!.isNotEmpty() && !fromProfile){
            val intent = Intent(this, MainActivityRework::class.java)
            if (this.intent.hasExtra("JUST_SIGNED_UP")) {
                intent.putExtra("JUST_SIGNED_UP", true)
            }
            startActivity(intent)
            finish()
        }


        // Each emission clears the grid and builds one button per category; the disposable is kept
        // in compositeDisposable.
        compositeDisposable?.add(userManager!!.categories.subscribe(
                Consumer<List<Category>> { data ->

                    gridLayout.removeAllViews()
                    for (category in data) {
                        //Create a button for each category
                        val button = CategoryButtonView(this)

                        button.category = category

                        //Set the view to a grid layout
                        val spec = GridLayout.spec(GridLayout.UNDEFINED, 1f)
                        // Zero width combined with the column weight of 1f makes buttons share a
                        // row's width equally.
                        val params = GridLayout.LayoutParams(ViewGroup.MarginLayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT))
                        params.columnSpec = spec
                        // Margins are 4dp left, 4dp right and 8dp bottom, converted to pixels for
                        // this device.
                        params.setMargins(Util.convertDpToPixel(4f, this).toInt(), 0, Util.convertDpToPixel(4f, this).toInt(), Util.convertDpToPixel(8f, this).toInt())
                        button.layoutParams = params


                        // A category counts as already chosen when its categoryId matches a stored
                        // one. Null stored categories are treated as empty. The break means a
                        // category is added at most once per emission.
                        for (category1 in userManager!!.user.categories ?: emptyList<Category>()) {
                            if (category1.categoryId == category.categoryId) {
                                button.isSelected = true
                                button.setTextColor(ContextCompat.getColor(this, R.color.white))
                                selectedIds.add(category)
                                break
                            }
                        }


                        button.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View) {
                                // Toggles membership and swaps the text colour between white and
                                // grey. contains and remove rely on Category equality, so the
                                // button's category must match the instance held in selectedIds.
                                if (selectedIds.contains(category)) {
                                    selectedIds.remove(category)
                                    button.isSelected = false
                                    button.setTextColor(ContextCompat.getColor(this@TopicPickerActivity, R.color.body_text_grey))
                                } else {
                                    selectedIds.add(category)
                                    button.isSelected = true
                                    button.setTextColor(ContextCompat.getColor(this@TopicPickerActivity, R.color.white))
                                }
                            }
                        })

                        gridLayout.addView(button)

                    }

                },
                Consumer<Throwable> { throwable -> throwable.printStackTrace() }))

    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // getInstance may return null, in which case the sound is skipped but the screen
                // still closes.
                AudioManager.getInstance(this@TopicPickerActivity)?.playSound(R.raw.ui_back)
                finish()
            }
        })

        skipButton = findViewById(R.id.skip)
        gridLayout = findViewById(R.id.grid_layout)

        // Skipping leaves the user's categories untouched and goes to the main screen.
        skipButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@TopicPickerActivity, MainActivityRework::class.java)

                if (this@TopicPickerActivity.intent.hasExtra("JUST_SIGNED_UP")) {
                    intent.putExtra("JUST_SIGNED_UP", true)
                }

                startActivity(intent)
                finish()
            }
        })

        nextButton = findViewById(R.id.next)

        // From the profile there is nothing to skip, so only saving is offered.
        if (fromProfile) {
            skipButton.visibility = View.GONE
            nextButton.text = "SAVE"
        }

        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val currentUser: User = userManager!!.user!!
                // The local user is updated before the server call, so it reflects the choice even
                // if updateUser fails. On failure the stack trace is printed and the screen stays
                // open.
                currentUser.categories = selectedIds
                userManager!!.updateLocalUser(currentUser)

                compositeDisposable?.add(userManager!!.updateUser().subscribe(
                        Consumer<MessageResponse> { data ->

                            if (!fromProfile) {
                                val intent = Intent(this@TopicPickerActivity, MainActivityRework::class.java)

                                if (this@TopicPickerActivity.intent.hasExtra("JUST_SIGNED_UP")) {
                                    intent.putExtra("JUST_SIGNED_UP", true)
                                }

                                startActivity(intent)
                            }

                            // Runs on every successful update. From the profile this simply
                            // returns to the previous screen.
                            finish()
                        },
                        Consumer<Throwable> { throwable -> throwable.printStackTrace() }))
            }
        })
    }
}
