/*
 * Shows one home section's beats as a horizontal row of square cards under a title, with an
 * optional "see all" link that opens a fuller list. Each constructor casts the context to
 * BaseActivity, stores it and then calls init. init inflates the layout, binds the views, attaches
 * a horizontal adapter over the beats list and sets up the see-all link. The section-taking
 * constructor must fill homeSection and beats before calling init, because init reads both only
 * once. The other constructors leave homeSection null, so the row is empty, the title is blank and
 * see-all is hidden.
 */
package com.velredex.android.Utility.Views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.HomeSection
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants
import com.velredex.android.Utility.Adapters

class BeatSquareHScrollerComponent : ScrollToStartConstraint {
    private var title : TextView? = null
    private var seeAll : TextView? = null
    private var feed : RecyclerView? = null
    /**
     * Filled once, before init runs, from the section's beats; init hands this same list object to
     * the adapter.
     */
    private var beats : MutableList<Beat> = mutableListOf()
    private var contentContainer: ConstraintLayout? = null
    private var homeSection: HomeSection? = null
    constructor(context: Context) : super(context) {
        // Kotlin's as-cast throws ClassCastException when the view is inflated with a context that
        // is not a BaseActivity; the same applies in every constructor.
        controllerActivity = context as BaseActivity
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        controllerActivity = context as BaseActivity
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        controllerActivity = context as BaseActivity
        init()
    }

    /**
     * The section must not be null: the !! on section.beats throws NullPointerException before
     * init runs, even though the parameter type allows null.
     */
    constructor(context: Context, section: HomeSection?) : super(context) {
        controllerActivity = context as BaseActivity
        homeSection = section
        beats.clear()
        beats.addAll(section!!.beats)
        init()
    }

    /**
     * Jumps straight to the first item with no animation; it does nothing if the feed was never
     * bound.
     */
    override fun scrollToStart() {
        feed?.scrollToPosition(0)
        Log.e("INFO","ATTEMPT TO SCROLL TO START H Scroller")
    }

    protected fun init() {
        inflate(context, R.layout.component_beat_square_hscroller, this)
        title = findViewById(R.id.title)
        seeAll = findViewById(R.id.see_all)
        feed = findViewById(R.id.feed)
        contentContainer = findViewById(R.id.content_container)
        // Stops the feed from passing nested scroll events to an enclosing scrolling parent.
        feed?.isNestedScrollingEnabled = false
        feed!!.let {
            it.layoutManager = LinearLayoutManager(controllerActivity,LinearLayoutManager.HORIZONTAL,false)
            // Only type_id 3 passes true as the adapter's second argument; every other id passes
            // false, including the null id when there is no section.
            when (homeSection?.type_id) {
                3 -> {
                    it.adapter = Adapters.SquareFormatBeatAdapter(beats,true, controllerActivity!!)
                }
                else -> {
                    it.adapter = Adapters.SquareFormatBeatAdapter(beats,false, controllerActivity!!)
                }
            }
        }
        // This is null when there is no section, which leaves the title blank.
        title!!.text = homeSection?.title
        // The comparison with true hides the link when there is no section and when the flag is
        // null.
        if(homeSection?.see_all_flag == true){
            seeAll?.visibility = View.VISIBLE
            seeAll?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The click sound plays before the dispatch, so it plays even for type ids
                    // that go on to do nothing.
                    AudioManager.getInstance(controllerActivity)?.playSound(R.raw.ui_seeall)
                    // Ids 1, 2, 3, 5 and 7 open the view-all screen with the matching type and the
                    // section title; id 12 also passes category_id. Ids 4, 6 and 8 to 11, and any
                    // other id, only play the sound. The !! on title throws if the section has no
                    // title.
                    when(homeSection?.type_id){
                        1 -> {
                            if (controllerActivity != null) {
                                controllerActivity!!.startActivity(controllerActivity!!.createViewAllIntent(Constants.ViewAllTypes.RECENT,homeSection?.title!!))
                            }
                        }
                        2 -> {
                            if (controllerActivity != null) {
                                controllerActivity!!.startActivity(controllerActivity!!.createViewAllIntent(Constants.ViewAllTypes.MY_FOLLOWS,homeSection?.title!!))
                            }
                        }
                        3 -> {
                            if (controllerActivity != null) {
                                controllerActivity!!.startActivity(controllerActivity!!.createViewAllIntent(Constants.ViewAllTypes.MY_BEATS,homeSection?.title!!))
                            }
                        }
                        4 -> {

                        }
                        5 -> {
                            if (controllerActivity != null) {
                                controllerActivity!!.startActivity(controllerActivity!!.createViewAllIntent(Constants.ViewAllTypes.RECOMMENDED,homeSection?.title!!))
                            }
                        }
                        6 -> {

                        }
                        7 -> {
                            if (controllerActivity != null) {
                                controllerActivity!!.startActivity(controllerActivity!!.createViewAllIntent(Constants.ViewAllTypes.ACTIVE,homeSection?.title!!))
                            }
                        }
                        8 -> {

                        }
                        9 -> {

                        }
                        10 -> {

                        }

                        11 -> {

                        }
                        12 -> {
                            if (controllerActivity != null) {
                                controllerActivity!!.startActivity(controllerActivity!!.createViewAllIntent(Constants.ViewAllTypes.CATEGORY, homeSection?.category_id, homeSection?.title!!))
                            }
                        }
                    }
                }
            })
        }
        else{
            // GONE rather than INVISIBLE, so the hidden link takes no layout space.
            seeAll?.visibility = View.GONE
        }
    }
}
