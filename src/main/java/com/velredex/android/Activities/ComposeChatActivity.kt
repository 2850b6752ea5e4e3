/*
 * Lets the user pick friends and start a new chat thread with them. Friends load once from
 * userManager into two lists: the full list, and a filtered copy that the 3-column recipient grid
 * shows. The same selectedUserList instance backs the horizontal chip strip and the grid, and the
 * selection callbacks update it and refresh both adapters. A search box, after a 500 ms delay,
 * rebuilds the filtered list from the full list. The compose button creates a thread from the
 * selection and hands it to ChatDetailActivity.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.DataModels.Creator
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent
import java.io.Serializable
import java.util.Locale

class ComposeChatActivity : BaseActivity(), Interfaces.UserSelectionInterface {

    lateinit var back: ImageView
    lateinit var searchBar: EditText
    var currentPage: Int = 0

    lateinit var chatRecipientsRecyclerView: RecyclerView
    lateinit var chatChipsRecyclerView: RecyclerView
    /**
     * Shared by reference with both adapters and changed only in place, so replacing this field
     * would leave the adapters on the old list.
     */
    var selectedUserList: MutableList<Creator> = mutableListOf()

    lateinit var compose: Button
    lateinit var emptyState: LinearLayout
    lateinit var nestedScrollView: NestedScrollView
    lateinit var activateChatOverlay: ConstraintLayout
    lateinit var activateButton: Button

    lateinit var exploreExperiences: Button
    lateinit var experiencesIFollow: Button

    /**
     * userFriendsList keeps every loaded friend, while userSearchFriendsList is what the grid
     * displays; each search clears the second and refills it from the first.
     */
    var userFriendsList : MutableList<Creator> = mutableListOf()
    var userSearchFriendsList : MutableList<Creator> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compose_chat)
        // bindViews must run first, because setupListViews reads the lateinit recycler views that
        // bindViews assigns; the reverse order throws UninitializedPropertyAccessException.
        bindViews()
        setupListViews()
        getThreads(1)
    }

    override fun onResume() {
        super.onResume()
        refreshData()
    }

    override fun refreshData(){
        super.refreshData()
    }

    /**
     * A non-empty result is appended to both lists, not swapped in, and only then is the grid
     * adapter installed; an empty result shows the empty state instead, and errors are only
     * printed.
     */
    fun getThreads(pg: Int) {

        this.compositeDisposable?.add(
            userManager!!.getFriendsForUser(1,true)
                .subscribe({
                    if (it.size != 0){
                        userFriendsList.addAll(it)
                        userSearchFriendsList.addAll(it)
                        this.chatRecipientsRecyclerView.layoutManager =
                            GridLayoutManager(this, 3)
                        this.chatRecipientsRecyclerView.adapter =
                            Adapters.ChatFriendAdapter(userSearchFriendsList, selectedUserList, this,this)

                    }
                    else{
                        emptyState.visibility = View.VISIBLE
                    }

                }, {
                    it.printStackTrace()
                })
        )
    }

    /**
     * No duplicate check is made here; each selection enables the compose button and restores it
     * to full opacity.
     */
    override fun userSelected(user: Creator) {
        selectedUserList.add(user)
        this.chatChipsRecyclerView.adapter?.notifyDataSetChanged()
        this.chatRecipientsRecyclerView.adapter?.notifyDataSetChanged()
        compose.isEnabled = true
        compose.alpha = 1.0f
    }

    /**
     * remove drops the first equal entry; the button is disabled and dimmed to 0.5 only when the
     * last selected user is removed.
     */
    override fun userDeselected(user: Creator) {
        selectedUserList.remove(user)
        this.chatChipsRecyclerView.adapter?.notifyDataSetChanged()
        this.chatRecipientsRecyclerView.adapter?.notifyDataSetChanged()
        if (selectedUserList.size == 0){
            compose.isEnabled = false
            compose.alpha = 0.5f
        }
    }

    fun setupListViews(){
        this.chatRecipientsRecyclerView.isNestedScrollingEnabled = false
        this.chatChipsRecyclerView.isNestedScrollingEnabled = false

        // The chips adapter holds selectedUserList, so the strip reflects the selection after each
        // notifyDataSetChanged.
        this.chatChipsRecyclerView.layoutManager =
            LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        this.chatChipsRecyclerView.adapter =
            Adapters.ChatChipAdapter(selectedUserList,this,this)
    }

    fun bindViews() {
        this.back = findViewById(R.id.back)
        this.back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

        this.searchBar = findViewById(R.id.search_box)
        this.searchBar.afterTextChanged {

            // Filter the friends list once typing has paused for 500 ms
            clearRunner()
            runner = Runnable {

                // The runner fires 500 ms later, so it skips all view work if the activity was
                // destroyed in the meantime.
                if (!isDestroyed){
                    userSearchFriendsList.clear()
                    this.chatRecipientsRecyclerView.adapter?.notifyDataSetChanged()
                    val searchText = searchBar.text.toString().lowercase(Locale.getDefault())
                    // An empty query restores the full friends list.
                    if (searchText == ""){
                        userSearchFriendsList.clear()
                        userSearchFriendsList.addAll(userFriendsList)
                        this.chatRecipientsRecyclerView.adapter?.notifyDataSetChanged()
                    }
                    else{
                        for (user in userFriendsList){
                            val searchWords = searchText.split("\\s+")
                            val nameWords = user.name?.lowercase(Locale.getDefault())?.split("\\s+")
                            val displayNameWords = user.displayName?.lowercase(Locale.getDefault())?.split("\\s+")

                            // Matching is a case-insensitive substring test of the whole query
                            // against name or displayName; for example "ann" matches "Joanna", and
                            // a friend with both fields null or empty never matches.
                            var match = (!user.name.isNullOrEmpty() && user.name!!.lowercase(Locale.getDefault()).contains(searchText))
                            match = match || (!user.displayName.isNullOrEmpty() && user.displayName!!.lowercase(Locale.getDefault()).contains(searchText))

                            if (match){
                                // The adapter is refreshed on each match, so the grid fills as the
                                // loop runs.
                                userSearchFriendsList.add(user)
                                this.chatRecipientsRecyclerView.adapter?.notifyDataSetChanged()
                            }
                        }

                    }
                }
            }
            this.handler?.postDelayed(this.runner!!, 500)
        }

        this.emptyState = findViewById(R.id.no_friends_empty_state)
        this.exploreExperiences = findViewById(R.id.explore_experiences)
        this.experiencesIFollow = findViewById(R.id.experiences_i_follow)

        // This activity finishes after opening the view-all screen, so Back from there does not
        // return here.
        this.exploreExperiences.setOnClickListener {
            startActivity(
                createViewAllIntent(Constants.ViewAllTypes.ALL, "All Experiences")
            )
            finish()
        }


        this.experiencesIFollow.setOnClickListener {
            startActivity(
                createViewAllIntent(Constants.ViewAllTypes.MY_FOLLOWS, "Experiences I Follow")
            )
            finish()
        }

        this.compose = findViewById(R.id.compose)
        this.compose.setOnClickListener {

            // Guards against creating a thread with no recipients.
            if (selectedUserList.size > 0){
                this.compositeDisposable?.add(
                    userManager!!.createThread(selectedUserList)
                        .subscribe({
                            val intent = Intent(this, ChatDetailActivity::class.java)
                            // The created thread is passed as a Serializable extra, and NEW_THREAD
                            // is set to true. Finishing afterwards removes this picker from the
                            // back stack.
                            intent.putExtra("THREAD_KEY", it as Serializable)
                            intent.putExtra("NEW_THREAD", true)
                            startActivity(intent)
                            finish()
                        }, {
                            it.printStackTrace()
                        })
                )
            }
        }

        // These lookups come after the click listeners, but before setupListViews and getThreads
        // use the views.
        this.chatRecipientsRecyclerView = findViewById(R.id.chat_feed)
        this.chatChipsRecyclerView = findViewById(R.id.recipient_chips)

        this.nestedScrollView = findViewById(R.id.scroller)
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }
}
