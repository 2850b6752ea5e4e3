/*
 * Custom view that shows the beats of one home section in a vertical RecyclerView, with a title
 * and an optional "see all" link. Every constructor casts the context to BaseActivity and then
 * calls init, which inflates the layout, binds the views and attaches an adapter over the shared
 * beats list. Only the HomeSection constructor fills beats and homeSection before init. The XML
 * constructors leave the list empty and the title null. Tapping "see all" plays a UI sound and
 * maps the section's type_id to a view-all screen that the host activity starts.
 */
package com.velredex.android.Utility.Views

import android.content.Context
import android.util.AttributeSet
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

class BeatRectVListComponent : ScrollToStartConstraint {

    //region Class-Level Variables ~ Views
    private var feed: RecyclerView? = null
    private var seeAll: TextView? = null
    private var title: TextView? = null
    private var contentContainer: ConstraintLayout? = null
    /**
     * The adapter gets this same list object in init, so the beats must be in it before init runs.
     */
    private var beats: MutableList<Beat> = mutableListOf()
    private var homeSection: HomeSection? = null
    //endregion

    override fun scrollToStart() {
        // Called through the base class to move the list back to its first row.
        feed?.scrollToPosition(0)
    }


    //region Constructors


    constructor(context: Context) : super(context) {
        // The cast throws ClassCastException if the view is inflated with a context that is not a
        // BaseActivity.
        this.controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        this.controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, header: HomeSection?) : super(context) {
        this.controllerActivity = context as BaseActivity
        this.homeSection = header
        // header must not be null; the !! on the next line throws NullPointerException if it is.
        this.beats.clear()
        this.beats.addAll(header!!.beats)
        // init runs last so the title, the see-all check and the adapter see the section and its
        // beats.
        init()
    }
    //endregion

    protected fun init() {
        View.inflate(context, R.layout.component_rectangle_beats_vlist, this)
        title = findViewById<TextView>(R.id.title)
        seeAll = findViewById<TextView>(R.id.see_all)
        feed = findViewById<RecyclerView>(R.id.feed)
        contentContainer = findViewById<ConstraintLayout>(R.id.content_container)
        // With nested scrolling off, the enclosing scroll container handles scrolling instead of
        // this list.
        feed?.isNestedScrollingEnabled = false
        // LinearLayoutManager defaults to vertical orientation.
        feed!!.layoutManager = LinearLayoutManager(controllerActivity as Context?)
        feed!!.adapter = Adapters.HorizontalFormatBeatAdapter(beats, this.controllerActivity!!)
        // When there is no section, the title text is set to null and shows empty.
        title!!.text = homeSection?.title

        // A missing section or see_all_flag hides the link, as false does.
        if (homeSection?.see_all_flag == true) {
            seeAll?.visibility = View.VISIBLE
            seeAll?.setOnClickListener {
                // The sound plays on every tap, including for type ids that open no screen.
                AudioManager.getInstance(controllerActivity)
                    ?.playSound(R.raw.ui_seeall)
                // Section type ids without a "see all" screen are ignored
                when (homeSection?.type_id) {
                    // For example, a section with type_id 2 opens the MY_FOLLOWS list with the
                    // section title as the heading.
                    2 -> {
                        controllerActivity?.startActivity(
                            controllerActivity!!.createViewAllIntent(Constants.ViewAllTypes.MY_FOLLOWS, homeSection?.title!!)
                        )
                    }
                    3 -> {
                        controllerActivity?.startActivity(
                            controllerActivity!!.createViewAllIntent(
                                Constants.ViewAllTypes.MY_BEATS,
                                homeSection?.title!!
                            )
                        )
                    }
                    1 -> {
                        controllerActivity?.startActivity(
                            controllerActivity!!.createViewAllIntent(Constants.ViewAllTypes.RECENT, homeSection?.title!!)
                        )
                    }
                    5 -> {
                        controllerActivity?.startActivity(
                            controllerActivity!!.createViewAllIntent(
                                Constants.ViewAllTypes.RECOMMENDED,
                                homeSection?.title!!
                            )
                        )
                    }
                    7 -> {
                        controllerActivity?.startActivity(
                            controllerActivity!!.createViewAllIntent(
                                Constants.ViewAllTypes.ACTIVE,
                                homeSection?.title!!
                            )
                        )
                    }
                    // Only the category case also passes category_id, so the view-all screen can
                    // load that category's beats.
                    12 -> {
                        controllerActivity?.startActivity(
                            controllerActivity!!.createViewAllIntent(
                                Constants.ViewAllTypes.CATEGORY,
                                homeSection?.category_id,
                                homeSection?.title!!
                            )
                        )
                    }
                }
            }
        } else {
            seeAll?.visibility = View.GONE
        }
    }
}
