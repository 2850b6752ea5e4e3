/*
 * Shows one beat and pages through its posts, driven by a small set of shared fields. onCreate
 * reads the beat or its id, binds every view, and turns the loader on. loadData fetches the beat,
 * and setupListViews then restarts paging at page 1. After that, the scroll listener asks
 * loadPosts for each further page. currentPage, loadedAllPosts, currentlyLoading and posts are the
 * state that loadPosts, the scroll listener and the posts consumer share. Every lateinit view is
 * assigned only in bindViews, so beatDataUpdated and setLoader must not run before it.
 */
package com.velredex.android.Activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.DraftObjFromEntity
import com.velredex.android.DataModels.Post
import com.velredex.android.Fragments.BottomSheet.BeatOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerBeatOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Room.DraftEntity
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.LyfAvatar
import com.velredex.android.di.UserComponent

import io.reactivex.functions.Consumer

import java.io.Serializable

/**
 * An experience's page: its header, the follow box or the owner's edit button, and its posts in
 * pages of 21. Opened with BEAT (a Beat) or BEAT_ID_KEY (its id, from a deep link). The loaded
 * beat is applied by BeatLoadConsumer and each page of posts by BeatPostsConsumer.
 */
class BeatDetailActivity : BaseActivity() {

    /**
     * Null when the screen was opened by id only. While it is null, loadData takes the id branch,
     * and showOptions, toggleFollow, createPostIntentMaker, launchEditProfile, the follower tap
     * and the scroll listener all do nothing.
     */
    var beat: Beat? = null
    /**
     * Read only by loadData, and only while beat is null.
     */
    var beatId: String? = null
    /**
     * Its size sets the scroll threshold; with 21 posts, the next page is requested once row 20 is
     * the last visible row.
     */
    var posts: MutableList<Post> = mutableListOf()
    /**
     * Decides in toggleFollow whether a tap opens the unfollow confirmation or follows straight
     * away.
     */
    var userFollowsBeat = false

    /**
     * Pages are numbered from 1; page 1 replaces the list.
     */
    var currentPage = 1
    /**
     * Stops the scroll listener from asking for more pages; setupListViews sets it back to false
     * on every reload.
     */
    var loadedAllPosts = false
    /**
     * True while a page of posts is requested; BeatPostsConsumer clears it.
     */
    var currentlyLoading = false
    /**
     * True while the beat itself loads (the loader is shown), see setLoader.
     */
    var isLoading = false

    /**
     * Every view below is assigned in bindViews; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mAppBar: AppBarLayout
    lateinit var headerBackground: View
    lateinit var postHeaderTitleContainer: LinearLayout
    lateinit var postHeaderTitle: TextView
    lateinit var back: ImageView
    lateinit var moreOptions: ImageView
    lateinit var conversationOptions2: ImageView
    lateinit var banner: ImageView
    lateinit var beatTitle: TextView
    lateinit var beatDescription: TextView
    lateinit var creatorAvatar: LyfAvatar
    lateinit var creatorName: TextView
    lateinit var editBeat: TextView
    lateinit var followBox: LinearLayout
    lateinit var followIcon: ImageView
    lateinit var followPrompt: TextView
    lateinit var followerContainer: LinearLayout
    lateinit var followerCount: TextView
    lateinit var conversationBar: ConstraintLayout
    lateinit var createPostButton: TextView
    lateinit var beatCompleteButton: TextView
    lateinit var beatPosts: RecyclerView
    lateinit var emptyState: LinearLayout
    lateinit var emptyStateTitle: TextView
    lateinit var emptyStateDesc: TextView
    lateinit var emptyStateButtonPrompt: TextView
    lateinit var loader: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the intent has no extras, the safe call gives null instead of throwing; a BEAT value
        // that is not a Beat would fail the cast.
        beat = intent.extras?.get("BEAT") as Beat?
        beatId = intent.extras?.getString("BEAT_ID_KEY")
        // With neither extra there is nothing to load, so the screen closes before setContentView
        // and no view is bound.
        if (beat == null && beatId == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_beat_detail)
        bindViews()
        // A passed beat is shown at once; the first refreshData (from onResume) loads it again.
        if (beat != null) {
            beatDataUpdated()
        }
        // The loader shows from the start, even when a passed beat is already drawn by
        // beatDataUpdated.
        setLoader(true)
    }

    override fun onRestart() {
        super.onRestart()
        // Back from creating a post or editing the beat: reload what changed.
        loadData()
    }

    override fun refreshData() {
        super.refreshData()
        loadData()
    }

    /**
     * Loads the beat (by object, or by id for a deep link); BeatLoadConsumer applies it and calls
     * setupListViews, which loads the first page of posts.
     */
    fun loadData() {
        // Once beat is set, this object branch is used even if the screen was opened by id. The
        // two branches report failures through different error consumers.
        if (beat != null) {
            compositeDisposable?.add(userManager!!.getBeat(beat)
                .subscribe(BeatLoadConsumer(this), RefreshBeatErrorConsumer))
        } else if (beatId != null) {
            compositeDisposable?.add(userManager!!.getBeat(beatId)
                .subscribe(BeatLoadConsumer(this), RefreshBeatAndSetupErrorConsumer))
        }
    }

    /**
     * Resets paging so the reload starts again from page 1 instead of appending to pages from
     * before.
     */
    fun setupListViews() {
        currentPage = 1
        loadedAllPosts = false
        loadPosts(1)
    }

    fun loadPosts(page: Int) {
        // Set before the request so that further onScrolled calls cannot request the same page
        // twice.
        currentlyLoading = true
        // currentPage records the page being requested, not the last one received, and the scroll
        // listener adds 1 to it.
        currentPage = page
        compositeDisposable?.add(userManager!!.getPostsForBeat(beat, page, 1)
            .subscribe(BeatPostsConsumer(this, page), Consumer<Throwable> {
                // Clearing the flag on failure lets a later scroll request a page again.
                currentlyLoading = false
                it.printStackTrace()
            }))
    }

    fun setLoader(loading: Boolean) {
        isLoading = loading
        loader.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * Shows the beat's own fields in the header.
     */
    fun beatDataUpdated() {
        beatTitle.text = beat?.name
        postHeaderTitle.text = beat?.name
        // A null beat or description makes isNullOrEmpty true; the fallback then shows
        // description, which is also null when beat is.
        if (beat?.display_description.isNullOrEmpty()) {
            beatDescription.text = beat?.description
        } else {
            beatDescription.text = beat?.display_description
        }
        creatorName.text = beat?.creator?.displayName
        creatorAvatar.loadImage(beat?.creator?.avatarUrl)
        // A null beat or a null count is shown as 0 in the formatted string.
        followerCount.text = getString(R.string.beat_follower_count, beat?.followerCount ?: 0)
        Glide.with(this).load(beat?.bannerUrl).into(banner)
    }

    fun bindViews() {
        mAppBar = findViewById(R.id.app_bar)
        headerBackground = findViewById(R.id.header_bg)
        postHeaderTitleContainer = findViewById(R.id.post_header_title_container)
        postHeaderTitle = findViewById(R.id.post_header_title)
        back = findViewById(R.id.back)
        moreOptions = findViewById(R.id.more_options)
        conversationOptions2 = findViewById(R.id.conversation_options_2)
        banner = findViewById(R.id.banner)
        beatTitle = findViewById(R.id.beat_title)
        beatDescription = findViewById(R.id.beat_description)
        creatorAvatar = findViewById(R.id.avatar)
        creatorName = findViewById(R.id.display_name)
        editBeat = findViewById(R.id.edit_beat)
        followBox = findViewById(R.id.follow_box)
        followIcon = findViewById(R.id.follow_icon)
        followPrompt = findViewById(R.id.follow_prompt)
        followerContainer = findViewById(R.id.follower_container)
        followerCount = findViewById(R.id.follower_count)
        conversationBar = findViewById(R.id.conversation_bar)
        createPostButton = findViewById(R.id.create_post)
        beatCompleteButton = findViewById(R.id.beat_complete)
        beatPosts = findViewById(R.id.beat_posts)
        emptyState = findViewById(R.id.empty_state)
        emptyStateTitle = findViewById(R.id.empty_state_title)
        emptyStateDesc = findViewById(R.id.empty_state_desc)
        emptyStateButtonPrompt = findViewById(R.id.empty_state_button_prompt)
        loader = findViewById(R.id.loader)

        // Transparent until the app bar collapses (AppBarOffsetListener).
        headerBackground.alpha = 0f
        postHeaderTitleContainer.alpha = 0f
        conversationOptions2.alpha = 0f

        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }
        // Both buttons open the same sheet. conversationOptions2 starts transparent, so the
        // buttons differ only in where they sit.
        moreOptions.setOnClickListener { showOptions() }
        conversationOptions2.setOnClickListener { showOptions() }

        createPostButton.setOnClickListener { createPostIntentMaker() }

        followerContainer.setOnClickListener {
            // Before the beat has loaded, the tap is ignored.
            if (beat != null) {
                val intent = Intent(this, FollowerListActivity::class.java)
                intent.putExtra("BEAT", beat as Serializable)
                startActivity(intent)
            }
        }

        // The next page is requested once the last post is in view.
        beatPosts.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Returns early when no layout manager is set.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager? ?: return
                // Example: on page 1 with 21 posts, scrolling until row 20 is visible calls
                // loadPosts(2). That sets currentlyLoading, which blocks more requests until the
                // page arrives.
                if (!currentlyLoading && !loadedAllPosts && beat != null
                    && layoutManager.findLastVisibleItemPosition() >= posts.size - 1) {
                    loadPosts(currentPage + 1)
                }
            }
        })
    }

    /**
     * The owner gets the editing sheet, everyone else the viewer sheet.
     */
    fun showOptions() {
        if (beat == null) {
            return
        }
        AudioManager.getInstance(this)?.playSound(R.raw.ui_options)
        // If the beat has no creator, the left side is null and the viewer sheet opens.
        if (beat?.creator?.userId == userManager!!.user.userId) {
            val bottomSheetFragment = BeatOptionsBottomSheet.newInstance(beat!!, this)
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        } else {
            val bottomSheetFragment = ViewerBeatOptionsBottomSheet.newInstance(beat!!, this)
            bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.tag)
        }
        forcePendingTx()
    }

    /**
     * Following asks nothing; unfollowing is confirmed first (UnfollowDialogListener).
     */
    fun toggleFollow() {
        if (beat == null) {
            return
        }
        if (userFollowsBeat) {
            // Only the positive button, through UnfollowDialogListener, unfollows; Cancel just
            // closes the dialog.
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.unfollow_beat_title))
                .setMessage(getString(R.string.unfollow_beat_message))
                .setPositiveButton(getString(R.string.unfollow_beat), UnfollowDialogListener(this))
                .setNegativeButton("Cancel") { di: DialogInterface, _ ->
                    AudioManager.getInstance(this)?.playSound(R.raw.ui_xbutton)
                    di.dismiss()
                }
                .create()
                .show()
            AudioManager.getInstance(this)?.playSound(R.raw.ui_popup)
        } else {
            // A successful follow reloads the beat through loadData, which also restarts the post
            // list at page 1.
            compositeDisposable?.add(userManager!!.followBeat(beat)
                .subscribe(Consumer {
                    AudioManager.getInstance(this)?.playSound(R.raw.action_positive)
                    loadData()
                }, ToggleFollowErrorConsumer))
        }
    }

    fun createPostIntentMaker() {
        if (beat == null) {
            return
        }
        AudioManager.getInstance(this)?.playSound(R.raw.ui_makeapost)
        val intent = Intent(this, CreatePostActivity::class.java)
        // Returning from the post editor runs onRestart, which reloads the beat and its posts.
        intent.putExtra("BEAT", beat as Serializable)
        startActivity(intent)
    }

    /**
     * A draft of this beat, tapped in a drafts list, is resumed in the post editor.
     */
    fun draftClicked(text: String, beat: Beat, draft: DraftEntity) {
        // Takes the beat from its parameter, not from the field, so it needs no null check.
        val draftObjFromEntity = DraftObjFromEntity()
        draftObjFromEntity.beat_id = draft.beatId
        draftObjFromEntity.draft_id = draft.uid
        draftObjFromEntity.text = text
        val intent = Intent(this, CreatePostActivity::class.java)
        intent.putExtra("BEAT", beat as Serializable)
        intent.putExtra("DRAFT_KEY", draftObjFromEntity)
        startActivity(intent)
    }

    fun launchEditProfile() {
        if (beat == null) {
            return
        }
        // Edits made in EditBeatActivity appear after returning, through onRestart.
        val intent = Intent(this, EditBeatActivity::class.java)
        intent.putExtra("BEAT", beat as Serializable)
        startActivity(intent)
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }
}
