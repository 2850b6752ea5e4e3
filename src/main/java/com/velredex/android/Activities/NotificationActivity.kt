/*
 * Shows a paged notification feed and lets the user accept or decline friend requests from it.
 * onCreate binds the views, loads page 1 and adds a scroll listener that asks for the next page
 * once the feed is scrolled past 70%. loadData subscribes to userManager.getNotificationsV2, sorts
 * the returned page, and either rebuilds or extends displayData, which the adapter shows. Paging
 * is steered by flags shared by the scroll listener, loadData and refreshData: currentlyLoading,
 * isLoading, loadedAllBeats and firstLoadComplete. Friend actions call refreshData, which reloads
 * the feed from page 1.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Notification
import com.velredex.android.DataModels.NotificationResponse
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent
import java.util.Collections
import java.util.Comparator

class NotificationActivity : BaseActivity(), Interfaces.FriendRequestInterface {

    lateinit var notificationFeed: RecyclerView
    lateinit var menu: ImageView
    lateinit var loader: ProgressBar

    /**
     * Page that the next loadData call requests. When it is 1, the response replaces the list
     * instead of being appended to it.
     */
    var currentPageNo = 1
    /**
     * The adapter made on page 1 holds this same list, so it is cleared and appended in place
     * rather than replaced.
     */
    var displayData: MutableList<Notification> = ArrayList()
    public var lastResponse: NotificationResponse? = null
    /**
     * True while any loadData request is running. refreshData does nothing while it is set.
     */
    var isLoading = false
    var currentlyLoading = false
    /**
     * Set once the server reports its last page. Only refreshData clears it again.
     */
    var loadedAllBeats = false
    /**
     * Stays false until the first successful response, so a refresh before then does nothing.
     */
    var firstLoadComplete = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        bindViews()
        bindNav()

        customBottomNavigation?.setCurrentTab(3, true)

        // The loader is bound in bindNav, so both bind calls must run before this.
        loadData()

        // Load the next page once the feed is scrolled past 70%
        notificationFeed.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            var scrollOffset = notificationFeed.computeVerticalScrollOffset().toFloat()
            var scrollExtent = notificationFeed.computeVerticalScrollExtent().toFloat()
            var scrollRange = notificationFeed.computeVerticalScrollRange().toFloat()
            // Example: offset 700, range 1500, extent 500 gives 100 * 700 / 1000 = 70, which
            // starts a load. When the content fits the view, range minus extent is 0, so the float
            // result is Infinity for a positive offset and NaN at offset 0, and NaN fails the
            // check.
            var percentage = 100.0f * scrollOffset / (scrollRange - scrollExtent)
            Log.e("INFO", "NOTIF SCROLL " + percentage)
            if (percentage >= 70 && !loadedAllBeats && !currentlyLoading) {


                // Set before the request so further scroll events during the fetch don't start
                // duplicate page loads. Both request callbacks clear it.
                currentlyLoading = true

                loader.visibility = View.VISIBLE

                // The next page comes from the server's reported page number. For example, a
                // response for page 2 leads to a request for page 3. With no response yet it
                // requests page 1, which rebuilds the list.
                if (lastResponse != null) {
                    currentPageNo = lastResponse!!.page_number!! + 1
                } else {
                    currentPageNo = 1
                }

                Log.e("INFO", "LOAD NEXT NOTIFICATIONS " + currentPageNo)
                loadData()
            }
        }
    }

    override fun refreshData() {
        super.refreshData()
        // Going back to page 1 and clearing loadedAllBeats makes the next response replace the
        // whole list.
        if (firstLoadComplete && !isLoading) {
            currentPageNo = 1
            loadedAllBeats = false
            loadData()
        }
    }

    fun loadData() {
        isLoading = true
        loader.visibility = View.VISIBLE
        // If compositeDisposable is null, nothing is requested, and isLoading and the loader stay
        // as just set.
        if (compositeDisposable != null) {
            compositeDisposable!!.add(userManager!!.getNotificationsV2(currentPageNo)
                    .subscribe(
                            { data ->
                                currentlyLoading = false
                                var beats = data.data
                                lastResponse = data

                                Log.e("INFO", "RESPONSE NOTIF PAGES " + data.page_count + ", on page " + data.page_number)

                                // Once the server's page number reaches its page count,
                                // scroll-triggered loads stop until a refresh reloads page 1.
                                if (data.page_number!! >= data.page_count!!) {
                                    Log.e("INFO", "LOADED ALL NOTIFICATIONS")
                                    loadedAllBeats = true
                                }

                                // Pending friend requests come first: type_id 1 whose user's
                                // friendStatus is not 1. Everything else is ordered newest
                                // created_date first. Only this page is sorted, so the order holds
                                // within each page, not across the whole feed.
                                Collections.sort(beats, object : Comparator<Notification> {
                                    override fun compare(p0: Notification?, p1: Notification?): Int {
                                        val p0Pending = p0?.type_id != null && p0.type_id == 1 && !(p0.user.friendStatus != null && p0.user.friendStatus == 1)
                                        val p1Pending = p1?.type_id != null && p1.type_id == 1 && !(p1.user.friendStatus != null && p1.user.friendStatus == 1)
                                        if (p0Pending && !p1Pending) {
                                            //P0 is a pending friend request, put p0 first
                                            return -1
                                        } else if (p1Pending && !p0Pending) {
                                            return 1
                                        } else {
                                            //COMPARE DATES, if p0 < p1, want to put p0 after p1, so return positive
                                            return if (p1?.created_date!! < p0?.created_date!!) {
                                                -1
                                            } else if (p0?.created_date == p1?.created_date) {
                                                0
                                            } else {
                                                1
                                            }
                                        }
                                    }
                                })


                                // The activity is passed to the adapter twice, and a fresh layout
                                // manager is set as well.
                                if (currentPageNo == 1) {
                                    displayData.clear()
                                    notificationFeed.layoutManager = LinearLayoutManager(this@NotificationActivity)
                                    notificationFeed.adapter = Adapters.NotificationsAdapter(displayData, this, this)
                                }

                                // A null page list adds nothing, but the flags below are still
                                // cleared.
                                beats?.let {
                                    displayData.addAll(it)
                                    notificationFeed.adapter?.notifyDataSetChanged()
                                }

                                firstLoadComplete = true

                                loader.visibility = View.GONE
                                isLoading = false
                            },
                            { e ->
                                e.printStackTrace()
                                // displayData and lastResponse are left unchanged, so the next
                                // scroll past 70% asks for the same page again.
                                currentlyLoading = false
                                loader.visibility = View.GONE
                                isLoading = false
                            }))
        }

    }

    /**
     * On success the feed reloads from page 1, so the request is sorted again with its new friend
     * status. Errors are only printed.
     */
    override fun addFriend(user: Creator) {
        if (compositeDisposable != null) {
            compositeDisposable!!.add(userManager!!.addFriend(user.userId)
                    .subscribe(
                            { data ->
                                refreshData()
                            },
                            { e ->
                                e.printStackTrace()
                            }))
        }

    }

    /**
     * Calls removeFriend, then refreshes the same way addFriend does.
     */
    override fun declineFriend(user: Creator) {
        if (compositeDisposable != null) {
            compositeDisposable!!.add(userManager!!.removeFriend(user.userId)
                    .subscribe(
                            { data ->
                                refreshData()
                            },
                            { e ->
                                e.printStackTrace()
                            }))
        }
    }

    override fun onResume() {
        super.onResume()


    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    /**
     * Besides the menu button, which plays a sound and slides in HamburgerActivity, this binds the
     * loader that loadData uses.
     */
    fun bindNav() {
        chatWithBadge = findViewById(R.id.nav_chat)
        chatWithBadge?.setColorFilter(ContextCompat.getColor(this,
                R.color.deep_teal), PorterDuff.Mode.SRC_IN);
        menu = findViewById(R.id.menu)
        menu.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_burgertoggle)
            var intent = Intent(this, HamburgerActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.left_to_center, R.anim.do_nothing)
        }
        loader = findViewById(R.id.progress_bar)
    }

    fun bindViews() {
        customBottomNavigation = findViewById(R.id.bottom_navigation)
        notificationFeed = findViewById(R.id.notifications_feed)


    }
}
