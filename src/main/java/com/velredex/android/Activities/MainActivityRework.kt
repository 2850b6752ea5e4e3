/*
 * Builds the home screen: a pull-to-refresh scroll view with a pager of beat fragments at the top
 * and a vertical feed of section components below it. onCreate binds the views and then hands any
 * launch extras (video call, sign-up flag, deep-link type, value and filter, a BEAT object) on to
 * other activities. Content comes from setupDetails, which subscribes to userManager.getHomePage()
 * and, on each result, rebuilds both the pager's fragment list and the feed's children. onRefresh
 * reloads the remote user first and then calls setupDetails, while refreshData calls it directly.
 * The nested adapter's data list is changed only from setupDetails, and it must be followed by
 * notifyDataSetChanged each time.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velredex.android.DataModels.Beat
import com.velredex.android.Fragments.HomeBeatFragment
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Views.BeatRectVListComponent
import com.velredex.android.Utility.Views.BeatSquareHScrollerComponent
import com.velredex.android.Utility.Views.CreateAnotherExperienceButtonComponent
import com.velredex.android.Utility.Views.CreateExperienceCTAComponent
import com.velredex.android.Utility.Views.ExploreAllBeatsButtonComponent
import com.velredex.android.Utility.Views.ExploreAllCTAComponent
import com.velredex.android.Utility.Views.InviteFriendsComponent
import com.velredex.android.Utility.Views.LyfLinkCTAComponent
import com.velredex.android.Utility.Views.LyfSupportCTAComponent
import com.velredex.android.Utility.Views.QuotesComponent
import com.velredex.android.Utility.Views.ScrollToStartConstraint
import com.velredex.android.di.UserComponent

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import me.itangqi.waveloadingview.WaveLoadingView

/**
 * Each lateinit view is assigned in bindViews, which onCreate calls straight after setContentView,
 * so touching any of them earlier throws UninitializedPropertyAccessException.
 */
class MainActivityRework : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var headerBackground: ImageView
    lateinit var loader: ConstraintLayout
    lateinit var viewPager: ViewPager
    /**
     * Nullable so onDestroy can drop it; every use goes through ?. so a home-page result arriving
     * after destroy adds nothing to the pager.
     */
    var adapter: HomeBeatPagerAdapter? = null
    lateinit var tabLayout: TabLayout
    lateinit var scroller: NestedScrollView
    lateinit var cutout: ImageView
    lateinit var waveLoadingView: WaveLoadingView
    lateinit var menu: ImageView
    lateinit var logo: ImageView
    lateinit var documentFeed: RecyclerView
    /**
     * Counts taps since the last hidden message, cycling 0, 1, 2.
     */
    var logoTaps = 0
    /**
     * When true, onRefresh only stops the spinner and hides the loader without reloading; both
     * setupDetails branches set it back to false.
     */
    var lockRefresh = false
    var feed: LinearLayout? = null
    /**
     * Last scrollY reported by the scroll listener, starting at 0.
     */
    var currentScrollY: Int? = 0
    /**
     * Created at most once while null; after it cancels itself it stays non-null, so later
     * setupDetails calls schedule no new rotation.
     */
    var timer: Timer? = null

    /**
     * Detaching the adapter and clearing the feed drops the pager fragments and feed components
     * from the views; later adapter?. calls then do nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewPager.adapter = null
        adapter = null
        feed?.removeAllViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_reworked)
        bindViews()

        // The four strings are copied as they are, so any missing one arrives as null in
        // VideoCallActivity.
        if (intent.hasExtra("VIDEO_CALL_KEY")) {
            val intent = Intent(this, VideoCallActivity::class.java)
            intent.putExtra("VIDEO_CALL_KEY", true)
            intent.putExtra("VIDEO_CALL_TOKEN", this.intent.getStringExtra("VIDEO_CALL_TOKEN"))
            intent.putExtra("VIDEO_CALL_SESSION", this.intent.getStringExtra("VIDEO_CALL_SESSION"))
            intent.putExtra("VIDEO_CALL_AVATAR", this.intent.getStringExtra("VIDEO_CALL_AVATAR"))
            intent.putExtra("VIDEO_CALL_HANDLE", this.intent.getStringExtra("VIDEO_CALL_HANDLE"))
            startActivity(intent)
        }

        // Only the presence of the key matters; its value is never read.
        if (intent.hasExtra("JUST_SIGNED_UP")) {
            showDatingSignupDialog()
        }

        // Bundle.getInt returns 0 for a missing key, and no branch below handles 0; with no extras
        // at all, extras is null and nothing matches. Inside the branches a local intent shadows
        // the activity's, which is why this.intent is used to read values.
        val beatExtra = intent.extras?.get("BEAT")
        val extras = intent.extras?.getInt("DEEP_LINK_TYPE")
        val data = intent.extras?.getString("DEEP_LINK_VALUE")
        val filter = intent.extras?.getString("DEEP_LINK_FILTER")

        // Type codes: 1 beat detail by id, 2 a list or search screen chosen by value, 3 and 8 chat
        // threads flagged as support or link, 4 the bottom navigation's create menu, 5 a plain
        // chat thread, 6 notifications, 7 comment detail; any other code opens nothing.
        when (extras) {
            1 -> {
                val intent = Intent(this, BeatDetailActivity::class.java)
                intent.putExtra("DEEP_LINK_TYPE", 1)
                intent.putExtra("BEAT_ID_KEY", data)
                startActivity(intent)
            }
            2 -> {
                // "new", "following" and "welcome" open a view-all list with a type and title,
                // "all" and "categories" open SearchActivity, and any other value opens nothing.
                when (data) {
                    "new" -> {
                        startActivity(createViewAllIntent(Constants.ViewAllTypes.RECENT, "New Experiences"))
                    }
                    "following" -> {
                        startActivity(createViewAllIntent(Constants.ViewAllTypes.MY_FOLLOWS, "Experiences I Follow"))
                    }
                    "welcome" -> {
                        startActivity(createViewAllIntent(Constants.ViewAllTypes.RECOMMENDED, "Recommended Experiences"))
                    }
                    "all" -> {
                        val intent = Intent(this, SearchActivity::class.java)
                        intent.putExtra("DEEP_LINK_TYPE", 2)
                        intent.putExtra("DEEP_LINK_VALUE", data)
                        // The filter extra is set to the value itself, so SearchActivity receives
                        // "all" in both extras.
                        intent.putExtra("DEEP_LINK_FILTER", data)
                        startActivity(intent)
                    }
                    "categories" -> {
                        val intent = Intent(this, SearchActivity::class.java)
                        intent.putExtra("DEEP_LINK_TYPE", 2)
                        intent.putExtra("DEEP_LINK_VALUE", data)
                        intent.putExtra("DEEP_LINK_FILTER", filter)
                        startActivity(intent)
                    }
                }
            }
            5 -> {
                val intent = Intent(this, ChatThreadActivity::class.java)
                intent.putExtra("THREAD_KEY", data)
                startActivity(intent)
            }
            6 -> {
                val intent = Intent(this, NotificationActivity::class.java)
                startActivity(intent)
            }
            8 -> {
                val intent = Intent(this, ChatThreadActivity::class.java)
                intent.putExtra("LYF_LINK", true)
                intent.putExtra("THREAD_KEY", data)
                startActivity(intent)
            }
            3 -> {
                val intent = Intent(this, ChatThreadActivity::class.java)
                intent.putExtra("LYF_SUPPORT", true)
                intent.putExtra("THREAD_KEY", data)
                startActivity(intent)
            }
            4 -> {
                customBottomNavigation?.showCreateBeatMenu()
            }
            7 -> {
                val intent = Intent(this, CommentDetailActivity::class.java)
                intent.putExtra("DEEP_LINK_VALUE", data)
                startActivity(intent)
            }
        }

        // Runs independently of the deep-link branch, so one launch can start two activities; the
        // cast throws ClassCastException if BEAT holds anything other than a Beat.
        if (beatExtra != null) {
            val intent = Intent(this, BeatDetailActivity::class.java)
            intent.putExtra("BEAT", beatExtra as Beat)
            startActivity(intent)
        }
    }

    /**
     * The sound plays on every pull, including locked ones.
     */
    override fun onRefresh() {
        AudioManager.getInstance(this)?.playSound(R.raw.ui_profiletab)

        if (lockRefresh) {
            loader.visibility = View.GONE
            swipeLayout?.isRefreshing = false
        } else {
            loader.visibility = View.VISIBLE
            // Because of the safe call, a null compositeDisposable means the subscribe argument is
            // never evaluated and no reload happens; userManager!! throws if it is null. The
            // loader stays visible until setupDetails finishes.
            compositeDisposable?.add(userManager!!.remoteUser
                    .subscribe(
                            { user ->
                                swipeLayout?.isRefreshing = false
                                // The user value is ignored; success only stops the spinner and
                                // rebuilds the page, and setupDetails later hides the loader.
                                setupDetails()
                            },
                            { error ->
                                loader.visibility = View.GONE
                                swipeLayout?.isRefreshing = false
                                Toast.makeText(this, "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show()
                            }))
        }
    }

    /**
     * Rebuilds the page from getHomePage without reloading the user and without showing the
     * loader.
     */
    override fun refreshData() {
        super.refreshData()
        setupDetails()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Each result clears the feed and the pager list and rebuilds both, so repeated calls replace
     * content rather than append to it.
     */
    fun setupDetails() {
        compositeDisposable?.add(userManager!!.getHomePage()
                .subscribe(
                        { data ->
                            feed?.removeAllViews()
                            // A missing header or a header type_id of 0 gets a single placeholder
                            // page (newInstance(1, null)), no tab dots, and icons fixed at
                            // deep_teal. Any other type gets one page per header beat.
                            if (data.header != null && data.header?.type_id != 0) {
                                lockRefresh = false
                                cutout.visibility = View.VISIBLE
                                tabLayout.visibility = View.VISIBLE

                                // Fades the header in and tints the toolbar icons while scrolling
                                scroller.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                                    var rem = scrollY / 200f
                                    if (rem > 1f) {
                                        rem = 1f
                                    }
                                    currentScrollY = scrollY
                                    headerBackground.alpha = rem - 0.05f
                                    val blendedColour = ColorUtils.blendARGB(this.getColor(R.color.white), this.getColor(R.color.deep_teal), rem)
                                    menu.setColorFilter(blendedColour, PorterDuff.Mode.SRC_IN)
                                    logo.setColorFilter(blendedColour, PorterDuff.Mode.SRC_IN)
                                    chatWithBadge?.setColorFilter(blendedColour, PorterDuff.Mode.SRC_IN)
                                })

                                // White is the colour the listener gives at scroll 0, so icons
                                // start out matching a transparent header; any other alpha leaves
                                // the last tint in place.
                                if (headerBackground.alpha == 0f) {
                                    logo.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
                                    menu.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
                                    chatWithBadge?.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_IN)
                                }

                                // Non-null by the branch condition above.
                                val beats = data.header!!.beats
                                // Notifying after the clear and after each add keeps the adapter
                                // count and the pager in step, since ViewPager throws
                                // IllegalStateException when the count changes without a notify.
                                adapter?.data?.clear()
                                adapter?.notifyDataSetChanged()

                                for (b in beats) {
                                    // Header pages use 0 as the first argument, the placeholder in
                                    // the else branch uses 1.
                                    val fragment = HomeBeatFragment.newInstance(0, b)
                                    adapter?.data?.add(fragment)
                                    adapter?.notifyDataSetChanged()
                                }

                                // Advances the header pager every five seconds until it wraps back to the start
                                if (timer == null) {
                                    timer = Timer()
                                    // The first run is after 5000 ms and then every 5000 ms, on
                                    // the Timer's own thread, so the page change is posted to the
                                    // UI thread. Example with 3 pages: page 1 at 5 s, page 2 at 10
                                    // s, back to 0 and cancelled at 15 s.
                                    timer?.scheduleAtFixedRate(object : TimerTask() {
                                        override fun run() {
                                            runOnUiThread {
                                                // With no pages, or a null adapter, the bound is -1
                                                // or 0, so the first tick resets to page 0 and
                                                // cancels at once.
                                                if (viewPager.currentItem < (adapter?.let { it.count - 1 } ?: 0)) {
                                                    viewPager.currentItem = viewPager.currentItem + 1
                                                } else {
                                                    viewPager.currentItem = 0
                                                    timer?.cancel()
                                                }

                                            }
                                        }
                                    },
                                            5000, 5000)
                                }
                            } else {
                                lockRefresh = false
                                tabLayout.visibility = View.GONE
                                adapter?.data?.clear()
                                adapter?.data?.add(HomeBeatFragment.newInstance(1, null))
                                cutout.visibility = View.GONE
                                adapter?.notifyDataSetChanged()
                                val blendedColour = ContextCompat.getColor(this, R.color.deep_teal)
                                menu.setColorFilter(blendedColour, PorterDuff.Mode.SRC_IN)
                                logo.setColorFilter(blendedColour, PorterDuff.Mode.SRC_IN)
                                chatWithBadge?.setColorFilter(blendedColour, PorterDuff.Mode.SRC_IN)

                                // Replaces the tinting listener from the other branch, so only the
                                // header fades here and the icons keep the deep_teal set above.
                                scroller.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                                    var rem = scrollY / 200f
                                    if (rem > 1f) {
                                        rem = 1f
                                    }
                                    currentScrollY = scrollY
                                    headerBackground.alpha = rem - 0.05f
                                })
                            }
                            // Sections are appended in the order received. List types 1, 2, 3, 5,
                            // 7 and 12 are added only when they hold beats, and type 9 only when
                            // it holds quotes. Call-to-action types are always added, and ids with
                            // no branch are skipped.
                            for (section in data.sections) {
                                when (section.type_id) {
                                    1 -> {
                                        Log.e("INFO", "RECENT ACTIVITY SECTION")
                                        // The component is built even when it is not added.
                                        val component = BeatSquareHScrollerComponent(this, section)
                                        if (section.beats.size > 0) {
                                            feed?.addView(component)
                                        }
                                    }
                                    2 -> {
                                        val component = BeatSquareHScrollerComponent(this, section)
                                        if (section.beats.size > 0) {
                                            feed?.addView(component)
                                        }
                                    }
                                    3 -> {
                                        val component = BeatSquareHScrollerComponent(this, section)
                                        if (section.beats.size > 0) {
                                            feed?.addView(component)
                                        }
                                    }
                                    4 -> {
                                        val component = LyfLinkCTAComponent(this)
                                        feed?.addView(component)
                                    }
                                    5 -> {
                                        val component = BeatRectVListComponent(this, section)
                                        if (section.beats.size > 0) {
                                            feed?.addView(component)
                                        }
                                    }
                                    6 -> {
                                        val component = LyfSupportCTAComponent(this)
                                        feed?.addView(component)
                                    }
                                    7 -> {
                                        val component = BeatRectVListComponent(this, section)
                                        if (section.beats.size > 0) {
                                            feed?.addView(component)
                                        }
                                    }
                                    8 -> {
                                        val component = ExploreAllBeatsButtonComponent(this)
                                        feed?.addView(component)
                                    }
                                    9 -> {
                                        val component = QuotesComponent(this, section)
                                        if (section.quotes.size > 0) {
                                            feed?.addView(component)
                                            // addView without params gives the child
                                            // LinearLayout.LayoutParams, which this cast depends
                                            // on; a negative bottom margin of 64 dp pulls the next
                                            // component up over this one.
                                            val params = component.layoutParams as LinearLayout.LayoutParams
                                            params.bottomMargin = Util.convertDpToPixel(-64f, this)
                                            component.layoutParams = params
                                        }
                                    }
                                    11 -> {
                                        val component = CreateExperienceCTAComponent(this, false)
                                        feed?.addView(component)
                                    }
                                    10 -> {
                                        val component = InviteFriendsComponent(this)
                                        // The negative top margin of 64 dp makes this component
                                        // overlap the one above it by that amount.
                                        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                                        params.leftMargin = 0
                                        params.topMargin = Util.convertDpToPixel(64f, this) * -1
                                        params.rightMargin = 0
                                        params.bottomMargin = 0
                                        component.layoutParams = params
                                        feed?.addView(component)
                                    }
                                    12 -> {
                                        val component = BeatSquareHScrollerComponent(this, section)
                                        if (section.beats.size > 0) {
                                            feed?.addView(component)
                                        }
                                    }
                                    13 -> {
                                        Log.e("INFO", "EXPLORE ALL CTA")
                                        val component = ExploreAllCTAComponent(this)
                                        feed?.addView(component)
                                    }
                                    14 -> {
                                        Log.e("INFO", "CREATE ANOTHER CTA")
                                        val component = CreateAnotherExperienceButtonComponent(this)
                                        feed?.addView(component)
                                    }
                                }
                            }

                            // The loader is hidden only after the whole feed has been built. The
                            // error branch below hides it as well.
                            loader.visibility = View.GONE
                        },
                        { error ->
                            error.printStackTrace()
                            loader.visibility = View.GONE
                            swipeLayout?.isRefreshing = false
                            Toast.makeText(this, "Something went wrong. Please try again later.", Toast.LENGTH_LONG).show()
                        }))
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

    /**
     * Scrolls the outer view to the top, then asks each direct feed child that is a
     * ScrollToStartConstraint to reset its own position; nested children are not searched.
     */
    override fun scrollToTop() {
        if (currentScrollY != null && currentScrollY != 0) {
        }

        scroller.scrollTo(0, 0)

        if (feed != null && feed?.childCount != 0) {
            for (child in feed!!.children) {
                if (child is ScrollToStartConstraint) {
                    Log.e("INFO", "ATTEMPT TO SCROLL TO START")
                    child.scrollToStart()
                }
            }
        }

    }

    /**
     * The adapter is attached before setupWithViewPager so the tab dots follow its pages, and
     * passing true makes TabLayout rebuild the dots whenever the adapter notifies a change.
     */
    fun bindViews() {
        loader = findViewById(R.id.loader)

        feed = findViewById(R.id.home_feed)
        viewPager = findViewById(R.id.pager)
        adapter = HomeBeatPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        tabLayout = findViewById(R.id.tabDots)
        tabLayout.setupWithViewPager(viewPager, true)
        headerBackground = findViewById(R.id.header_bg)
        scroller = findViewById(R.id.scroller)
        cutout = findViewById(R.id.cutout)

        // swipeLayout, chatWithBadge and customBottomNavigation are not declared in this class, so
        // they are inherited; they are assigned here before any callback uses them.
        swipeLayout = findViewById(R.id.swipe_container)
        swipeLayout?.setOnRefreshListener(this)
        swipeLayout?.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.bright_mint),
                ContextCompat.getColor(this, R.color.deep_teal),
                ContextCompat.getColor(this, R.color.mint),
                ContextCompat.getColor(this, R.color.google_button_text_color))
        // The refresh spinner moves between a 0 offset and 64 dp.
        swipeLayout?.setProgressViewOffset(false, 0, Util.convertDpToPixel(64f, this))

        waveLoadingView = findViewById(R.id.wave_loading_view)
        // The wave view is fixed at 65 percent fill with a 5000 ms animation; nothing else here
        // changes it.
        waveLoadingView.setWaterLevelRatio(0.65f)
        waveLoadingView.setProgressValue(65)
        waveLoadingView.setAnimDuration(5000)

        menu = findViewById(R.id.menu)
        logo = findViewById(R.id.logo)
        chatWithBadge = findViewById(R.id.nav_chat)
        customBottomNavigation = findViewById(R.id.navigation)

        // Every third tap on the logo shows a hidden message
        logo.setOnClickListener {
            // Trace: the first two taps raise the count to 1 and 2, the third finds 2, resets it
            // to 0 and shows the toast.
            if (logoTaps >= 2) {
                logoTaps = 0
                Toast.makeText(this, "You found me!", Toast.LENGTH_SHORT).show()
            } else {
                logoTaps ++
            }
        }

        menu.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_burgertoggle)
            val intent = Intent(this, HamburgerActivity::class.java)
            startActivity(intent)
            // Called straight after startActivity so this transition uses the given enter and exit
            // animations.
            overridePendingTransition(R.anim.left_to_center, R.anim.do_nothing)
        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed and
     * the others stop at STARTED.
     */
    class HomeBeatPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Filled by setupDetails; every change must be followed by notifyDataSetChanged.
         */
        var data: MutableList<HomeBeatFragment> = ArrayList()

        override fun getCount(): Int {
            return data.size
        }

        /**
         * Returns the stored instance rather than building one; FragmentPagerAdapter calls this
         * only when no fragment is held under the tag made from getItemId.
         */
        override fun getItem(position: Int): HomeBeatFragment {
            return data[position]
        }

        /**
         * Ids come from the fragment instance rather than the position, so a new fragment at an
         * old position usually gets a new id and is not confused with the previous page's
         * fragment.
         */
        override fun getItemId(position: Int): Long {
            return System.identityHashCode(data[position]).toLong()
        }

        override fun getItemPosition(`object`: Any): Int {
            // Makes ViewPager drop and re-create every page on each notifyDataSetChanged, so
            // cleared fragments do not stay on screen.
            return PagerAdapter.POSITION_NONE
        }
    }
}
