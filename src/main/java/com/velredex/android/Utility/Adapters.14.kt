package com.velredex.android.Utility

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velredex.android.R
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.Activities.BlockedActivity
import com.velredex.android.Activities.ChatDetailActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.ProfileActivity
import com.velredex.android.Activities.TopUserActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.YTSnippet
import com.velredex.android.Room.DraftEntity
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Locale

class Adapters {

    interface ViewHolderCallback {
        fun itemWasClicked(
            position: Int
        )
    }

    //draft
    class DraftViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(
        R.layout
                                                                                                                                        .cell_draft, parent, false)) {
            private val dateText: TextView? = itemView.findViewById(R.id.date)
            private val time: TextView? = itemView.findViewById(R.id.time)
            private val draftText: TextView?  = itemView.findViewById(R.id.text)
            private val cell: View? = itemView
            private val marker: ImageView? = itemView.findViewById(R.id.marker)
            /**
             * Neither formatter is given a Locale, so month names and AM/PM follow the device's
             * default locale.
             */
            val sdf = SimpleDateFormat("MMMM d, yyyy") // set date format
            val timeSDF = SimpleDateFormat("h:mma") // set date format

            /**
             * With editPost off, a tap only does something inside BeatDetailActivity. With it on,
             * a draft with no postId is saved as a new post under parentId. A draft with a postId
             * re-edits the existing post or comment.
             */
            fun bind(draft: DraftEntity, beat : Beat, context : BaseActivity, editPost: Boolean){
                dateText?.text = sdf.format(draft.date).orEmpty()
                draftText?.text = draft.text.orEmpty()
                // Lowercases the meridiem, e.g. "3:05PM" becomes "3:05pm".
                time?.text = timeSDF.format(draft.date).lowercase(Locale.getDefault())
                cell?.setOnClickListener {
                    if (editPost){
                        if (draft.postId != null){
                            // A null parentId means the draft is a top-level post, so the dialog
                            // asks about a "post?"; otherwise it asks about a "comment?".
                            val title = "Are you sure you want to update the "+if (draft.parentId == null) "post?" else "comment?"
                            val body = draft.text.orEmpty()
                            val text = context.getString(R.string.editLyfPostDialogText).format(title,body)
                            // Only a top-level post with a non-zero id is reloaded and flagged
                            // before editing. Replies, and drafts whose postId is 0, go straight
                            // to editPoster.
                            if (draft.postId != 0 && draft.parentId == null){
                                context.reloadPost(draft.postId)
                                context.reloadPostPostUpdated = true
                                context.editPoster(draft.parentId, draft.postId,body,text)
                            } else {
                                context.editPoster(inReplyToId = draft.parentId, postId = draft.postId, text = body, lyfDialogText = text)

                            }
                        } else{
                            context.savePost(draft.text.orEmpty(), draft.parentId)
                        }
                    } else{
                        if (context is BeatDetailActivity){
                            context.draftClicked(draft.text.orEmpty(), beat, draft)
                        }
                    }
                }

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                cell?.setOnLongClickListener {
                    context.deletePostDraft(draft)
                    true
                }
            }

        }
//youtube serachresponse

    class YouTubeResultViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(
        R.layout
            .cell_youtube_result, parent, false)) {
        private val cell: View? = itemView
        private val videoTitle: TextView? = itemView.findViewById(R.id.video_title)
        private val thumbnail: ImageView? = itemView.findViewById(R.id.thumbnail)

        fun bind(beat : YTSnippet, context : Activity, iface : ViewHolderCallback) {

            // Throws if the layout has no thumbnail view.
            Glide.with(context)
                .load(beat.thumbnails.medium.url)
                .into(thumbnail!!)


            // Decodes HTML entities in the title, e.g. "&amp;" becomes "&". toString() keeps only
            // the plain text.
            videoTitle?.text = Html.fromHtml(beat.title).toString()

            itemView.setOnClickListener {
                // The position is read when the tap happens, not at bind time, so it follows later
                // moves. It is RecyclerView.NO_POSITION (-1) if the item has already been removed.
                iface.itemWasClicked(adapterPosition)
            }
        }
    }

    class RectBeatViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout
            .cell_beat_rectangle, parent, false)) {


        private val headline: TextView? =  itemView.findViewById(R.id.headline)
        private val cell: View? = itemView
        private val image: RoundedImageView? = itemView.findViewById(R.id.beat_image)
        private val tint: RoundedImageView? = itemView.findViewById(R.id.tint)
        private val author: TextView? = itemView.findViewById(R.id.author_name)
        private val preview: TextView? = itemView.findViewById(R.id.preview)
        private val postPrivacyView: ImageView? = itemView.findViewById(R.id.post_privacy)
        private val postNotification: ImageView? = itemView.findViewById(R.id.notification_icon)

        fun bind(beat : Beat?, context : BaseActivity){
            // beat and its emptyState must both be non-null, or this throws. An empty-state cell
            // hides author and preview and clears the headline.
            if (beat?.emptyState!!){
                headline?.text = ""
                author?.visibility = View.GONE
                preview?.visibility = View.GONE
            } else{
                headline?.text = beat?.name
                // Without a creator the author row is not filled in and the screen's data is
                // refreshed instead.
                if (beat?.creator == null){
                    context.refreshData()
                } else {
                    author?.text = beat.creator.publicFacingName
                    author?.setOnClickListener{
                        val intent = Intent(context, ProfileActivity::class.java)
                        intent.putExtra(BaseActivity.ID, beat.creatorId)
                        context.startActivity(intent)
                    }
                }

                // An empty or null description shows the placeholder string in italics. Both
                // branches set the style because recycled holders keep the last one.
                preview?.text = if (beat?.display_description.isNullOrEmpty()) {
                    context.getString(R.string.beat_has_no_desc)
                }   else beat?.display_description
                if (beat?.display_description.isNullOrEmpty()){
                    preview?.setTypeface(preview.typeface, Typeface.ITALIC);
                } else {
                    preview?.setTypeface(preview.typeface, Typeface.NORMAL);
                }
                Glide.with(image!!).load(beat?.bannerUrl).into(image)

            }


            // Only BlockedActivity consumes the long press, to delete the beat. Elsewhere false
            // lets normal long-press handling continue.
            itemView.setOnLongClickListener {
                if (context is BlockedActivity){
                    context.deleteBeat(beat, adapterPosition)
                    return@setOnLongClickListener true
                }
                false
            }


            // The notification dot shows only when the flag is exactly 1; null or any other value
            // hides it.
            if (beat?.has_unread_flag != null && beat.has_unread_flag == 1){
                postNotification?.visibility = View.VISIBLE
            } else {
                postNotification?.visibility = View.GONE
            }





            // In BlockedActivity a tap unblocks. Elsewhere it plays a tap sound and stores
            // category, subcategory and page on the activity before opening the beat under the
            // "BEAT" extra.
            itemView.setOnClickListener {
                if (context is BlockedActivity){
                    context.undoBlock(beat, adapterPosition)
                } else {
                    val instance = AudioManager.getInstance(context)
                    instance?.playSound(R.raw.ui_tappingnotification)
                    val intent = Intent(context, BeatDetailActivity::class.java)
                    context.curriedCategoryData = Triple(context.category, context.subcategory, context.curriedPage)

                    intent.putExtra("BEAT", beat)
                    context.startActivity(intent)
                }
            }
            // beat must be non-null here. For type 1, an anonymousAvatarId of 0 means public,
            // anything else anonymous. Type 2 is private. Other values leave whatever icon the
            // recycled view last showed.
            when(beat!!.permissionTypeId){
                1 -> {
                    if (beat.anonymousAvatarId == 0) {
                        Glide.with(context)
                            .load(R.drawable.public_post)
                            .into(postPrivacyView!!)
                    } else {
                        Glide.with(context)
                            .load(R.drawable.anonymous_post)
                            .into(postPrivacyView!!)
                    }
                }
                2 -> {
                    Glide.with(context)
                        .load(R.drawable.private_post)
                        .into(postPrivacyView!!)
                }
            }
            // Status 2 swaps the privacy icon for a green check on a teal tint at 0.6 and clears
            // its tint. Statuses 1, 3 and 4 use a black tint at 0.2 with a white icon. Other
            // values change nothing.
            when (beat.statusId) {
                1 -> {
                    tint?.setImageResource(R.color.black)
                    tint?.alpha = .2f
                    postPrivacyView?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

                }

                2 -> {
                    tint?.setImageResource(R.color.deep_teal)
                    tint?.alpha = .6f
                    Glide.with(context)
                        .load(R.drawable.green_circle_check)
                        .into(postPrivacyView!!)
                    postPrivacyView?.imageTintList = null

                }
                3 -> {
                    tint?.setImageResource(R.color.black)
                    tint?.alpha = .2f
                    postPrivacyView?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))

                }

                4 -> {
                    tint?.setImageResource(R.color.black)
                    tint?.alpha = .2f
                    postPrivacyView?.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))


                }
            }

        }



    }

    class FriendRequestViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(
        R.layout
            .cell_friend_request, parent, false)) {

        private val content: TextView? = itemView.findViewById(R.id.content)
        private val avatar : LyfAvatar? = itemView.findViewById(R.id.avatar)
        private val actions: LinearLayout? = itemView.findViewById(R.id.actions)
        private val add : Button? = itemView.findViewById(R.id.add)
        private val delete: Button? = itemView.findViewById(R.id.delete)
        private val responseImage : ImageView? = itemView.findViewById(R.id.response_image)
        private val sdf = SimpleDateFormat("EEEE 'at' h:mma")


        fun bind(beat : Creator, context : BaseActivity, iface : Interfaces.FriendRequestInterface) {
            actions?.visibility = View.GONE
            val thing = SpannableStringBuilder()
            // Resets the response icon and action buttons, which a previous accept or decline on
            // this recycled holder may have toggled. The final state is actions visible.
            responseImage?.visibility = View.GONE
            actions?.visibility = View.VISIBLE

                avatar?.loadImage(beat?.avatarUrl)


            // The row switches to the declined look at once, before and regardless of what the
            // callback does.
            delete?.setOnClickListener {
                responseImage?.visibility = View.VISIBLE
                actions?.visibility = View.GONE
                responseImage?.background = context.getDrawable(R.drawable.rect_date_circle)
                responseImage?.setImageResource(R.drawable.delete_icon_white)
                responseImage?.imageTintList = null
                iface.declineFriendRequest(beat)


            }


            // Accepting likewise shows the check immediately and hides the buttons before calling
            // back.
            add?.setOnClickListener {
                Glide.with(context)
                    .load(R.drawable.green_circle_check)
                    .into(responseImage!!)
                responseImage?.visibility = View.VISIBLE
                actions?.visibility = View.GONE
                responseImage?.imageTintList = null
                iface?.acceptFriendRequest(beat)

            }


            // The trailing space separates the name from any text appended later. The colour span
            // covers the whole string, space included.
            val span = SpannableString("${beat?.displayName} ")
            span.setSpan(ForegroundColorSpan(context.getColor(R.color.bright_mint)), 0, span.length, 0)
            thing.append(span)


            itemView.setOnClickListener{
                // is_top_user must be non-null. Top users open TopUserActivity, everyone else
                // ProfileActivity, both keyed by profile_id.
                if (beat?.is_top_user!!){
                    val intent = Intent(context, TopUserActivity::class.java)
                    intent.putExtra(BaseActivity.ID, beat.profile_id)
                    context.startActivity(intent)
                } else {
                    val intent = Intent(context, ProfileActivity::class.java)
                    intent.putExtra(BaseActivity.ID, beat.profile_id)
                    context.startActivity(intent)
                }

            }
            content?.text = thing
        }





        /**
         * Each loader plays the same tap sound as the beat cell before opening its screen. "BEAT"
         * matches the key RectBeatViewHolder uses.
         */
        fun loadBeat(beat : Beat, context : BaseActivity) {
            val instance = AudioManager.getInstance(context)
            instance?.playSound(R.raw.ui_tappingnotification)
            val intent = Intent(context, BeatDetailActivity::class.java)

            intent.putExtra("BEAT", beat)
            context.startActivity(intent)
        }
        fun loadThread(thread: ChatThread, context : BaseActivity) {
            val instance = AudioManager.getInstance(context)
            instance?.playSound(R.raw.ui_tappingnotification)
            val intent = Intent(context, ChatDetailActivity::class.java)

            intent.putExtra("THREAD_KEY", thread)
            context.startActivity(intent)
        }
        fun loadPost(beat: Beat, post: Post, context : BaseActivity) {
            val instance = AudioManager.getInstance(context)
            instance?.playSound(R.raw.ui_tappingnotification)
            val intent = Intent(context, CommentDetailActivity::class.java)

            intent.putExtra("BEAT", beat)
            intent.putExtra("POST", post)
            context.startActivity(intent)
        }

    }

    class NotificationViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(
        R.layout
            .cell_notification, parent, false)) {

        private val content: TextView? = itemView.findViewById(R.id.content)
        private val timestamp: TextView? = itemView.findViewById(R.id.date)
        private val avatar : LyfAvatar? = itemView.findViewById(R.id.avatar)
        private val actions: LinearLayout? = itemView.findViewById(R.id.actions)
        private val add : Button? = itemView.findViewById(R.id.add)
        private val delete: Button? = itemView.findViewById(R.id.delete)
        private val responseImage : ImageView? = itemView.findViewById(R.id.response_image)
        private val sdf = SimpleDateFormat("EEEE 'at' h:mma")


    }
}
