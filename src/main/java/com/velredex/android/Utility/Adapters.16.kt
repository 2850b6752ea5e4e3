package com.velredex.android.Utility

import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.Activities.ChatDetailActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.User
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.makeramen.roundedimageview.RoundedImageView
import java.io.Serializable

class Adapters {
    /**
     * A null view throws here at construction.
     */
    class NotificationViewHolder(itemView: View?) :
        RecyclerView.ViewHolder(itemView!!) {
        /**
         * Each load method plays the tap sound before starting its activity. The call is skipped
         * when getInstance returns null.
         */
        fun loadBeat(beat: Beat, context: BaseActivity) {
            AudioManager.getInstance(context)
                ?.playSound(R.raw.ui_tappingnotification)

            val intent = Intent(context, BeatDetailActivity::class.java)
            // The cast selects the Serializable overload of putExtra. It throws ClassCastException
            // if a Beat is not Serializable.
            intent.putExtra("BEAT", beat as Serializable?)
            context.startActivity(intent)
        }

        fun loadThread(thread: ChatThread, context: BaseActivity) {
            AudioManager.getInstance(context)
                ?.playSound(R.raw.ui_tappingnotification)

            val intent = Intent(context, ChatDetailActivity::class.java)
            // The key strings are plain literals, so the receiving activity has to use the same
            // ones.
            intent.putExtra(
                "THREAD_KEY",
                thread as Serializable?
            )
            context.startActivity(intent)
        }

        fun loadPost(beat: Beat, post: Post, context: BaseActivity) {
            AudioManager.getInstance(context)
                ?.playSound(R.raw.ui_tappingnotification)

            val intent = Intent(context, CommentDetailActivity::class.java)
            intent.putExtra("BEAT", beat as Serializable?)
            intent.putExtra("POST", post as Serializable?)
            context.startActivity(intent)
        }

        fun loadComment(beat: Beat, post: Post, comment: Comment, context: BaseActivity) {
            AudioManager.getInstance(context)
                ?.playSound(R.raw.ui_tappingnotification)

            val intent = Intent(context, CommentDetailActivity::class.java)
            intent.putExtra("BEAT", beat as Serializable?)
            intent.putExtra("POST", post as Serializable?)
            // Only the comment id is sent, not the Comment object.
            intent.putExtra("COMMENT_ID", comment.commentId)
            context.startActivity(intent)
        }

        fun loadProfile(user: User, userId: Int, context: BaseActivity) {
            AudioManager.getInstance(context)
                ?.playSound(R.raw.ui_tappingnotification)

            val intent = Intent(context, ProfileActivityRework::class.java)
            intent.putExtra("USER", user as Serializable?)
            // Both the User object and a separate id are sent, and the two are not checked against
            // each other.
            intent.putExtra("USER_ID", userId)
            context.startActivity(intent)
        }
    }

    /**
     * The hideAuthor choice is fixed when the holder is created, so one holder can't later switch
     * between showing and hiding the author.
     */
    class SquareBeatViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        hideAuthor: Boolean
    ) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_beat_square, parent, false)) {
        private var headline: TextView?
        private var author: TextView?
        private var image: RoundedImageView?
        private var postPrivacyView: ImageView?
        private var tint: RoundedImageView?
        private var postNotification: ImageView?

        init {
            headline = itemView.findViewById(R.id.headline)
            author = itemView.findViewById(R.id.author_name)
            image = itemView.findViewById(R.id.beat_image)
            postPrivacyView = itemView.findViewById(R.id.post_privacy)
            tint = itemView.findViewById(R.id.tint)
            postNotification = itemView.findViewById(R.id.notification_icon)

            if (hideAuthor) {
                itemView.findViewById<LinearLayout>(R.id.author_box).visibility = View.GONE
            }
        }

        fun bind(beat: Beat, context: BaseActivity) {
            // An empty-state beat gets a blank headline and a hidden author, and no banner is
            // requested.
            if (beat.emptyState) {
                headline?.text = ""
                author?.visibility = View.GONE
            } else {
                headline?.text = beat.name
                author?.text = beat.creator.publicFacingName
                // This throws if the layout has no beat_image view.
                Glide.with(image!!)
                    .load(beat.getBannerUrl())
                    .into(image!!)
            }

            // Listeners are replaced on every bind, so a reused holder acts on the beat it now
            // shows.
            itemView.setOnLongClickListener(SquareBeatLongClickListener(context, beat))
            itemView.setOnClickListener(SquareBeatClickListener(context, beat))

            // The unread flag is nullable. Only the value 1 shows the dot, and null or any other
            // value hides it.
            if (beat.has_unread_flag != null && beat.has_unread_flag == 1) {
                postNotification?.visibility = View.VISIBLE
            } else {
                postNotification?.visibility = View.GONE
            }

            author?.setOnClickListener(SquareBeatAuthorClickListener(beat, context))

            // Set privacy icon
            val permissionTypeId = beat.getPermissionTypeId()
            // Only ids 1 and 2 set an icon. A null or any other id leaves the view showing what it
            // already held.
            if (permissionTypeId != null && permissionTypeId == 1) {
                // Only an avatar id of exactly 0 gets the public icon. A null id falls through to
                // the anonymous icon.
                if (beat.getAnonymousAvatarId() != null && beat.getAnonymousAvatarId() == 0) {
                    Glide.with(context)
                        .load(R.drawable.public_post)
                        .into(postPrivacyView!!)
                } else {
                    Glide.with(context)
                        .load(R.drawable.anonymous_post)
                        .into(postPrivacyView!!)
                }
            } else if (permissionTypeId != null && permissionTypeId == 2) {
                Glide.with(context)
                    .load(R.drawable.private_post)
                    .into(postPrivacyView!!)
            }

            // Tint the cell according to the beat status
            val statusId = beat.getStatusId()
            // This block must stay after the privacy block. Status 2 swaps the privacy icon for a
            // check mark, and statuses 1, 3 and 4 tint whatever icon the privacy block set to
            // white.
            if (statusId != null && statusId == 1) {
                tint?.setImageResource(R.color.black)
                tint?.alpha = 0.2f
                postPrivacyView?.setImageTintList(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                )
            } else if (statusId != null && statusId == 2) {
                tint?.setImageResource(R.color.deep_teal)
                tint?.alpha = 0.6f
                // The check mark replaces any privacy icon loaded above.
                Glide.with(context)
                    .load(R.drawable.green_circle_check)
                    .into(postPrivacyView!!)
                // The tint list is cleared so the check mark keeps its own colours. The other
                // statuses tint the icon white and, on a reused holder, that tint would otherwise
                // remain.
                postPrivacyView?.setImageTintList(null)
            } else if (statusId != null && statusId == 3) {
                tint?.setImageResource(R.color.black)
                tint?.alpha = 0.2f
                postPrivacyView?.setImageTintList(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                )
            } else if (statusId != null && statusId == 4) {
                tint?.setImageResource(R.color.black)
                tint?.alpha = 0.2f
                postPrivacyView?.setImageTintList(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                )
            }
        }
    }

    class GridSquareBeatViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
        hideAuthor: Boolean
    ) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_beat_grid_square, parent, false)) {
        private var headline: TextView?
        private var author: TextView?
        private var image: RoundedImageView?
        private var postPrivacyView: ImageView?
        private var tint: RoundedImageView?
        private var postNotification: ImageView?

        init {
            headline = itemView.findViewById(R.id.headline)
            author = itemView.findViewById(R.id.author_name)
            image = itemView.findViewById(R.id.beat_image)
            postPrivacyView = itemView.findViewById(R.id.post_privacy)
            tint = itemView.findViewById(R.id.tint)
            postNotification = itemView.findViewById(R.id.notification_icon)

            // The spacer is set in both branches so its visibility never depends on the layout
            // default. It follows the author box.
            if (hideAuthor) {
                itemView.findViewById<LinearLayout>(R.id.author_box).visibility = View.GONE
                itemView.findViewById<View>(R.id.spacer).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.spacer).visibility = View.VISIBLE
            }
        }

        fun bind(beat: Beat, context: BaseActivity) {
            if (beat.emptyState) {
                headline?.text = ""
                author?.visibility = View.GONE
            } else {
                headline?.text = beat.name
                author?.text = beat.creator.publicFacingName
                Glide.with(image!!)
                    .load(beat.getBannerUrl())
                    .into(image!!)
            }

            itemView.setOnLongClickListener(GridSquareBeatLongClickListener(context, beat))

            if (beat.has_unread_flag != null && beat.has_unread_flag == 1) {
                postNotification?.visibility = View.VISIBLE
            } else {
                postNotification?.visibility = View.GONE
            }

            itemView.setOnClickListener(GridSquareBeatClickListener(context, beat))
            author?.setOnClickListener(GridSquareBeatAuthorClickListener(beat, context))

            // Set privacy icon
            val permissionTypeId = beat.getPermissionTypeId()
            if (permissionTypeId != null && permissionTypeId == 1) {
                if (beat.getAnonymousAvatarId() != null && beat.getAnonymousAvatarId() == 0) {
                    Glide.with(context)
                        .load(R.drawable.public_post)
                        .into(postPrivacyView!!)
                } else {
                    Glide.with(context)
                        .load(R.drawable.anonymous_post)
                        .into(postPrivacyView!!)
                }
            } else if (permissionTypeId != null && permissionTypeId == 2) {
                Glide.with(context)
                    .load(R.drawable.private_post)
                    .into(postPrivacyView!!)
            }

            // Tint the cell according to the beat status
            val statusId = beat.getStatusId()
            if (statusId != null && statusId == 1) {
                tint?.setImageResource(R.color.black)
                tint?.alpha = 0.2f
                postPrivacyView?.setImageTintList(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                )
            } else if (statusId != null && statusId == 2) {
                tint?.setImageResource(R.color.deep_teal)
                tint?.alpha = 0.6f
                // This overwrites the privacy icon set above, so it must run after that block.
                Glide.with(context)
                    .load(R.drawable.green_circle_check)
                    .into(postPrivacyView!!)
                // The tint is cleared so the check keeps its own colours instead of a white tint
                // left over from an earlier bind.
                postPrivacyView?.setImageTintList(null)
            } else if (statusId != null && statusId == 3) {
                tint?.setImageResource(R.color.black)
                tint?.alpha = 0.2f
                postPrivacyView?.setImageTintList(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                )
            } else if (statusId != null && statusId == 4) {
                tint?.setImageResource(R.color.black)
                tint?.alpha = 0.2f
                postPrivacyView?.setImageTintList(
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                )
            }
        }
    }
}
