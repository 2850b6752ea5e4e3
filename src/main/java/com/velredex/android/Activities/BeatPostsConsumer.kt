/*
 * Applies one page of a beat's posts to the detail screen and then sets the screen's controls.
 * Page 1 replaces the activity's shared posts list, and later pages add to it. The view state then
 * depends on whether the current user created the beat and whether its statusId is 2. Those two
 * tests show or hide the empty state, conversation bar, create-post, completed, follow and edit
 * controls, and build the list adapter once. It ends by clearing currentlyLoading.
 */
package com.velredex.android.Activities

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.velredex.android.DataModels.Post
import com.velredex.android.Utility.Adapters

import io.reactivex.functions.Consumer

internal class BeatPostsConsumer(val activity: BeatDetailActivity, private val page: Int) : Consumer<List<Post>> {
    override fun accept(data: List<Post>) {
        // Page 1 is a fresh load, so earlier posts are dropped before the new ones are added.
        if (page == 1) {
            activity.posts.clear()
        }
        activity.posts.addAll(data)

        // check if done loading
        if (data.size < 21) {
            activity.loadedAllPosts = true
        } else {
            // remove the last item
            activity.posts.removeAt(activity.posts.size - 1)
        }
        // On the first page the adapter is still null, so this does nothing. The adapter built
        // below wraps the same posts list, so later pages only need this notify.
        activity.beatPosts.adapter?.notifyDataSetChanged()
        // check beat type
        if (activity.beat?.creator?.userId == activity.userManager!!.user.userId) {
            // if user created this beat
            // unfollow button
            activity.followBox.visibility = View.GONE
            // edit beat
            activity.editBeat.visibility = View.VISIBLE
            activity.editBeat.setOnClickListener(EditBeatClickListener(this))
            // if it's marked completed
            if (activity.beat?.statusId != null && activity.beat?.statusId == 2) {
                activity.emptyState.visibility = View.GONE
                activity.conversationBar.visibility = View.VISIBLE
                // hide "Creat a Post" button
                activity.createPostButton.visibility = View.GONE
                activity.beatCompleteButton.visibility = View.VISIBLE

                // show list and adapter
                if (activity.beatPosts.adapter == null) {
                    activity.beatPosts.layoutManager = LinearLayoutManager(activity)
                    activity.beatPosts.adapter = Adapters.BeatPostAdapter(
                        activity.posts,
                        activity.beat!!,
                        activity,
                        true
                    )
                }
                activity.loader.visibility = View.GONE
            } else {
                activity.beatCompleteButton.visibility = View.GONE
                // The empty state appears only when there are no posts and nothing is loading. If
                // posts are empty while loading, this branch leaves the views as they are.
                if (activity.posts.size == 0 && !activity.isLoading) {
                    if (!activity.isLoading) {
                        activity.createPostButton.visibility = View.GONE
                        activity.emptyState.visibility = View.VISIBLE
                        activity.conversationBar.visibility = View.GONE
                        // Tapping the empty state lets the creator start a post.
                        activity.emptyState.setOnClickListener(CreatePostClickListener(this))
                        activity.loader.visibility = View.GONE
                    }
                } else {
                    // beat is not empty
                    activity.emptyState.visibility = View.GONE
                    activity.conversationBar.visibility = View.VISIBLE

                    // show add new post button
                    activity.createPostButton.visibility = View.VISIBLE
                    if (activity.beatPosts.adapter == null) {
                        activity.beatPosts.layoutManager = LinearLayoutManager(activity)
                        activity.beatPosts.adapter = Adapters.BeatPostAdapter(
                            activity.posts,
                            activity.beat!!,
                            activity,
                            true
                        )
                    }
                    activity.loader.visibility = View.GONE
                }
            }
        } else {
            // Non-creator, completed beat: the list is shown alongside the follow box and
            // completed button, and editing is hidden.
            if (activity.beat?.statusId != null && activity.beat?.statusId == 2) {
                activity.emptyState.visibility = View.GONE
                activity.conversationBar.visibility = View.VISIBLE

                activity.beatCompleteButton.visibility = View.VISIBLE
                activity.followBox.visibility = View.VISIBLE
                activity.editBeat.visibility = View.GONE
                activity.conversationBar.visibility = View.VISIBLE

                // show list and adapter
                if (activity.beatPosts.adapter == null) {
                    activity.beatPosts.layoutManager = LinearLayoutManager(activity)
                    activity.beatPosts.adapter = Adapters.BeatPostAdapter(
                        activity.posts,
                        activity.beat!!,
                        activity,
                        false
                    )
                }
                activity.loader.visibility = View.GONE
            } else {
                // For non-creators an empty beat shows a fixed message with no button. In every
                // case the follow box, conversation bar and list are still set up below.
                if (activity.posts.size == 0 && !activity.isLoading) {
                    // show empty beat state
                    activity.emptyState.visibility = View.VISIBLE
                    // Setting a handler that does nothing replaces any click handler the empty
                    // state had before.
                    activity.emptyState.setOnClickListener(NoOpClickListener)
                    activity.emptyStateButtonPrompt.visibility = View.GONE
                    // set title
                    activity.emptyStateTitle.text = "No Posts Yet"
                    activity.emptyStateDesc.text = "Check back again soon."

                } else {
                    activity.emptyState.visibility = View.GONE
                }
                // show unfollow button
                activity.followBox.visibility = View.VISIBLE
                activity.editBeat.visibility = View.GONE
                activity.conversationBar.visibility = View.VISIBLE

                // show list and adapter
                if (activity.beatPosts.adapter == null) {
                    activity.beatPosts.layoutManager = LinearLayoutManager(activity)
                    activity.beatPosts.adapter = Adapters.BeatPostAdapter(
                        activity.posts,
                        activity.beat!!,
                        activity,
                        false
                    )
                }
                activity.loader.visibility = View.GONE
            }
        }
        // This flag is cleared only after every view change above is done.
        activity.currentlyLoading = false
    }

}
