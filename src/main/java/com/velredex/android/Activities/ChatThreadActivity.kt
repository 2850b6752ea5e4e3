/*
 * Shows the user's message threads in three tabs (regular chat, Lyf Link and Lyf Support) and
 * handles the actions on each tab. onCreate binds every view and its handler in bindViews, then
 * getThreads loads a page of threads through userManager, splits them by typeId into per-tab lists
 * and rebuilds the three RecyclerView adapters. setCurrentTab, refreshData and getThreads each
 * recompute the same activation overlays from viewingTab, the cached user's flags and the loaded
 * lists, so the screen follows whichever of them ran last. Pushes from BroadcastObservable arrive
 * in childUpdate, which reloads the threads. Every RxJava subscription is added to
 * compositeDisposable.
 */
package com.velredex.android.Activities

import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.ChatStatusChange
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.LyfLinkEnabledChange
import com.velredex.android.DataModels.TopicIds
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.BroadcastObservable
import com.velredex.android.Util.PushBroadcastReceiver
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent
import com.suke.widget.SwitchButton

import io.reactivex.functions.Consumer

import java.io.Serializable
import java.util.Date
import java.util.Observable
import java.util.Observer

/**
 * Observes BroadcastObservable so pushed updates reload the lists, and acts as the
 * swipe-to-refresh listener; both routes end in getThreads.
 */
class ChatThreadActivity : BaseActivity(), Observer, SwipeRefreshLayout.OnRefreshListener {

    lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Which tab is showing: 1 for chat, 2 for Lyf Link, 3 for Lyf Support. The overlay and
     * empty-state checks in getThreads, refreshData and evaluateLyfSupport all read it, so it must
     * be set before they run.
     */
    var viewingTab = 1
    /**
     * The queue or searching dialog currently open. showQueueDialog replaces it, and childUpdate
     * dismisses it when a String broadcast arrives.
     */
    var lsDialog: Dialog? = null
    /**
     * Rebuilt from scratch on every category tap, so it always holds exactly the categories whose
     * buttons currently show the selected text colour.
     */
    var selectedIds: MutableList<Category> = ArrayList()
    var currentPage = 1
    /**
     * Mirrors the last value passed to setLoader.
     */
    var loading = false
    /**
     * Set when the activity is opened with a LYF_LINK or LYF_SUPPORT extra. While it is true,
     * leaving the screen skips the slide-out transition.
     */
    var fromMenu = false
    /**
     * Stays false until the first getThreads response arrives. refreshData only reloads once it is
     * true, so the first onResume does not repeat the load that onCreate already started.
     */
    var hasLoaded = false
    /**
     * Stays 0 until a bundle card is tapped. Each card then stores its own value here, which the
     * purchase button passes to promptNewCoinBilling.
     */
    var subPurchasePref = 0


    var selectedBackground: Drawable? = null
    var unselectedBackground: Drawable? = null

    /**
     * Every thread from the last successful load, in server order. Both the search filter and the
     * chat tab list are built from it.
     */
    var allThreads: MutableList<ChatThread> = ArrayList()
    /**
     * lyfLinkThreads, regularThreads and lyfSupportThreads hold the typeId 2, 1 and 3 threads.
     * Each load replaces them with new lists rather than clearing them.
     */
    var lyfLinkThreads: MutableList<ChatThread> = ArrayList()
    var regularThreads: MutableList<ChatThread> = ArrayList()
    var lyfSupportThreads: MutableList<ChatThread> = ArrayList()
    /**
     * The list the chat adapter shows. A load resets it to all of allThreads, and each search-text
     * change replaces it with the filtered subset.
     */
    var searchRegularThreads: MutableList<ChatThread> = ArrayList()

    /**
     * Swipe-to-refresh plays a sound and reloads currentPage; getThreads resets the loader once
     * the request finishes.
     */
    override fun onRefresh() {
        AudioManager.getInstance(this)?.playSound(R.raw.ui_profiletab)
        getThreads(currentPage)
    }

    var broadcastReceiver = PushBroadcastReceiver()


    lateinit var chatRecyclerView: RecyclerView
    lateinit var lyfLinkRecyclerView: RecyclerView
    lateinit var supportRecyclerView: RecyclerView
    lateinit var nestedScrollView: NestedScrollView
    lateinit var buyCredits: Button
    lateinit var back: ImageView
    lateinit var emptyStateLyfSupport: LinearLayout
    lateinit var supportFirstLaunch : LinearLayout
    lateinit var terms: TextView
    lateinit var newLyfSupport : Button
    lateinit var newLyfSupportContainer : RelativeLayout
    lateinit var newLyfLink: Button
    lateinit var newLyfLinkContainer: RelativeLayout
    lateinit var activationSwitch: SwitchButton
    lateinit var creditBalance: TextView
    lateinit var lyfLinkPostActivate: ConstraintLayout
    lateinit var searchBox: EditText
    lateinit var categoryGridLayout: GridLayout
    lateinit var setupNewLink: ConstraintLayout
    lateinit var nextCategoryButton: Button
    lateinit var progressBar: ProgressBar
    /**
     * Nullable because setLoader runs inside bindViews before this view is bound; the ?. calls
     * skip it until then.
     */
    var compose: ImageView? = null
    lateinit var firstLander: ConstraintLayout
    lateinit var tabBar: LinearLayout
    lateinit var tab1: ConstraintLayout
    lateinit var tab2: ConstraintLayout
    lateinit var tab3: ConstraintLayout
    lateinit var tab1Content: ConstraintLayout
    lateinit var tab2Content: ConstraintLayout
    lateinit var tab3Content: ConstraintLayout
    lateinit var tab1Marker: ImageView
    lateinit var tab2Marker: ImageView
    lateinit var tab3Marker: ImageView
    lateinit var activateLyfSupport: Button
    lateinit var activateLyfLinkButton: Button
    lateinit var composePrompt: LinearLayout
    lateinit var tab2Prompt: LinearLayout
    lateinit var tab3Prompt: LinearLayout

    lateinit var activateButton: Button
    lateinit var activateChatOverlay: ConstraintLayout
    lateinit var lyfLinkOverlay: LinearLayout
    lateinit var lyfSupportOverlay : LinearLayout

    /**
     * Indexed directly by queue position, so positions 0 to 31 read their text from here, for
     * example 2 gives "2nd" and 23 gives "23rd".
     */
    var suffixes = arrayOf("0th", "1st", "2nd", "3rd", "4th",
        "5th", "6th", "7th", "8th", "9th", "10th", "11th",
        "12th", "13th", "14th", "15th", "16th", "17th",
        "18th", "19th", "20th", "21st", "22nd", "23rd", "24th",
        "25th", "26th", "27th", "28th", "29th", "30th", "31st")

    /**
     * The layout must be inflated before bindViews looks up views, and setupListViews needs the
     * RecyclerViews that bindViews assigns, so this order is required.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_thread)

        selectedBackground = ContextCompat.getDrawable(this, R.drawable.bright_mint_call_to_action_button_bg)
        unselectedBackground = ContextCompat.getDrawable(this, R.drawable.bright_mint_call_to_action_button_bg)

        bindViews()
        setupListViews()

        // The chat activation overlay is shown only when chatEnabledFlag is exactly 0. A null flag
        // or any other value hides it. viewingTab is still 1 here, so no tab check is needed.
        userManager!!.user.let {
            if (it.chatEnabledFlag == null || it.chatEnabledFlag != 0) {
                activateChatOverlay.visibility = View.GONE
            } else {
                activateChatOverlay.visibility = View.VISIBLE
            }
        }

        // The load starts before the tab switch below. setCurrentTab works on the still-empty
        // lists, and getThreads fixes the tab's views once data arrives.
        getThreads(currentPage)

        // LYF_LINK is checked before LYF_SUPPORT, so an intent carrying both opens the Lyf Link
        // tab.
        if (intent.hasExtra("LYF_LINK")) {
            fromMenu = true
            setCurrentTab(2)
        } else if (intent.hasExtra("LYF_SUPPORT")) {
            fromMenu = true
            setCurrentTab(3)
        }
        if (intent.hasExtra("THREAD_KEY")) {
            val key = intent.getStringExtra("THREAD_KEY")
            // Fetches the thread named by THREAD_KEY and opens the matching detail screen on top
            // of this one. The hasExtra tests read the activity's intent, because the local intent
            // variables are only declared inside each branch. The empty error handler drops a
            // failed fetch without any message.
            compositeDisposable?.add(
                userManager!!.getThread(key)
                    .subscribe(Consumer { data ->
                        if (intent.hasExtra("LYF_SUPPORT")) {
                            val intent = Intent(this@ChatThreadActivity, LyfSupportDetailActivity::class.java)
                            intent.putExtra("THREAD_KEY", data as Serializable)
                            startActivity(intent)
                        } else if (intent.hasExtra("LYF_LINK")) {
                            val intent = Intent(this@ChatThreadActivity, LyfLinkDetailActivity::class.java)
                            intent.putExtra("THREAD_KEY", data as Serializable)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@ChatThreadActivity, ChatDetailActivity::class.java)
                            intent.putExtra("THREAD_KEY", data as Serializable)
                            startActivity(intent)
                        }
                    }, {}))
        }

        // Registered last, after all views exist, because childUpdate touches views and lists.
        BroadcastObservable.getInstance().addObserver(this)
    }

    /**
     * Runs the work on the UI thread because broadcasts may arrive from any thread. It always
     * reloads page 1. The support thread is opened only when the argument equals
     * "lyf.support.thread" and the reload returns at least one support thread.
     */
    override fun childUpdate(observable: Observable?, arg: Any?) {
        runOnUiThread {
            if (arg is String) {
                lsDialog?.dismiss()
            }
            // A pushed thread.join: a listener took the queued request, so its conversation opens
            // from the reloaded lists.
            getThreads(1, arg == "lyf.support.thread")
        }
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }
    /**
     * Runs on every onResume. It recomputes the overlays first so they match the current tab, even
     * before fresh data arrives.
     */
    override fun refreshData() {
        super.refreshData()

        userManager!!.user.let {
            // For example, chatEnabledFlag 0 on tab 2 hides the overlay, because it is only shown
            // on tab 1.
            if (it.chatEnabledFlag == null || it.chatEnabledFlag != 0 || viewingTab != 1) {
                activateChatOverlay.visibility = View.GONE
            } else {
                activateChatOverlay.visibility = View.VISIBLE
            }
        }
        userManager!!.user.let {
            if (it.lyfLinkEnabledFlag == null || it.lyfLinkEnabledFlag != 0 || viewingTab != 2 || lyfLinkThreads.size != 0) {
                lyfLinkOverlay.visibility = View.GONE
            } else {
                lyfLinkOverlay.visibility = View.VISIBLE
            }
        }

        // On the support tab, fetches the remote user and then recomputes the support views and
        // the credit text. The error handler does the same work, so the tab still updates from the
        // cached user when the fetch fails.
        if (viewingTab == 3) {
            compositeDisposable?.add(userManager!!.remoteUser
                .subscribe({ user ->
                    evaluateLyfSupport()
                    updateCreditBalance()
                }, { error ->
                    evaluateLyfSupport()
                    updateCreditBalance()
                }))
        }
        if (hasLoaded) {
            getThreads(currentPage)
        }
    }
    /**
     * Loads page pg. On success it rebuilds every thread list and adapter and recomputes the tab
     * views, and it always ends by calling setLoader(false). openSupport asks it to open the
     * newest support thread after the reload.
     */
    fun getThreads(pg : Int, openSupport: Boolean = false) {

        compositeDisposable?.add(
            userManager!!.getThreads(pg)
                .subscribe(
                    Consumer { data ->
                        hasLoaded = true
                        // New list instances are created instead of clearing the old ones. That is
                        // why all three adapters are rebuilt below: the old adapters still hold
                        // the old lists.
                        allThreads = ArrayList()
                        regularThreads = ArrayList()
                        searchRegularThreads = ArrayList()
                        lyfSupportThreads = ArrayList()
                        lyfLinkThreads = ArrayList()
                        allThreads.addAll(data)
                        if (allThreads.size != 0) {
                            for (chatThread in allThreads) {
                                // Threads with any other typeId stay only in allThreads and
                                // searchRegularThreads.
                                if (chatThread.typeId == 1) {
                                    regularThreads.add(chatThread)
                                } else if (chatThread.typeId == 2) {
                                    lyfLinkThreads.add(chatThread)
                                } else if (chatThread.typeId == 3) {
                                    lyfSupportThreads.add(chatThread)
                                }

                            }
                            // On the Lyf Link tab, existing links show the list controls. With no
                            // links and lyfLinkEnabledFlag equal to 1, the category setup starts
                            // right away through createNewLyfLink.
                            if (viewingTab == 2) {
                                if (lyfLinkThreads.size != 0) {
                                    newLyfLinkContainer.visibility = View.VISIBLE
                                    lyfLinkPostActivate.visibility = View.VISIBLE
                                    setupNewLink.visibility = View.GONE

                                } else {
                                    newLyfLinkContainer.visibility = View.GONE
                                    lyfLinkPostActivate.visibility = View.GONE
                                    userManager!!.user.let {
                                        if (it.lyfLinkEnabledFlag != null && it.lyfLinkEnabledFlag == 1) {
                                            createNewLyfLink()
                                        }
                                    }
                                }
                            }
                            // The chat tab is fed every loaded thread, not just the typeId 1 ones.
                            // This also resets any active search filter to the full list.
                            searchRegularThreads.addAll(allThreads)

                            // Layout managers and adapters are reassigned on every load, so each
                            // RecyclerView always points at the lists just built.
                            chatRecyclerView.layoutManager = LinearLayoutManager(this)
                            chatRecyclerView.adapter = Adapters.ChatThreadAdapter(searchRegularThreads, this)

                            lyfLinkRecyclerView.layoutManager = LinearLayoutManager(this)
                            lyfLinkRecyclerView.adapter = Adapters.LyfLinkThreadAdapter(lyfLinkThreads, this)

                            supportRecyclerView.layoutManager = LinearLayoutManager(this)
                            supportRecyclerView.adapter = Adapters.LyfSupportThreadAdapter(lyfSupportThreads, this)
                            // The index-0 access in showLyfSupportThread is only reached when the
                            // list is non-empty.
                            if (openSupport && lyfSupportThreads.isNotEmpty()) {
                                showLyfSupportThread()
                            }

                            if(viewingTab == 1) {
                                if (allThreads.size > 0) {
                                    firstLander.visibility = View.GONE
                                } else {
                                    firstLander.visibility = View.VISIBLE
                                }
                            } else if (viewingTab == 3) {
                                evaluateLyfSupport()
                            }


                            // Re-enables the compose button and the next button and hides the
                            // progress bar once the lists are filled.
                            setLoader(false)

                            // Show the Lyf Link activation overlay only while Lyf Link is off and there are no links
                            userManager!!.user.let {
                                if (it.lyfLinkEnabledFlag == null || it.lyfLinkEnabledFlag != 0 || viewingTab != 2 || lyfLinkThreads.size != 0) {
                                    lyfLinkOverlay.visibility = View.GONE
                                } else {
                                    lyfLinkOverlay.visibility = View.VISIBLE
                                }
                            }

                        } else {
                            // On an empty result the lander and the overlay are updated, and the
                            // adapters are rebuilt from the empty lists.
                            if (viewingTab == 1) {
                                firstLander.visibility = View.VISIBLE
                            }
                            chatRecyclerView.adapter = Adapters.ChatThreadAdapter(searchRegularThreads, this)
                            lyfLinkRecyclerView.adapter = Adapters.LyfLinkThreadAdapter(lyfLinkThreads, this)
                            supportRecyclerView.adapter = Adapters.LyfSupportThreadAdapter(lyfSupportThreads, this)
                            userManager!!.user.let {
                                if (it.lyfLinkEnabledFlag == null || it.lyfLinkEnabledFlag != 0 || viewingTab != 2 || lyfLinkThreads.size != 0) {
                                    lyfLinkOverlay.visibility = View.GONE
                                } else {
                                    lyfLinkOverlay.visibility = View.VISIBLE
                                }
                            }
                            setLoader(false)
                        }

                    },
                    Consumer { e ->
                        setLoader(false)

                        // A failed load keeps the previous lists and adapters, and only the loader
                        // is reset.
                        e.printStackTrace()
                    }
                )
        )

    }

    /**
     * Chooses one of two full-screen dialogs from queue_position. A null position or any value
     * other than 1 shows the queue dialog; exactly 1 shows the searching dialog. The dialog is
     * kept in lsDialog, so a later childUpdate can dismiss it.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun showQueueDialog(queueThread : ChatThread) {

        // With a null position the queue layout is still shown, but its position text is left
        // unset because the let block below is skipped.
        if (queueThread.queue_position == null || queueThread.queue_position != 1) {


            val info = packageManager.getActivityInfo(componentName, 0)
            val theme = info.themeResource
            lsDialog = Dialog(this, R.style.TransparentStatusBar)

            lsDialog?.setContentView(R.layout.dialog_thread_queue)
            lsDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)


            val notifyWhenReady = lsDialog!!.findViewById<Button>(R.id.notify_when_ready)
            val cancelButton = lsDialog!!.findViewById<Button>(R.id.cancel)
            var queuePosition = lsDialog!!.findViewById<TextView>(R.id.queue_position)
            var queueImage = lsDialog!!.findViewById<ImageView>(R.id.queue_image)


            // Glide plays the bundled raw animation into the dialog image.
            Glide.with(this).load(R.raw.faster_queue_animation).into(queueImage)

            queueThread.queue_position?.let {
                // Positions outside the suffixes table are formatted by ordinal.
                queuePosition.text = String.format("You are %s in Queue", suffixes.getOrNull(it) ?: ordinal(it))
            }


            // "Notify when ready" only closes the dialog. The queued thread is kept.
            notifyWhenReady.setOnClickListener({ v: View? -> lsDialog?.dismiss() })
            // Cancelling deletes the thread on the server and then publishes its id through
            // BroadcastObservable. A failed delete is ignored, and the dialog stays open.
            cancelButton.setOnClickListener {
                compositeDisposable?.add(userManager!!.deleteThread(queueThread)
                    .subscribe(Consumer {
                        BroadcastObservable.getInstance().update(queueThread.id)
                    }, Consumer {
                        // Error
                    }))
            }
            // The dialog cannot be dismissed with back or an outside tap, so it closes only
            // through its buttons or lsDialog.dismiss().
            lsDialog?.setCancelable(false)
            lsDialog?.show()

        } else {
            // Position 1 shows the connecting animation instead of a position line. Its buttons
            // behave the same as in the queue branch.
            val info = packageManager.getActivityInfo(componentName, 0)
            val theme = info.themeResource
            lsDialog = Dialog(this, R.style.TransparentStatusBar)

            lsDialog?.setContentView(R.layout.dialog_thread_searching)
            lsDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val gif = lsDialog!!.findViewById<ImageView>(R.id.connecting_animation)
            val notifyWhenReady = lsDialog!!.findViewById<Button>(R.id.notify_when_ready)

            Glide.with(this).load(R.raw.faster2_connection_animation).into(gif)

            val cancelButton = lsDialog!!.findViewById<Button>(R.id.cancel)

            notifyWhenReady.setOnClickListener({ v: View? -> lsDialog?.dismiss() })
            cancelButton.setOnClickListener {
                compositeDisposable?.add(userManager!!.deleteThread(queueThread)
                    .subscribe(Consumer {
                        BroadcastObservable.getInstance().update(queueThread.id)
                    }, Consumer {
                        // Error
                    }))
            }
            lsDialog?.setCancelable(false)
            lsDialog?.show()

        }

    }
    /**
     * Builds an English ordinal for queue positions the suffixes table does not cover.
     */
    private fun ordinal(n: Int): String {
        // The teens are checked before the last digit: 112 gives 112 % 100 = 12, so "112th", while
        // 42 gives 42 % 10 = 2, so "42nd".
        val suffix = if (n % 100 in 11..13) "th" else when (n % 10) {
            1 -> "st"
            2 -> "nd"
            3 -> "rd"
            else -> "th"
        }
        return "$n$suffix"
    }

    /**
     * Asks the server for the Lyf Support status. Success and error are handled by
     * CreateLyfSupportStatus and CreateLyfSupportStatusError.
     */
    fun createNewLyfSupport() {

        compositeDisposable?.add(
            userManager!!.checkLyfSupportStatus()
                .subscribe(CreateLyfSupportStatus(this), CreateLyfSupportStatusError)
        )
    }

    /**
     * Switches the Lyf Link tab into category setup: it shows the loader and the setup view, hides
     * the link list and its button, then fills the grid with one button per category from
     * userManager. A failed fetch goes to CreateLyfLinkError.
     */
    fun createNewLyfLink() {
        setLoader(true)
        newLyfLinkContainer.visibility = View.GONE
        setupNewLink.visibility = View.VISIBLE
        lyfLinkRecyclerView.visibility = View.GONE

        compositeDisposable?.add(
            userManager!!.categories
                .subscribe(Consumer { data ->
                    setLoader(false)
                    // Clearing the grid first keeps child index i matched to data[i], which the
                    // selection scan below depends on.
                    categoryGridLayout.removeAllViews()
                    for (category in data) {
                        val categoryButton = Button(this)

                        if (category.square_image_url != null) {

                            // The category image is loaded at 80 by 80 and placed as the button's
                            // left drawable once ready. A category without square_image_url gets a
                            // text-only button.
                            Glide.with(this)
                                    .load(category.square_image_url)
                                    .apply(RequestOptions().override(80, 80))
                                    .into(object : CustomTarget<Drawable>() {
                                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                            categoryButton.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null)
                                        }

                                        override fun onLoadCleared(placeholder: Drawable?) {}
                                    })
                        }
                        // Every button starts unselected: the unselected background with white
                        // text.
                        categoryButton.background = resources.getDrawable(R.drawable.unselected_button_bg)
                        categoryButton.textSize = 10f
                        categoryButton.setTextColor(ContextCompat.getColor(this, R.color.white))
                        categoryButton.compoundDrawablePadding = 20
                        categoryButton.text = category.name
                        categoryButton.gravity = Gravity.LEFT
                        categoryButton.setPadding(32, 0, 0, 0)
                        // The text colour doubles as the selection state. White means unselected
                        // and bright_teal means selected, so a tap flips the colour and the
                        // background together.
                        categoryButton.setOnClickListener{ v: View? ->
                            selectedIds = ArrayList()
                            var count = 0
                            categoryButton.compoundDrawablePadding = 20
                            if(categoryButton.currentTextColor == ContextCompat.getColor(this, R.color.white)) {
                                categoryButton.background = resources.getDrawable(R.drawable.selected_button_bg)
                                categoryButton.setTextColor(ContextCompat.getColor(this, R.color.bright_teal))

                            } else {
                                categoryButton.background = resources.getDrawable(R.drawable.unselected_button_bg)
                                categoryButton.setTextColor(ContextCompat.getColor(this, R.color.white))
                            }

                            // Rescans every grid child and collects data[i] for each button whose
                            // text is bright_teal. The cast assumes the grid holds only the
                            // category buttons added here.
                            for (i in 0..categoryGridLayout.childCount - 1) {
                                val v = categoryGridLayout.getChildAt(i) as Button
                                if (v.currentTextColor == ContextCompat.getColor(this, R.color.bright_teal)) {
                                    selectedIds.add(data[i])
                                    count++
                                }
                            }
                            // The next button is enabled only while at least one category is
                            // selected. For example, tapping the only selected button again drops
                            // count to 0 and dims the button to 0.5 alpha.
                            if (count > 0) {
                                nextCategoryButton.alpha = 1.0f
                                nextCategoryButton.isEnabled = true
                            } else {
                                nextCategoryButton.alpha = 0.5f
                                nextCategoryButton.isEnabled = false
                            }
                        }
                        categoryGridLayout.addView(categoryButton)
                    }

                }, CreateLyfLinkError(this)))
    }

    /**
     * Swaps the compose button for the progress bar and dims and disables the next button while
     * loading; false reverses all three.
     */
    fun setLoader(loader : Boolean) {
        loading = loader
        if (loader) {
            compose?.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            nextCategoryButton.alpha = 0.5f
            nextCategoryButton.isEnabled = false
        } else {
            compose?.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            nextCategoryButton.alpha = 1.0f
            nextCategoryButton.isEnabled = true
        }
    }

    /**
     * The lists sit inside the NestedScrollView, so their own nested scrolling is turned off and
     * the outer scroller handles scrolling.
     */
    fun setupListViews() {
        chatRecyclerView.isNestedScrollingEnabled = false
        lyfLinkRecyclerView.isNestedScrollingEnabled = false
        supportRecyclerView.isNestedScrollingEnabled = false

    }

    /**
     * Records the tab, then recomputes both overlays and shows only that tab's content and marker.
     * Any tab value other than 1 to 3 still updates the overlays but changes no content.
     */
    fun setCurrentTab(tab : Int) {
        viewingTab = tab

        userManager!!.user.let {
            if (it.chatEnabledFlag == null || it.chatEnabledFlag != 0 || viewingTab != 1) {
                activateChatOverlay.visibility = View.GONE
            } else {
                activateChatOverlay.visibility = View.VISIBLE
            }
        }
        userManager!!.user.let {
            if (it.lyfLinkEnabledFlag == null || it.lyfLinkEnabledFlag != 0 || viewingTab != 2 || lyfLinkThreads.size != 0) {
                lyfLinkOverlay.visibility = View.GONE
            } else {
                lyfLinkOverlay.visibility = View.VISIBLE
            }
        }

        when (tab) {

            1 -> {
                tab1Content.visibility = View.VISIBLE
                tab2Content.visibility = View.GONE
                tab3Content.visibility = View.GONE
                // The first-visit lander appears on tab 1 only when nothing has loaded. getThreads
                // hides it again once threads arrive.
                if (allThreads.size == 0) {
                    firstLander.visibility = View.VISIBLE
                }
                newLyfLinkContainer.visibility = View.GONE
                newLyfSupportContainer.visibility = View.GONE
                tab1Marker.visibility = View.VISIBLE
                tab2Marker.visibility = View.GONE
                tab3Marker.visibility = View.GONE
            }
            2 -> {
                tab1Content.visibility = View.GONE
                tab2Content.visibility = View.VISIBLE
                tab3Content.visibility = View.GONE
                firstLander.visibility = View.GONE
                newLyfSupportContainer.visibility = View.GONE
                // This mirrors the tab 2 branch of getThreads. With no links and the feature
                // enabled, opening the tab starts category setup.
                if (lyfLinkThreads.size != 0) {
                    newLyfLinkContainer.visibility = View.VISIBLE
                    lyfLinkPostActivate.visibility = View.VISIBLE
                    setupNewLink.visibility = View.GONE

                } else {
                    newLyfLinkContainer.visibility = View.GONE
                    lyfLinkPostActivate.visibility = View.GONE

                    userManager!!.user.let {
                        if (it.lyfLinkEnabledFlag != null && it.lyfLinkEnabledFlag == 1) {
                            createNewLyfLink()
                        }
                    }
                }

                // Replaces the container's click handler each time tab 2 is chosen. 60*60*24*1000
                // is 86,400,000 ms, which still fits in an Int. When the toast condition fails,
                // the tap does nothing here.
                newLyfLinkContainer.setOnClickListener {
                    // The newest Lyf Link stays active for one day after creation
                    if (lyfLinkThreads.size > 0 && lyfLinkThreads[0].createdDate + (60*60*24*1000) > Date().time) {
                        userManager!!.user.let {
                            if (it.lyfLinkEnabledFlag != null && it.lyfLinkEnabledFlag == 1) {
                                Toast.makeText(this, "You must wait until your current Lyf Link expires!", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }

                tab1Marker.visibility = View.GONE
                tab2Marker.visibility = View.VISIBLE
                tab3Marker.visibility = View.GONE
            }
            3 -> {
                tab1Content.visibility = View.GONE
                tab2Content.visibility = View.GONE
                tab3Content.visibility = View.VISIBLE

                // Called before the other views are changed, and only after viewingTab is 3,
                // because its checks require tab 3.
                evaluateLyfSupport()

                firstLander.visibility = View.GONE
                newLyfLinkContainer.visibility = View.GONE
                tab1Marker.visibility = View.GONE
                tab2Marker.visibility = View.GONE
                tab3Marker.visibility = View.VISIBLE

            }
        }
    }

    /**
     * Decides which Lyf Support view shows. When lyfSupportEnabledFlag is exactly 0 on tab 3, only
     * the activation overlay shows. Otherwise existing threads hide both empty states, and with no
     * threads the user's creditCount chooses between the empty state and the first-launch view.
     */
    fun evaluateLyfSupport() {
        userManager!!.user.let {
            if (it.lyfSupportEnabledFlag == null || it.lyfSupportEnabledFlag != 0 || viewingTab != 3) {
                lyfSupportOverlay.visibility = View.GONE
                // With threads present, the new-session button shows only if sessionCount is null
                // or nonzero and the first thread has expired_flag 1. For example, sessionCount 0
                // hides it regardless of expiry.
                if (lyfSupportThreads.size > 0) {
                    emptyStateLyfSupport.visibility = View.GONE
                    supportFirstLaunch.visibility = View.GONE
                    userManager!!.user.let {
                        if (it.sessionCount == null || it.sessionCount != 0) {
                            if(lyfSupportThreads[0].expired_flag != null && lyfSupportThreads[0].expired_flag == 1) {
                                newLyfSupportContainer.visibility = View.VISIBLE
                            } else {
                                newLyfSupportContainer.visibility = View.GONE
                            }
                        } else {
                            newLyfSupportContainer.visibility = View.GONE
                        }
                    }
                } else {
                    // With no threads, for example a creditCount of 2 shows the empty state with
                    // the new-session button, while 0 shows the first-launch view instead.
                    if (userManager!!.user.creditCount > 0) {
                        emptyStateLyfSupport.visibility = View.VISIBLE
                        supportFirstLaunch.visibility = View.GONE
                        newLyfSupportContainer.visibility = View.VISIBLE
                    } else {
                        emptyStateLyfSupport.visibility = View.GONE
                        supportFirstLaunch.visibility = View.VISIBLE
                        newLyfSupportContainer.visibility = View.GONE
                    }
                }
            } else {
                // The overlay covers the tab, so every other support view is hidden.
                lyfSupportOverlay.visibility = View.VISIBLE
                emptyStateLyfSupport.visibility = View.GONE
                supportFirstLaunch.visibility = View.GONE
                newLyfSupportContainer.visibility = View.GONE
            }
        }
    }
    /**
     * The exit transition is overridden only when the screen was not opened from the menu.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!fromMenu) {
            overridePendingTransition(R.anim.do_nothing, R.anim.center_to_right)
        }
    }

    /**
     * Opens the first support thread as a Serializable extra. Callers must make sure
     * lyfSupportThreads is non-empty.
     */
    fun showLyfSupportThread() {
        var intent = Intent(this, LyfSupportDetailActivity::class.java)
        intent.putExtra("THREAD_KEY", lyfSupportThreads[0])
        startActivity(intent)
    }
    /**
     * Fills the header from the cached user's sessionCount and shows or hides the buy button.
     * bindViews calls it only after both views are bound.
     */
    private fun updateCreditBalance() {
        if (creditBalance != null) {
            userManager!!.user.let {
                // A sessionCount of 0 or more is shown as a number; any negative count shows the
                // unlimited text.
                if (it.sessionCount >= 0) {
                    creditBalance.text =
                        String.format("Sessions Available: %s", userManager!!.user.sessionCount)
                } else {
                    creditBalance.text = "Unlimited Lyf Support Sessions Available"
                }
            }
        }
        userManager!!.user.let {
            // Only a sessionCount of exactly -1 hides the buy button. For example, 0 or 5 keep it
            // visible.
            if (it.sessionCount == null || it.sessionCount != -1) {
                buyCredits.visibility = View.VISIBLE
            } else {
                buyCredits?.let {
                    it.visibility = View.GONE
                }
            }
        }
    }
    /**
     * Looks up every view and attaches its handlers. The order matters: setLoader needs
     * progressBar and nextCategoryButton, and updateCreditBalance needs buyCredits and
     * creditBalance, so each is bound before the call that uses it.
     */
    fun bindViews() {
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
            if (!fromMenu) {
                overridePendingTransition(R.anim.do_nothing, R.anim.center_to_right)
            }
        }
        buyCredits = findViewById(R.id.buy_credits)
        buyCredits.setOnClickListener {
            AudioManager.getInstance(this).playSound(R.raw.ui_beginsession_buy)
            // A user with no purchases gets the full purchase dialog; anyone else gets the
            // shorthand one.
            if (userManager!!.user.purchases.size == 0) {
                showNewPurchaseDialog()
            } else {
                showNewPurchaseDialogShorthand()
            }

        }

        emptyStateLyfSupport = findViewById(R.id.empty_state_support)
        supportFirstLaunch = findViewById(R.id.support_first_launch)

        terms = findViewById(R.id.terms)
        // Opens the support terms page in whatever app handles ACTION_VIEW.
        terms.setOnClickListener {
            val webIntent = Intent("android.intent.action.VIEW", Uri.parse("https://support.example/support-terms/"))
            startActivity(webIntent)
        }
        val purchaseCoins = findViewById<Button>(R.id.purchase_coins)


        val bundle_1 = findViewById<CardView>(R.id.bundle1)
        val bundle_2 = findViewById<CardView>(R.id.bundle2)
        val bundle_3 = findViewById<CardView>(R.id.bundle3)

        val t1 = findViewById<TextView>(R.id.title1)
        val sub1_1 = findViewById<TextView>(R.id.sub1_1)
        val sub1_2 = findViewById<TextView>(R.id.sub1_2)


        val t2 = findViewById<TextView>(R.id.title2)
        val sub2_1 = findViewById<TextView>(R.id.sub2_1)
        val sub2_2 = findViewById<TextView>(R.id.sub2_2)
        val t3 = findViewById<TextView>(R.id.title3)
        val sub3_2 = findViewById<TextView>(R.id.sub3_2)
        val white = ContextCompat.getColor(this, R.color.white)
        val teal = ContextCompat.getColor(this, R.color.deep_teal)
        val bodygrey = ContextCompat.getColor(this, R.color.body_text_grey)

        // The three bundle cards act as a single choice. Tapping one gives it the deep_teal
        // background and white text and recolours the other two, then stores its value in
        // subPurchasePref and enables the purchase button.
        bundle_1.setOnClickListener {
            AudioManager.getInstance(this).playSound(R.raw.ui_popup_v2)
            bundle_1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.deep_teal))
            bundle_2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bright_teal))
            bundle_3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.you_bg_color))

            t1.setTextColor(white)
            sub1_1.setTextColor(white)
            sub1_2.setTextColor(white)

            t2.setTextColor(teal)
            sub2_1.setTextColor(bodygrey)
            sub2_2.setTextColor(bodygrey)

            t3.setTextColor(teal)
            sub3_2.setTextColor(bodygrey)

            subPurchasePref = 1
            purchaseCoins.setEnabled(true)
            purchaseCoins.setTextColor(white)

        }

        bundle_2.setOnClickListener {
            AudioManager.getInstance(this).playSound(R.raw.ui_popup_v2)
            bundle_1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.you_bg_color))
            bundle_2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.deep_teal))
            bundle_3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.you_bg_color))

            t1.setTextColor(teal)
            sub1_1.setTextColor(bodygrey)
            sub1_2.setTextColor(bodygrey)

            t2.setTextColor(white)
            sub2_1.setTextColor(white)
            sub2_2.setTextColor(white)

            t3.setTextColor(teal)
            sub3_2.setTextColor(bodygrey)

            subPurchasePref = 8
            purchaseCoins.setEnabled(true)
            purchaseCoins.setTextColor(white)

        }
        bundle_3.setOnClickListener {
            AudioManager.getInstance(this).playSound(R.raw.ui_popup_v2)
            bundle_1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.you_bg_color))
            bundle_2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.bright_teal))
            bundle_3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.deep_teal))

            t1.setTextColor(teal)
            sub1_1.setTextColor(bodygrey)
            sub1_2.setTextColor(bodygrey)

            t2.setTextColor(teal)
            sub2_1.setTextColor(bodygrey)
            sub2_2.setTextColor(bodygrey)

            t3.setTextColor(white)
            sub3_2.setTextColor(white)

            subPurchasePref = -1
            purchaseCoins.setEnabled(true)
            purchaseCoins.setTextColor(white)

        }

        // Passes the current subPurchasePref, which is still 0 if no card has been tapped.
        purchaseCoins.setOnClickListener { v: View? ->
            promptNewCoinBilling(
                subPurchasePref
            )
        }


        creditBalance = findViewById(R.id.header_credit_balance)
        // Fills the credit header right away from the cached user. Tab 3 refreshes it later
        // through refreshData.
        updateCreditBalance()
        val openCoinShop = findViewById<ConstraintLayout>(R.id.lyf_support_credits)
        openCoinShop.setOnClickListener { v ->
            showNewPurchaseDialog()
        }
        newLyfLink = findViewById(R.id.new_lyf_link)
        newLyfLinkContainer = findViewById(R.id.new_lyf_link_holder)
        newLyfLinkContainer.visibility = View.GONE
        newLyfSupport = findViewById(R.id.new_lyf_support)
        newLyfSupportContainer = findViewById(R.id.new_lyf_support_holder)
        newLyfSupportContainer.visibility = View.GONE
        newLyfSupport.setOnClickListener {
            userManager!!.user.let {
                // A sessionCount of 0 sends the user to the purchase dialog instead of starting a
                // session. A null or nonzero count starts one.
                if (it.sessionCount == null || it.sessionCount != 0) {
                    AudioManager.getInstance(this).playSound(R.raw.ui_plus)
                    createNewLyfSupport()
                } else {
                    showNewPurchaseDialog()
                }
            }

        }
        newLyfLink.setOnClickListener{
            // A new link is refused while the first link is less than 86,400,000 ms old. The toast
            // only shows when lyfLinkEnabledFlag is 1; otherwise the tap does nothing.
            if(lyfLinkThreads.size > 0 && lyfLinkThreads[0].createdDate + (60*60*24*1000) > Date().time) {
                userManager!!.user.let {
                    if (it.lyfLinkEnabledFlag != null && it.lyfLinkEnabledFlag == 1) {
                        Toast.makeText(this, "You must wait until your current Lyf Link expires!", Toast.LENGTH_LONG).show()
                    }
                }
            } else {
                AudioManager.getInstance(this)?.playSound(R.raw.ui_plus)
                createNewLyfLink()
            }
        }
        activationSwitch = findViewById(R.id.activation_switch)
        // The switch is set from the cached flag before its listener is attached, so this initial
        // state does not trigger a server call.
        userManager!!.user.let {
            activationSwitch.setChecked(it.lyfLinkEnabledFlag != null && it.lyfLinkEnabledFlag == 1)
        }

        activationSwitch.setOnCheckedChangeListener { view, isChecked ->
            var lync = LyfLinkEnabledChange()
            lync.lyf_link_enabled = isChecked

            // Sends property 2 with 1 or 0 from the new switch state. On success it reads the
            // user's flag: 1 starts link setup, and anything else reloads page 1. A failed call
            // leaves the switch as toggled, with no message.
            compositeDisposable?.add(userManager!!.setUserProperty(2, if (lync.lyf_link_enabled == true) 1 else 0)
                .subscribe(Consumer {
                    userManager!!.user.let {
                        if(it.lyfLinkEnabledFlag == 1) {
                            createNewLyfLink()
                        } else {
                            getThreads(1)
                        }
                    }
                }, Consumer {

                }))

        }

        lyfLinkPostActivate = findViewById(R.id.lyf_link_options)

        searchBox = findViewById(R.id.search_box)
        // Enter on key-down only hides the keyboard and consumes the event, so it never adds a new
        // line to the search box.
        searchBox.setOnKeyListener(View.OnKeyListener { v: View?, keyCode: Int, event: KeyEvent ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideSoftInput()
                return@OnKeyListener true
            }
            false
        })
        // Filters the chat list on every text change. searchFor remembers the last query so
        // repeated callbacks with the same text do no work.
        searchBox.addTextChangedListener(object : TextWatcher {
            private var searchFor = ""
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The query is normalised before matching. For example, "  Ann " becomes "ann",
                // which matches a creator named "ANNA".
                val searchText = s.toString().trim { it <= ' ' }.toLowerCase()
                if (searchText == searchFor) return
                searchFor = searchText
                searchRegularThreads = ArrayList()
                if (searchText == "") {
                    searchRegularThreads.addAll(allThreads)
                } else {
                    for (chatThread in allThreads) {
                        // A thread matches on its creator's name or its text. Otherwise, when
                        // reply_to is set, a match on the replied-to text or its creator's name
                        // counts too.
                        if (chatThread.creator.full_name.toLowerCase().contains(searchText) || chatThread.text.toLowerCase().contains(searchText)) {
                            searchRegularThreads.add(chatThread)
                        } else if (chatThread.reply_to == null) {
                        } else if (chatThread.reply_to.text.toLowerCase().contains(searchText)
                            || chatThread.reply_to.creator.full_name.toLowerCase().contains(searchText)) {
                            searchRegularThreads.add(chatThread)
                        }
                    }
                }
                // The adapter swap is posted to the main looper, so it runs after the text
                // callback returns.
                val handler = Handler(Looper.getMainLooper())
                handler.post {
                    chatRecyclerView.adapter = Adapters.ChatThreadAdapter(searchRegularThreads, this@ChatThreadActivity)
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        categoryGridLayout = findViewById(R.id.topic_grid);
        setupNewLink = findViewById(R.id.setup_new_link)
        setupNewLink.visibility = View.GONE
        nextCategoryButton = findViewById(R.id.next)
        nextCategoryButton.setOnClickListener(CreateLyfLinkNextClick(this))
        progressBar = findViewById(R.id.progress_bar)
        // The loader is on from binding until the first getThreads response turns it off.
        setLoader(true)
        firstLander = findViewById(R.id.first_visit_lander)
        firstLander.visibility = View.GONE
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
        activateLyfSupport = findViewById(R.id.lyf_support_activate)
        // Both activation buttons run the same creation paths as the in-tab new buttons, without
        // the checks those buttons make first.
        activateLyfSupport.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_plus)
            createNewLyfSupport()
        }
        activateLyfLinkButton = findViewById(R.id.lyf_link_activate)
        activateLyfLinkButton.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_plus)
            createNewLyfLink()
        }
        composePrompt = findViewById(R.id.compose_prompt)
        tab2Prompt = findViewById(R.id.tab_2_prompt)
        tab3Prompt = findViewById(R.id.tab_3_prompt)
        compose = findViewById(R.id.compose)
        compose?.setOnClickListener {
            val intent = Intent(this, ComposeChatActivity::class.java)
            startActivity(intent)
        }

        activateButton = findViewById(R.id.activate_button)
        activateChatOverlay = findViewById(R.id.activation)
        lyfLinkOverlay = findViewById(R.id.lyf_link_activation)
        lyfSupportOverlay = findViewById(R.id.lyf_support_activation)
        // Sets property 1 to 1 and reloads page 1 on success, which reruns the overlay checks. A
        // failure is ignored.
        activateButton.setOnClickListener(View.OnClickListener{
            AudioManager.getInstance(this)?.playSound(R.raw.ui_plus)
            var call = ChatStatusChange()
            call.message_chat_enabled_flag = 1
            compositeDisposable?.add(userManager!!.setUserProperty(1, call.message_chat_enabled_flag)
                .subscribe(Consumer {
                    getThreads(1)

                }, Consumer{ })
            )
        })
        chatRecyclerView = findViewById(R.id.chat_feed)
        lyfLinkRecyclerView = findViewById(R.id.lyf_link_feed)
        nestedScrollView = findViewById(R.id.scroller)
        supportRecyclerView = findViewById(R.id.support_feed)
        // Each tab button plays the tab sound before switching. The prompts below switch tabs
        // without a sound.
        tab1.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_myprofiletabs)
            setCurrentTab(1)
        }
        tab2.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_myprofiletabs)
            setCurrentTab(2)
        }
        tab3.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_myprofiletabs)
            setCurrentTab(3)
        }

        tab2Prompt.setOnClickListener { setCurrentTab(2) }

        tab3Prompt.setOnClickListener { setCurrentTab(3) }

        composePrompt.setOnClickListener {
            val intent = Intent(this, ComposeChatActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {}
}
