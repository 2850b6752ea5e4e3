package com.velredex.android.Utility.Views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.HomeSection
import com.velredex.android.DataModels.Quote
import com.velredex.android.Fragments.QuoteFragment
import com.velredex.android.R

/**
 * The home page's quotes section (type_id 9): the section's quotes as swipeable QuoteFragment
 * pages.
 */
class QuotesComponent : ScrollToStartConstraint {

    private var title: TextView? = null
    private var pager: ViewPager? = null
    private var quotes: MutableList<Quote> = mutableListOf()
    private var homeSection: HomeSection? = null

    constructor(context: Context) : super(context) {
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
     * section must be non-null; its quotes are copied in before init builds the pages.
     */
    constructor(context: Context, section: HomeSection?) : super(context) {
        controllerActivity = context as BaseActivity
        homeSection = section
        quotes.clear()
        quotes.addAll(section!!.quotes)
        init()
    }

    override fun scrollToStart() {
        pager?.currentItem = 0
    }

    protected fun init() {
        View.inflate(context, R.layout.component_quotes, this)
        // The home feed is a LinearLayout, and MainActivityRework reads these params as
        // LinearLayout.LayoutParams even when the section is not added (no quotes).
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        title = findViewById(R.id.quotes_title)
        pager = findViewById(R.id.quotes_pager)

        if (homeSection?.title.isNullOrEmpty()) {
            title?.visibility = View.GONE
        } else {
            title?.text = homeSection?.title
        }

        // The pages are fragments tagged by their pager's id; a fresh id per component keeps a
        // rebuilt home page from getting the previous component's quotes back.
        pager?.id = View.generateViewId()
        pager?.adapter = QuotePagerAdapter(controllerActivity!!.supportFragmentManager, quotes)
    }

    class QuotePagerAdapter(fragmentManager: FragmentManager, private val quotes: List<Quote>) :
        FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return quotes.size
        }

        override fun getItem(position: Int): Fragment {
            return QuoteFragment.newInstance(quotes[position])
        }
    }
}
