/*
 * Shows a user profile screen, either the signed-in user's own profile or another user's, chosen
 * in onCreate from the launching intent's extras. Control runs from onCreate through bindViews and
 * bindNav, then either straight to loadUserData or to buildExternalUser, which fetches the other
 * user first and then calls loadUserData. loadUserData fills the header, reactions, details and
 * friend controls and ends in setupListViews, which attaches the experience, following and
 * activity lists and starts loadFollowedExperiences. Network results arrive as RxJava
 * subscriptions held in two composite disposables. Their success handlers refill shared lists in
 * place and notify the adapters built over them. Pull-to-refresh and both friend request callbacks
 * go through refreshData, which reloads only once hasLoaded is set.
 */
package com.velredex.android.Activities

import kotlin.jvm.internal.Ref
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.appbar.AppBarLayout
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.FriendlistResponse
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.Responses.MessageResponse
import com.velredex.android.DataModels.User
import com.velredex.android.Fragments.BottomSheet.ProfileOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Adapters
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.di.UserComponent

import io.reactivex.disposables.CompositeDisposable

import java.text.DecimalFormat

import kotlin.math.pow

class ProfileActivityRework : BaseActivity(),
        Interfaces.FriendRequestInterface, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The other user's data, taken from the intent's USER extra or filled by buildExternalUser.
     * While it is non-null, loadUserData and setupListViews render that user instead of the
     * signed-in one.
     */
    var externalUser: User? = null
    /**
     * Decided once in onCreate, before bindViews runs, because bindViews, bindNav and loadUserData
     * all branch on it.
     */
    var isExternalProfile = false
    /**
     * Pull-to-refresh handler.
     */
    override fun onRefresh() {
        AudioManager.getInstance(this)?.playSound(R.raw.ui_profiletab)
        // The spinner is stopped at once rather than when the reload finishes, so the swipe
        // gesture never waits on the network.
        swipeLayout?.isRefreshing = false
        refreshData()
    }

    /**
     * Reloads only after a first load has finished. hasLoaded is set only inside the friend-list
     * response in loadUserData, and that request is made only for the own profile.
     */
    override fun refreshData() {
        super.refreshData()
        if (hasLoaded) {
            if (isExternalProfile) {
                buildExternalUser()
            } else {
                loadUserData()
            }
        }
    }

    /**
     * Holds the profile, friend-list and activity subscriptions. The follows search and the friend
     * actions use the inherited compositeDisposable instead, so each can be cleared separately.
     * Created in onCreate before any load starts.
     */
    var uniqueCompositeDisposable: CompositeDisposable? = null
    /**
     * Guards refreshData so that a refresh does not start a reload before the first friend-list
     * response has arrived.
     */
    var hasLoaded = false
    /**
     * The friends currently shown. The friend adapter is built over this list, so the search box
     * and the reload fill it in place instead of swapping adapters.
     */
    var searchFriendsList: MutableList<Creator> = ArrayList()
    var friendRequests: MutableList<Creator> = ArrayList()
    /**
     * Every friend from the last response that has both an id and a display name. The search
     * filter reads from this list and writes into searchFriendsList.
     */
    var fullFriendsList: MutableList<Creator> = ArrayList()
    /**
     * The backing list of the all-experiences grid or list. loadFollowedExperiences replaces its
     * contents on each response.
     */
    var searchFollowingList: MutableList<Beat> = ArrayList()
    var fullFollowingList: MutableList<Beat> = ArrayList()
    /**
     * Read from the USER_ID extra. Its presence is what makes the profile external, and
     * buildExternalUser fetches by it.
     */
    var externalUserId: Int? = null
    lateinit var friendList: RecyclerView
    lateinit var pendingFriendList: RecyclerView
    lateinit var friendEmpty: TextView
    lateinit var viewMoreActivity: Button
    /**
     * Set to true by setupListViews; nothing in this class reads it.
     */
    var firstLoad = false
    /**
     * The tab last chosen through setCurrentTab, including values that match no tab.
     */
    var cTab = 0
    /**
     * Friend request interface callback. It sends the add request and reloads everything through
     * refreshData on success. If compositeDisposable is null, no request is made. Failures are
     * only printed.
     */
    override fun addFriend(user: Creator) {
        if (compositeDisposable != null) {
            compositeDisposable!!.add(userManager!!
                    .addFriend(user.userId)
                    .subscribe({ data: MessageResponse -> refreshData() }
                    ) { throwable: Throwable -> throwable.printStackTrace() })
        }
    }

    /**
     * Removes or declines the friend through userManager.removeFriend, then refreshes exactly as
     * addFriend does.
     */
    override fun declineFriend(user: Creator) {
        if (compositeDisposable != null) {
            compositeDisposable!!.add(userManager!!
                    .removeFriend(user.userId)
                    .subscribe({ data: MessageResponse -> refreshData() }
                    ) { throwable: Throwable -> throwable.printStackTrace() })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_rework)
        // Must exist before bindViews and the load calls below, because every profile, friend and
        // activity request is added to it and is skipped while it is null.
        uniqueCompositeDisposable = CompositeDisposable()
        // get(...) as Int? yields null when there are no extras or no USER_ID.
        externalUserId = intent.extras?.get("USER_ID") as Int?
        if (!intent.hasExtra("USER_CREATOR_KEY")) {
            // The User object is read only when USER_CREATOR_KEY is absent.
            externalUser = intent.extras?.getSerializable("USER") as User?
        }
        // The profile is external when it belongs to someone other than the signed-in user
        isExternalProfile = if ((externalUserId != null || externalUser != null) && externalUserId != null) {
            // Reached only with externalUserId non-null, so a User object passed under USER
            // without USER_ID leaves the screen on the signed-in user's profile. A null signed-in
            // id also counts as external.
            val tempId = externalUserId!!
            val userId = userManager!!.user.userId
            userId == null || tempId != userId
        } else {
            false
        }
        // The order matters. bindViews needs isExternalProfile, and bindNav assigns menu, which
        // buildExternalUser writes to. Both must run before any load touches the lateinit views.
        bindViews()
        bindNav()
        // Another user's profile is loaded over the network by USER_ID, also when a User object
        // came with the intent (notification rows send both).
        if (isExternalProfile) {
            buildExternalUser()
        } else {
            loadUserData()
            // Re-selects the profile tab of the bottom navigation (index 4), as bindViews already
            // did for this case.
            customBottomNavigation?.setCurrentTab(4, true)
        }
    }

    /**
     * Looks up every view this screen uses and wires their listeners. It must run before any
     * method that reads a lateinit view. The last block shows either the other user's feed or the
     * own feed with the edit button, based on isExternalProfile.
     */
    fun bindViews() {
        friendList = findViewById(R.id.friend_list)
        pendingFriendList = findViewById(R.id.pending_friend_list)
        friendEmpty = findViewById(R.id.friends_empty)
        viewMoreActivity = findViewById(R.id.load_more_activity)
        // Opens ViewAllActivity on the activity feed type. This listener is set for both profile
        // kinds.
        viewMoreActivity.setOnClickListener {
            val intent = Intent(this@ProfileActivityRework, ViewAllActivity::class.java)
            intent.putExtra("VIEW_ALL_TYPE", Constants.ViewAllTypes.ACTIVITY_FEED.name)
            intent.putExtra("TITLE", "Activity Feed")
            intent.putExtra("CATEGORY_KEY", "activity")
            startActivity(intent)
        }
        swipeLayout = findViewById(R.id.swipe_container)
        swipeLayout?.setOnRefreshListener(this)
        swipeLayout?.setColorSchemeColors(
                ContextCompat.getColor(this@ProfileActivityRework, R.color.bright_mint),
                ContextCompat.getColor(this@ProfileActivityRework, R.color.deep_teal),
                ContextCompat.getColor(this@ProfileActivityRework, R.color.mint),
                ContextCompat.getColor(this@ProfileActivityRework, R.color.google_button_text_color))
        // The spinner starts 64dp above the top and rests 64dp below it. The offset is negated to
        // place the start above the view.
        swipeLayout?.setProgressViewOffset(false, Util.convertDpToPixel(64f, this) * -1, Util.convertDpToPixel(64f, this))
        customBottomNavigation = findViewById(R.id.bottom_navigation)

        headerBackground = findViewById(R.id.header_bg)
        myBeatsFeed = findViewById(R.id.my_beats_feed)
        followingBeats = findViewById(R.id.following_feed)
        recommended = findViewById(R.id.recommended)
        seeAllMyBeats = findViewById(R.id.see_all_my_beats)
        seeAllIFollow = findViewById(R.id.see_all_following)
        theirBeatsFeed = findViewById(R.id.their_beats_feed)
        avatar = findViewById(R.id.avatar)
        profileDisplayName = findViewById(R.id.profile_display_name)
        profileRealName = findViewById(R.id.profile_real_name)
        friendRequestBadge = findViewById(R.id.friend_request_count)
        friendPrompt = findViewById(R.id.friends_prompt)
        friendIcon = findViewById(R.id.friends_image)
        friendButton = findViewById(R.id.friend_user)
        myExperiencesContainer = findViewById(R.id.my_experiences_container)
        allExperiencesGrid = findViewById(R.id.all_experiences_grid)
        activityFeedGrid = findViewById(R.id.activity_feed_list)
        allExperiencesContainer = findViewById(R.id.all_experiences_container)
        activityFeedContainer = findViewById(R.id.activity_feed_container)
        react1Count = findViewById(R.id.react1_count)
        react2Count = findViewById(R.id.react2_count)
        react3Count = findViewById(R.id.react3_count)
        react4Count = findViewById(R.id.react4_count)
        react5Count = findViewById(R.id.react5_count)
        // User Data
        locationHeader = findViewById(R.id.user_location_p)
        locationValue = findViewById(R.id.user_location)
        memoryHeader = findViewById(R.id.user_memory_p)
        memoryValue = findViewById(R.id.user_memory)
        adviceHeader = findViewById(R.id.user_advice_p)
        adviceValue = findViewById(R.id.user_advice)
        lessonHeader = findViewById(R.id.user_lesson_p)
        lessonValue = findViewById(R.id.user_lesson)
        profileDetails = findViewById(R.id.profile_details)

        // All of the default experiences
        allExperiencesBtn = findViewById(R.id.all_experiences_btn)
        // ACTIVITY FEED
        activityFeedBtn = findViewById(R.id.activity_feed_btn)
        mAppBar = findViewById(R.id.appbar)

        // Fades the header background in as the app bar collapses. For example, an offset of
        // -150px gives distFromTop 150 and fadePc 0.5, so alpha is 0.45. From 300px of scroll
        // onward, fadePc stays capped at 1, so alpha is 0.95.
        mAppBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout, scrollOffsetPx: Int ->
            val max = 300f
            val distFromTop = (scrollOffsetPx * -1).toFloat()
            val scrollPc = distFromTop / appBarLayout.totalScrollRange
            var fadePc = distFromTop / max
            if (fadePc > 1) {
                fadePc = 1f
            }
            val showSetting = if (scrollPc > 0.7f) 1 else if (scrollPc == 0.7f) 0 else -1
            headerBackground.alpha = fadePc - 0.05f
        })

        // Toggles between the all-experiences and activity-feed panels. The chosen button gets the
        // deep teal fill with white text, and the other gets the grey fill with teal text.
        allExperiencesBtn.setOnClickListener {
            AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.lyf_allactivities)
            allExperiencesBtn.backgroundTintList = ContextCompat.getColorStateList(this@ProfileActivityRework, R.color.deep_teal)
            allExperiencesBtn.setTextColor(getColor(R.color.white))
            activityFeedBtn.backgroundTintList = ContextCompat.getColorStateList(this@ProfileActivityRework, R.color.footer_grey)
            activityFeedBtn.setTextColor(getColor(R.color.deep_teal))
            allExperiencesContainer.visibility = View.VISIBLE
            activityFeedContainer.visibility = View.GONE
        }

        activityFeedBtn.setOnClickListener{
            AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.lyf_allactivities)
            activityFeedBtn.backgroundTintList = ContextCompat.getColorStateList(this@ProfileActivityRework, R.color.deep_teal)
            activityFeedBtn.setTextColor(getColor(R.color.white))
            allExperiencesBtn.backgroundTintList = ContextCompat.getColorStateList(this@ProfileActivityRework, R.color.footer_grey)
            allExperiencesBtn.setTextColor(getColor(R.color.deep_teal))
            allExperiencesContainer.visibility = View.GONE
            activityFeedContainer.visibility = View.VISIBLE
        }

        // TAB
        tabBar = findViewById(R.id.tab_bar)
        tab1 = findViewById(R.id.tab1_btn)
        tab2 = findViewById(R.id.tab2_btn)
        tab3 = findViewById(R.id.tab3_btn)
        tab1Content = findViewById(R.id.tab1_content)
        tab2Content = findViewById(R.id.tab2_content)
        tab3Content = findViewById(R.id.tab3_content)
        tab1Marker = findViewById(R.id.tab1_selected)
        tab2Marker = findViewById(R.id.tab2_selected)
        tab3Marker = findViewById(R.id.tab3_selected)

        gridStyle = findViewById(R.id.grid_style)
        listStyle = findViewById(R.id.list_style)

        followingSearchBox = findViewById(R.id.following_search_box)
        friendSearchBox = findViewById(R.id.friend_search_box)


        // On a key-down Enter, the keyboard is hidden and the event is consumed so no newline or
        // other action follows. Every other key returns false and is handled normally.
        followingSearchBox.setOnKeyListener(View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSoftInput()
                    return@OnKeyListener true
                }
            }
            false
        })

        followingSearchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each edit sends a new follows request with the box's current text. No debounce
            // happens here.
            override fun afterTextChanged(s: Editable?) {
                loadFollowedExperiences()
            }
        })

        friendSearchBox.setOnKeyListener(View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideSoftInput()
                    return@OnKeyListener true
                }
            }
            false
        })

        friendSearchBox.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Filters locally with a case-insensitive contains test. For example, "an" keeps
                // "Dana" and "ANNA". An empty query keeps every friend, because fullFriendsList
                // holds only friends with a display name.
                val query = s?.toString().orEmpty()
                searchFriendsList.clear()
                for (friend in fullFriendsList) {
                    if (friend.displayName?.contains(query, true) == true) {
                        searchFriendsList.add(friend)
                    }
                }
                // notifyDataSetChanged works here because the friend adapter holds
                // searchFriendsList itself.
                friendList.adapter?.notifyDataSetChanged()
            }
        })

        gridStyle.setOnClickListener{
            listStyle.imageTintList = ContextCompat.getColorStateList(this@ProfileActivityRework, R.color.divider_grey)
            gridStyle.imageTintList = ContextCompat.getColorStateList(this@ProfileActivityRework, R.color.bright_mint)
            // Both style buttons swap in a new adapter over searchFollowingList, so the search
            // box keeps filling the list that is shown.
            allExperiencesGrid.layoutManager = GridLayoutManager(this@ProfileActivityRework, 3)
            allExperiencesGrid.adapter = Adapters.GridSquareFormatBeatAdapter(searchFollowingList, false, this@ProfileActivityRework)
        }

        listStyle.setOnClickListener{
            // The chosen style's icon is tinted bright mint and the other is tinted divider grey.
            listStyle.imageTintList = ContextCompat.getColorStateList(this@ProfileActivityRework, R.color.bright_mint)
            gridStyle.imageTintList = ContextCompat.getColorStateList(this@ProfileActivityRework, R.color.divider_grey)
            allExperiencesGrid.layoutManager = LinearLayoutManager(this@ProfileActivityRework)
            allExperiencesGrid.adapter = Adapters.HorizontalFormatBeatAdapter(searchFollowingList,this@ProfileActivityRework)
        }

        // All three tab buttons play the same sound and then switch panels through setCurrentTab.
        tab1.setOnClickListener {
            AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.ui_myprofiletabs)
            setCurrentTab(1)
        }
        tab2.setOnClickListener {
            AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.ui_myprofiletabs)
            setCurrentTab(2)
        }
        tab3.setOnClickListener {
            AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.ui_myprofiletabs)
            setCurrentTab(3)

        }

        editBeat = findViewById(R.id.edit_beat)
        mintWave = findViewById(R.id.mint_wave)
        header = findViewById(R.id.header)
        reactionsReceivedHeader = findViewById(R.id.reactions_received_header)
        reactionsContainer = findViewById(R.id.reactions_container)
        react1Container = findViewById(R.id.react1_container)
        react2Container = findViewById(R.id.react2_container)
        react3Container = findViewById(R.id.react3_container)
        react4Container = findViewById(R.id.react4_container)
        react5Container = findViewById(R.id.react5_container)
        // This branch sets the first state of the bottom navigation, the feeds and the edit
        // button. For an external profile, buildExternalUser later moves the bottom navigation to
        // tab -1 once the user has loaded.
        if (isExternalProfile) {
            customBottomNavigation?.setCurrentTab(1, true)
            customBottomNavigation?.setExternalProfile(true)
            theirBeatsFeed.visibility = View.VISIBLE
            myBeatsFeed.visibility = View.GONE
            editBeat.visibility = View.GONE
        } else {
            customBottomNavigation?.setCurrentTab(4, true)
            customBottomNavigation?.setExternalProfile(false)
            theirBeatsFeed.visibility = View.GONE
            myBeatsFeed.visibility = View.VISIBLE
            editBeat.visibility = View.VISIBLE
            editBeat.setOnClickListener {
                val intent = Intent(this@ProfileActivityRework, EditProfileActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * Turns the menu button into a back button, then fetches the other user by externalUserId. On
     * success, it stores the user and then rebinds the navigation (so the options sheet is now
     * available) before loadUserData renders the profile. It then shows tab 1. Errors are only
     * printed and leave the screen unfilled.
     */
    fun buildExternalUser() {
        menu.setImageDrawable(ContextCompat.getDrawable(this@ProfileActivityRework, R.drawable.ic_chevron_left))
        menu.setOnClickListener { this@ProfileActivityRework.finish() }
        if (uniqueCompositeDisposable != null) {
            uniqueCompositeDisposable!!.add(userManager!!
                    .getExternalUser(externalUserId)
                    .subscribe({ item: User ->
                        externalUser = item
                        bindNav()
                        loadUserData()
                        setCurrentTab(1)
                        customBottomNavigation?.setCurrentTab(-1, true)
                    }
                    ) { throwable: Throwable -> throwable.printStackTrace() })
        }
    }

    /**
     * Shows the chosen tab's content and marker and hides the other two. Any value other than 1, 2
     * or 3 only updates cTab and changes no visibility.
     */
    fun setCurrentTab(tab: Int) {
        cTab = tab
        when (tab) {
            1 -> {
                tab1Content.visibility = View.VISIBLE
                tab2Content.visibility = View.GONE
                tab3Content.visibility = View.GONE
                tab1Marker.visibility = View.VISIBLE
                tab2Marker.visibility = View.GONE
                tab3Marker.visibility = View.GONE
            }
            2 -> {
                tab1Content.visibility = View.GONE
                tab2Content.visibility = View.VISIBLE
                tab3Content.visibility = View.GONE
                tab1Marker.visibility = View.GONE
                tab2Marker.visibility = View.VISIBLE
                tab3Marker.visibility = View.GONE
            }
            3 -> {
                tab1Content.visibility = View.GONE
                tab2Content.visibility = View.GONE
                tab3Content.visibility = View.VISIBLE
                tab1Marker.visibility = View.GONE
                tab2Marker.visibility = View.GONE
                tab3Marker.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Attaches the list adapters for the current user. It must run after loadUserData has set the
     * header views, because loadUserData calls it last. The other user's beats appear as a
     * vertical list of at most three, and the own beats as horizontal squares of at most six. The
     * following section uses the reverse.
     */
    fun setupListViews() {
        firstLoad = true
        // Prefers the other user whenever one is loaded, so this also switches correctly after
        // buildExternalUser fills externalUser.
        val user = if (externalUser != null) externalUser else userManager!!.user
        if (externalUser != null){
            myExperiencesContainer.visibility = View.VISIBLE
            theirBeatsFeed.layoutManager = LinearLayoutManager(this@ProfileActivityRework)
            if (user?.beats.isNullOrEmpty()) {
                theirBeatsFeed.adapter = null
                myExperiencesContainer.visibility = View.GONE
            } else{
                val experiences: List<Beat>
                // For example, with 5 beats the first 3 are shown and the see-all link appears.
                // With 3 beats, all 3 are shown and the link is hidden.
                if (user!!.beats.size > 3){
                    experiences = user.beats.take(3)
                    seeAllMyBeats.visibility = View.VISIBLE
                }
                else {
                    experiences = user.beats
                    seeAllMyBeats.visibility = View.GONE
                }

                theirBeatsFeed.adapter = Adapters.HorizontalFormatBeatAdapter(experiences,this@ProfileActivityRework)
            }
        } else {
            myBeatsFeed.layoutManager = LinearLayoutManager(this@ProfileActivityRework, LinearLayoutManager.HORIZONTAL, false)
            if (user?.beats.isNullOrEmpty()) {
                myBeatsFeed.adapter = null
                myExperiencesContainer.visibility = View.GONE
            } else{
                myExperiencesContainer.visibility = View.VISIBLE
                val experiences: List<Beat>
                // For example, with 8 own beats the horizontal row shows the first 6 and the
                // see-all link appears.
                if (user!!.beats.size > 6){
                    experiences = user.beats.take(6)
                    seeAllMyBeats.visibility = View.VISIBLE
                }
                else {
                    experiences = user.beats
                    seeAllMyBeats.visibility = View.GONE
                }
                myBeatsFeed.adapter = Adapters.SquareFormatBeatAdapter(experiences,true, this@ProfileActivityRework)
            }
        }

        // With no follows the adapter is removed, but the layout manager and see-all link keep
        // their earlier state. loadUserData hides the whole following card in this case.
        if (user?.following.isNullOrEmpty()){
            followingBeats.adapter = null
        } else if(externalUser != null){
            followingBeats.layoutManager = LinearLayoutManager(this@ProfileActivityRework, LinearLayoutManager.HORIZONTAL, false)
            recommended.text = "Experiences Following"
            var experiences: List<Beat> = user!!.following
            if (experiences.size > 6) {
                experiences = experiences.take(6)
                seeAllIFollow.visibility = View.VISIBLE
            } else {
                seeAllIFollow.visibility = View.GONE
            }
            followingBeats.adapter = Adapters.SquareFormatBeatAdapter(experiences, false, this@ProfileActivityRework)
            // The left padding of 24dp applies only to the other user's following row.
            followingBeats.setPadding(Util.convertDpToPixel(24f, this@ProfileActivityRework),0,0,0)
        } else{
            followingBeats.layoutManager = LinearLayoutManager(this@ProfileActivityRework)
            recommended.text = getString(R.string.beats_i_follow)
            val experiences: List<Beat>
            if (user!!.following.size > 3) {
                experiences = user.following.take(3)
                seeAllIFollow.visibility = View.VISIBLE
            } else {
                experiences = user.following
                seeAllIFollow.visibility = View.GONE
            }
            followingBeats.adapter = Adapters.HorizontalFormatBeatAdapter(experiences, this@ProfileActivityRework)
        }

        // The activity feed request uses the argument 1 for both profile kinds. At most the first
        // 10 posts are kept. For example, 14 posts become the first 10.
        if (uniqueCompositeDisposable != null) {
            uniqueCompositeDisposable!!.add(userManager!!
                    .getActivityForUser(1)
                    .subscribe({ data: List<Post> ->
                        val feed = ArrayList<Post>()
                        if (data.size > 10) feed.addAll(data.subList(0, 10)) else feed.addAll(data)
                        activityFeedGrid.layoutManager = LinearLayoutManager(this@ProfileActivityRework)
                        activityFeedGrid.adapter = Adapters.BeatPostAdapter(feed, null, this@ProfileActivityRework,false)


                    }
                    ) { throwable: Throwable -> throwable.printStackTrace() })
        }

        // The grid adapter is rebuilt over searchFollowingList on each setup, so the grid style is
        // shown again even if the list style was picked earlier.
        allExperiencesGrid.layoutManager = GridLayoutManager(this@ProfileActivityRework, 3)
        allExperiencesGrid.adapter = Adapters.GridSquareFormatBeatAdapter(searchFollowingList, false, this@ProfileActivityRework)
        loadFollowedExperiences()
    }

    /**
     * Fetches followed experiences, filtered by the following search box, for the other user by
     * externalUserId or for the signed-in user. It runs only when the inherited
     * compositeDisposable is non-null.
     */
    fun loadFollowedExperiences(){
        if (compositeDisposable != null) {
            // Someone else's profile lists their follows; your own profile lists yours.
            val search = followingSearchBox.text.toString()
            compositeDisposable!!.add((if (isExternalProfile) userManager!!.getYourFollows(externalUserId, search, 1, 1)
                    else userManager!!.getMyFollows(search, 1, 1))
                    .subscribe({ data: List<Beat> ->
                        searchFollowingList.clear()
                        // A response of exactly 52 items keeps the first 51. Any other size is
                        // kept whole. For example, 53 items stay 53.
                        if (data.size == 52) searchFollowingList.addAll(data.subList(0, data.size - 1)) else searchFollowingList.addAll(data)
                        // Notifies whichever grid or list adapter is attached. Both are built over
                        // searchFollowingList, so either one shows the refilled list.
                        val adapter = allExperiencesGrid.adapter
                        adapter?.notifyDataSetChanged()
                    }
                    ) { throwable: Throwable -> throwable.printStackTrace() })
        }
    }

    /**
     * Fills the profile header, reactions, details and friend controls, and for the own profile
     * also starts the friend-list request. Everything after that request runs at once and does not
     * wait for it. It ends by calling setupListViews.
     */
    fun loadUserData() {
        if (!isExternalProfile) {
            if (uniqueCompositeDisposable != null) {
                uniqueCompositeDisposable!!.add(userManager!!
                        .getFriendlistForUser(1, "")
                        .subscribe({ data: FriendlistResponse ->
                            if (data.friends?.data?.size == 0){
                                friendEmpty.visibility = View.VISIBLE
                            }
                            else friendEmpty.visibility = View.GONE
                            // The first friend-list response enables refreshData for later
                            // reloads.
                            hasLoaded = true
                            searchFriendsList.clear()
                            fullFriendsList.clear()
                            if (data.friends != null && data.friends!!.data != null && data.friends!!.data!!.size != 0) {
                                for (user in data.friends!!.data!!) {
                                    // Friends missing an id or display name are left out of both
                                    // lists, so the search filter never sees a null name.
                                    if (user.userId != null && user.displayName != null) {
                                        searchFriendsList.add(user)
                                        fullFriendsList.add(user)
                                    }
                                }
                            }
                            // The adapters are created once and later only notified, because the
                            // reloads refill the same list objects in place.
                            if (friendList.adapter != null) {
                                friendList.adapter!!.notifyDataSetChanged()
                            } else {
                                friendList.layoutManager = GridLayoutManager(this@ProfileActivityRework, 3)
                                friendList.adapter = Adapters.FriendAdapter(searchFriendsList, this@ProfileActivityRework, true)
                            }
                            friendRequests.clear()
                            if (data.requests != null && data.requests!!.size != 0) {
                                friendRequests.addAll(data.requests!!)
                                friendRequestBadge.visibility = View.VISIBLE
                                // The badge is capped so that it fits. For example, 12 requests
                                // show as "9+" and 4 show as "4".
                                if (data.requests!!.size > 9) friendRequestBadge.text = "9+" else friendRequestBadge.text = String.format("%d", data.requests?.size)
                            } else {
                                friendRequestBadge.text = String.format("%d", data.requests?.size)
                                friendRequestBadge.visibility = View.GONE
                            }
                            if (pendingFriendList.adapter != null) {
                                pendingFriendList.adapter!!.notifyDataSetChanged()
                            } else {
                                pendingFriendList.layoutManager = LinearLayoutManager(this@ProfileActivityRework)
                                pendingFriendList.adapter = Adapters.FriendRequestAdapter(friendRequests, this@ProfileActivityRework, this@ProfileActivityRework)
                            }
                        }
                        ) { throwable: Throwable -> throwable.printStackTrace() })
            }
        }

        val user = if (externalUser != null) externalUser else userManager!!.user
        if (externalUser != null) {
            // The see-all links for the other user pass their userId, so the view-all screen lists
            // that user's beats and follows.
            seeAllMyBeats.setOnClickListener {
                AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.ui_seeall)
                startActivity(createViewAllIntent(Constants.ViewAllTypes.YOUR_BEATS,
                        "Their Experiences",
                        externalUser!!.userId))
            }
            seeAllIFollow.setOnClickListener {
                AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.ui_seeall)
                startActivity(createViewAllIntent(Constants.ViewAllTypes.YOUR_FOLLOWS,
                        "Experiences they Follow",
                        externalUser!!.userId))
            }
            // Reactions for another user show only when show_follows_flag is 1. Each support entry
            // with a positive count reveals its own counter, and a null count throws here.
            if (user?.show_follows_flag == 1) {
                reactionsContainer.visibility = View.GONE
                if (user?.support != null && user!!.support!!.isNotEmpty()) {
                    for (support in user!!.support!!) {
                        when (support.typeId) {
                            1 -> if (support.count!! > 0) {
                                reactionsContainer.visibility = View.VISIBLE
                                react1Count.text = String.format("%s", prettyCount(support.count!!))
                                react1Container.visibility = View.VISIBLE
                            }
                            2 -> if (support.count!! > 0) {
                                reactionsContainer.visibility = View.VISIBLE
                                react2Count.text = String.format("%s", prettyCount(support.count!!))
                                react2Container.visibility = View.VISIBLE
                            }
                            3 -> if (support.count!! > 0) {
                                reactionsContainer.visibility = View.VISIBLE
                                react3Count.text = String.format("%s", prettyCount(support.count!!))
                                react3Container.visibility = View.VISIBLE
                            }
                            4 -> if (support.count!! > 0) {
                                reactionsContainer.visibility = View.VISIBLE
                                react4Count.text = String.format("%s", prettyCount(support.count!!))
                                react4Container.visibility = View.VISIBLE
                            }
                            5 -> if (support.count!! > 0) {
                                reactionsContainer.visibility = View.VISIBLE
                                react5Count.text = String.format("%s", prettyCount(support.count!!))
                                react5Container.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    reactionsContainer.visibility = View.GONE
                }
            } else {
                reactionsContainer.visibility = View.GONE
            }

            // The friend button is shown for every external profile. A friendStatus other than 0
            // to 3, or null, leaves its prompt, icon and listener as they were.
            friendButton.visibility = View.VISIBLE
            when (user?.friendStatus) {
                1 -> {
                    friendPrompt.text = getString(R.string.friends)
                    friendPrompt.setTextColor(ContextCompat.getColor(this@ProfileActivityRework, R.color.deep_teal))
                    friendIcon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this@ProfileActivityRework, R.color.deep_teal))
                    friendIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@ProfileActivityRework, R.color.white))
                    friendIcon.setImageDrawable(ContextCompat.getDrawable(this@ProfileActivityRework, R.drawable.friends))
                    friendButton.setOnClickListener(ConfirmRemoveFriendClickListener(this@ProfileActivityRework))
                }
                2 -> {
                    friendPrompt.text = getString(R.string.request_sent)
                    friendPrompt.setTextColor(ContextCompat.getColor(this@ProfileActivityRework, R.color.deep_teal))
                    friendIcon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this@ProfileActivityRework, R.color.you_bg_color))
                    friendIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@ProfileActivityRework, R.color.deep_teal))
                    friendIcon.setImageDrawable(ContextCompat.getDrawable(this@ProfileActivityRework, R.drawable.friend_requested))
                    friendButton.setOnClickListener(UnfriendClickListener(this@ProfileActivityRework))
                }
                0, 3 -> {
                    friendPrompt.text = getString(R.string.add_friend)
                    friendPrompt.setTextColor(ContextCompat.getColor(this@ProfileActivityRework, R.color.bright_mint))
                    friendIcon.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this@ProfileActivityRework, R.color.bright_mint))
                    friendIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this@ProfileActivityRework, R.color.white))
                    friendIcon.setImageDrawable(ContextCompat.getDrawable(this@ProfileActivityRework, R.drawable.add_friend))
                    // The user is passed inside a Ref.ObjectRef holder to
                    // RequestFriendClickListener. Non-null is expected here, since this branch
                    // runs only with externalUser set.
                    friendButton.setOnClickListener(RequestFriendClickListener(this@ProfileActivityRework, Ref.ObjectRef<User>().apply { element = user!! }))
                }
            }
        } else {
            seeAllMyBeats.setOnClickListener {
                AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.ui_seeall)
                startActivity(createViewAllIntent(Constants.ViewAllTypes.MY_BEATS, "My Experiences"))
            }
            seeAllIFollow.setOnClickListener {
                AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.ui_seeall)
                startActivity(createViewAllIntent(Constants.ViewAllTypes.MY_FOLLOWS, "Experiences I Follow"))
            }
        }
        val followingCard = findViewById<ConstraintLayout>(R.id.following_container)
        // The following card is hidden when there are no follows, or when the other user does not
        // have show_follows_flag set to 1.
        if ((user?.following.isNullOrEmpty()) || (externalUser != null && user?.show_follows_flag != 1)) {
            followingCard?.visibility = View.GONE
        } else {
            followingCard?.visibility = View.VISIBLE
        }
        // The display name is prefixed with an at sign. For example, "kai" becomes "@kai".
        profileDisplayName.text = String.format("@%s", user?.displayName)
        profileRealName.text = user?.name
        avatar.loadImage(user?.avatarUrl)
        // This block runs for both profile kinds, after the external block above. For an external
        // profile it therefore again shows every reaction with a positive count. No reaction
        // container is set back to hidden anywhere in this class.
        if (user?.support != null && user!!.support!!.isNotEmpty()) {
            for (support in user!!.support!!) {
                when (support.typeId) {
                    1 -> if (support.count!! > 0) {
                        reactionsContainer.visibility = View.VISIBLE
                        react1Count.text = String.format("%s", prettyCount(support.count!!))
                        react1Container.visibility = View.VISIBLE
                    }
                    2 -> if (support.count!! > 0) {
                        reactionsContainer.visibility = View.VISIBLE
                        react2Count.text = String.format("%s", prettyCount(support.count!!))
                        react2Container.visibility = View.VISIBLE
                    }
                    3 -> if (support.count!! > 0) {
                        reactionsContainer.visibility = View.VISIBLE
                        react3Count.text = String.format("%s", prettyCount(support.count!!))
                        react3Container.visibility = View.VISIBLE
                    }
                    4 -> if (support.count!! > 0) {
                        reactionsContainer.visibility = View.VISIBLE
                        react4Count.text = String.format("%s", prettyCount(support.count!!))
                        react4Container.visibility = View.VISIBLE
                    }
                    5 -> if (support.count!! > 0) {
                        reactionsContainer.visibility = View.VISIBLE
                        react5Count.text = String.format("%s", prettyCount(support.count!!))
                        react5Container.visibility = View.VISIBLE
                    }
                }
            }
        } else {
            reactionsContainer.visibility = View.GONE
        }
        // Each detail pair, a header and its value, is hidden when its text is null or empty.
        if (user?.location.isNullOrEmpty()) {
            locationHeader.visibility = View.GONE
            locationValue.visibility = View.GONE
        } else {
            locationHeader.visibility = View.VISIBLE
            locationValue.visibility = View.VISIBLE
            locationValue.text = user?.location
        }
        if (user?.memory.isNullOrEmpty()) {
            memoryHeader.visibility = View.GONE
            memoryValue.visibility = View.GONE
        } else {
            memoryHeader.visibility = View.VISIBLE
            memoryValue.visibility = View.VISIBLE
            memoryValue.text = user?.memory
        }
        if (user?.advice.isNullOrEmpty()) {
            adviceHeader.visibility = View.GONE
            adviceValue.visibility = View.GONE
        } else {
            adviceHeader.visibility = View.VISIBLE
            adviceValue.visibility = View.VISIBLE
            adviceValue.text = user?.advice
        }
        if (user?.lesson.isNullOrEmpty()) {
            lessonHeader.visibility = View.GONE
            lessonValue.visibility = View.GONE
        } else {
            lessonHeader.visibility = View.VISIBLE
            lessonValue.visibility = View.VISIBLE
            lessonValue.text = user?.lesson
        }
        // The whole details section is hidden only when all four fields are empty.
        if (user?.lesson.isNullOrEmpty() && user?.advice.isNullOrEmpty() && user?.memory.isNullOrEmpty() && user?.location.isNullOrEmpty()) {
            profileDetails.visibility = View.GONE
        } else {
            profileDetails.visibility = View.VISIBLE
        }
        // An external profile has no tab bar. It gets a fixed 260dp header and a 24dp start margin
        // on the reactions header, converted to pixels for the layout params.
        if (isExternalProfile) {
            tabBar.visibility = View.GONE
            val pxHeight = Util.convertDpToPixel(260f, this@ProfileActivityRework)
            var params: ConstraintLayout.LayoutParams = header.layoutParams as ConstraintLayout.LayoutParams
            params.height = pxHeight
            header.layoutParams = params
            // 24dp represented as pixels
            params = reactionsReceivedHeader.layoutParams as ConstraintLayout.LayoutParams
            params.marginStart = Util.convertDpToPixel(24f, this)
            reactionsReceivedHeader.layoutParams = params
        } else {
            tabBar.visibility = View.VISIBLE
        }
        setupListViews()
    }

    /**
     * Reloads the avatar on every return to the screen, so a change made in EditProfileActivity
     * shows up without a full reload.
     */
    override fun onResume() {
        super.onResume()
        val user = if (externalUser == null) userManager!!.user else externalUser
        avatar.loadImage(user?.avatarUrl)
    }

    /**
     * Shortens a count with a magnitude suffix. value is the decimal digit count minus one, and
     * base is the thousands group. For example, 1234 gives value 3 and base 1, so 1.234 is
     * formatted as "1.2k". 1,500,000 gives base 2, so "1.5M". 999 gives value 2 and is printed
     * whole as "999". A zero or negative input falls to the plain grouped format, which is also
     * used beyond the last suffix.
     */
    fun prettyCount(number: Number): String {
        val suffix = charArrayOf(' ', 'k', 'M', 'B', 'T', 'P', 'E')
        val numValue = number.toLong()
        val value = Math.floor(Math.log10(numValue.toDouble())).toInt()
        val base = value / 3
        return if (value >= 3 && base < suffix.size) {
            DecimalFormat("#0.0").format(numValue / 10.0.pow((base * 3).toDouble())) + suffix[base]
        } else {
            DecimalFormat("#,##0").format(numValue)
        }
    }

    /**
     * Sets up the top navigation. The chat button becomes a more-options button only once the
     * other user is loaded, so buildExternalUser calls this again after fetching. The menu button
     * becomes a back button for any external profile. It must run before buildExternalUser, which
     * uses menu.
     */
    fun bindNav() {
        chatWithBadge = findViewById(R.id.nav_chat)
        chatWithBadge?.setColorFilter(ContextCompat.getColor(this@ProfileActivityRework, R.color.deep_teal), PorterDuff.Mode.SRC_IN)
        if (isExternalProfile && externalUser != null) {
            chatWithBadge?.setImageDrawable(ContextCompat.getDrawable(this@ProfileActivityRework, R.drawable.ic_more_horiz))
            chatWithBadge?.setBadgeEnabled(false)
            chatWithBadge?.setOnClickListener{
                // Opens the profile options bottom sheet for the loaded user, then calls
                // forcePendingTx.
                val posSheet = ProfileOptionsBottomSheet.newInstance(externalUser!!, this)
                posSheet.show(supportFragmentManager, posSheet.tag)
                forcePendingTx()
            }
        } else {
            chatWithBadge?.setImageDrawable(ContextCompat.getDrawable(this@ProfileActivityRework, R.drawable.ic_chat))
            chatWithBadge?.setBadgeEnabled(true)
        }
        menu = findViewById(R.id.menu)
        if (isExternalProfile) {
            menu.setImageDrawable(ContextCompat.getDrawable(this@ProfileActivityRework, R.drawable.ic_chevron_left))
            menu.setPadding(0, 0, 0, 0)
            menu.setOnClickListener { this@ProfileActivityRework.finish() }
        } else {
            menu.setOnClickListener {
                AudioManager.getInstance(this@ProfileActivityRework)?.playSound(R.raw.ui_burgertoggle)
                val intent = Intent(this@ProfileActivityRework, HamburgerActivity::class.java)
                this@ProfileActivityRework.startActivity(intent)
                // The hamburger screen slides in from the left while this screen stays in place.
                this@ProfileActivityRework.overridePendingTransition(R.anim.left_to_center, R.anim.do_nothing)
            }
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {}

    /**
     * The views below are assigned in bindViews (menu in bindNav). Reading one before those calls
     * throws an UninitializedPropertyAccessException.
     */
    lateinit var tab1: ConstraintLayout
    lateinit var tab2: ConstraintLayout
    lateinit var tab3: ConstraintLayout
lateinit var tab1Content: ConstraintLayout
lateinit var tab2Content: ConstraintLayout
lateinit var tab3Content: ConstraintLayout
lateinit var tab1Marker: ImageView
lateinit var tab2Marker: ImageView
lateinit var tab3Marker: ImageView
lateinit var editBeat: LinearLayout
lateinit var mintWave: ImageView
lateinit var menu: ImageView
lateinit var avatar: LyfAvatar
lateinit var header: ConstraintLayout
lateinit var profileDisplayName: TextView
lateinit var profileRealName: TextView
lateinit var friendRequestBadge: TextView
lateinit var friendPrompt: TextView
lateinit var friendIcon: ImageView
lateinit var friendButton: LinearLayout
lateinit var myExperiencesContainer: ConstraintLayout
lateinit var myBeatsFeed: RecyclerView
lateinit var activityFeedGrid: RecyclerView
lateinit var followingBeats: RecyclerView
lateinit var allExperiencesGrid: RecyclerView
lateinit var allExperiencesContainer: ConstraintLayout
lateinit var activityFeedContainer: ConstraintLayout
lateinit var react1Count: TextView
lateinit var react2Count: TextView
lateinit var react3Count: TextView
lateinit var react4Count: TextView
lateinit var react5Count: TextView
lateinit var react1Container: LinearLayout
lateinit var react2Container: LinearLayout
lateinit var react3Container: LinearLayout
lateinit var react4Container: LinearLayout
lateinit var react5Container: LinearLayout
lateinit var reactionsReceivedHeader: TextView
lateinit var reactionsContainer: ConstraintLayout
lateinit var locationHeader: TextView
lateinit var locationValue: TextView
lateinit var memoryHeader: TextView
lateinit var memoryValue: TextView
lateinit var adviceHeader: TextView
lateinit var adviceValue: TextView
lateinit var lessonHeader: TextView
lateinit var lessonValue: TextView
lateinit var profileDetails: LinearLayout

    lateinit var allExperiencesBtn: Button
    lateinit var activityFeedBtn: Button

    lateinit var tabBar: LinearLayout

    lateinit var gridStyle: ImageView
    lateinit var listStyle: ImageView
    lateinit var recommended: TextView
    /**
     * The see-all links are shown only when a list was cut short in setupListViews. Their targets
     * are set in loadUserData.
     */
    lateinit var seeAllMyBeats: TextView
    lateinit var seeAllIFollow: TextView
    lateinit var mAppBar: AppBarLayout
    lateinit var headerBackground: ImageView

    // Search boxes for followed experiences and friends
    lateinit var followingSearchBox: EditText
    lateinit var friendSearchBox: EditText

    // For External User
    lateinit var theirBeatsFeed: RecyclerView

}
