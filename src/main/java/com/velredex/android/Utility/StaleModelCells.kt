// Not in the build. Holders left out when Adapters.2/.3.kt were merged into Adapters.kt: each binds
// fields of another model generation (Beat.images/title/poster/producer/shareImageLink,
// Creator.confirmed/is_mine/profile_image, Notification.user_from/notification_text) and
// interface methods that this version does not have. Adapters.RectBeatViewHolder,
// FriendRequestViewHolder, NotificationViewHolder, SquareBeatViewHolder and GridSquareBeatViewHolder
// are the copies in use.
package com.velredex.android.Utility

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.util.Base64
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.pgreze.reactions.PopupGravity
import com.github.pgreze.reactions.ReactionsConfig
import com.github.pgreze.reactions.ReactionsConfigBuilder
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.makeramen.roundedimageview.RoundedImageView
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.Activities.BlockedActivity
import com.velredex.android.Activities.ChatDetailActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.LyfSupportDetailActivity
import com.velredex.android.Activities.ProfileActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.Activities.TopUserActivity
import com.velredex.android.DataModels.AnonymousAvatar
import com.velredex.android.DataModels.Attachment
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Document
import com.velredex.android.DataModels.GIMGItem
import com.velredex.android.DataModels.HelpCategory
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Notification
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.ReactionBreakdown
import com.velredex.android.DataModels.Requests.UserPurchaseModel
import com.velredex.android.DataModels.ThreadUser
import com.velredex.android.DataModels.User
import com.velredex.android.DataModels.YTSnippet
import com.velredex.android.Fragments.BottomSheet.PostOptionsBottomSheet
import com.velredex.android.Fragments.BottomSheet.ViewerPostOptionsBottomSheet
import com.velredex.android.R
import com.velredex.android.Room.DraftEntity
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Util.Util
import com.velredex.android.Utility.Views.CustomReactionPopup
import com.vimeo.networking.model.Video
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks
import org.json.JSONArray
import org.json.JSONObject

/**
 * Serves only as a namespace. Its holders are nested classes, not inner ones, so each is created
 * without an outer instance, for example StaleModelCells.RectBeatViewHolder(inflater, parent), and
 * none of them can reach state of StaleModelCells.
 */
class StaleModelCells {

    // From Adapters.2.kt: binds the Beat.shareImageLink of another model generation into beat_cell7.
    class RectBeatViewHolder(inflater: LayoutInflater, parent : ViewGroup) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.beat_cell7, parent, false)) {
        var cell = itemView
        /**
         * Looked up once when the holder is built, so each bind only swaps the image. findViewById
         * returns null if beat_cell7 has no R.id.thumbnail.
         */
        var thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)

        /**
         * Shows the beat's shareImageLink in the thumbnail, with R.drawable.picture while it
         * loads. Glide.with(context) ties the request to the activity's lifecycle. A new into on
         * the same ImageView replaces the request left from the row this holder showed before, so
         * a recycled holder does not later show the previous beat's image.
         */
        fun bind(beat: Beat, context: Activity) {
            var ir = Glide.with(context).load(beat.shareImageLink)

            // Set on the builder before into, because into is the call that starts the load.
            ir.placeholder(R.drawable.picture)
            ir.into(thumbnail)
        }
    }

    // From Adapters.3.kt: Creator.profile_image/confirmed/is_mine and the acceptRequest/declineRequest/deleteSelf callbacks of another model generation.
    class FriendRequestViewHolder(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_friend_request, parent, false)) {
    
        /**
         * All views are nullable fields filled at construction, and bind reaches them with safe
         * calls, so a view missing from cell_friend_request is skipped rather than failing. The
         * exception is image, which bind dereferences with !!.
         */
        var cell: View? = itemView
        var image: ImageView? = itemView?.findViewById(R.id.image)
        var title: TextView? = itemView?.findViewById(R.id.title)
        var subtitle: TextView? = itemView?.findViewById(R.id.subtitle)
        /**
         * These four action rows are the ones whose visibility bind sets for each request state.
         * confirm and cancel belong to the incoming state; delete and request_sent belong to the
         * sent and accepted states.
         */
        var confirm: LinearLayout? = itemView?.findViewById(R.id.confirm)
        var cancel: LinearLayout? = itemView?.findViewById(R.id.cancel)
        var delete: LinearLayout? = itemView?.findViewById(R.id.delete)
        var request_sent: LinearLayout? = itemView?.findViewById(R.id.request_sent)
    
        /**
         * Fills a row for one friend request. The lint warning is suppressed because bind sets
         * literal, untranslated strings such as "Would like to be your friend" on the subtitle.
         */
        @SuppressLint("SetTextI18n")
        fun bind(obj: Creator, context: BaseActivity, iface: Interfaces.FriendRequestInterface) {
            // Needs an R.id.image view in the layout, because image!! throws otherwise. The
            // profile image loads asynchronously and may arrive after the text below is set.
            Glide.with(context).load(obj?.profile_image).into(image!!)
            title?.text = obj.name
            // Picks one of three states. Not confirmed is an incoming request, shown with confirm
            // and cancel. Confirmed and is_mine is a request this user sent, shown with delete and
            // request_sent. Confirmed and not mine is an accepted friendship, shown with delete
            // only. Every branch sets all four rows, so a recycled holder never keeps a visibility
            // left from the previous row.
            if (!obj.confirmed) {
                subtitle?.text = "Would like to be your friend"
                confirm?.visibility = View.VISIBLE
                cancel?.visibility = View.VISIBLE
                delete?.visibility = View.GONE
                request_sent?.visibility = View.GONE
            } else {
                // Reached only for confirmed requests; is_mine is what tells the sent state apart
                // from the accepted one.
                if (obj.is_mine) {
                    subtitle?.text = "Friend request sent"
                    delete?.visibility = View.VISIBLE
                    confirm?.visibility = View.GONE
                    cancel?.visibility = View.GONE
                    request_sent?.visibility = View.VISIBLE
                } else {
                    subtitle?.text = "You are now friends"
                    delete?.visibility = View.VISIBLE
                    confirm?.visibility = View.GONE
                    cancel?.visibility = View.GONE
                    request_sent?.visibility = View.GONE
                }
            }
            confirm?.setOnClickListener {View.OnClickListener {
                iface.acceptRequest(adapterPosition)
            }}
            cancel?.setOnClickListener {View.OnClickListener {
                iface.declineRequest(adapterPosition)
            }}
            delete?.setOnClickListener {View.OnClickListener {
                iface.deleteSelf(adapterPosition)
            }}
            request_sent?.setOnClickListener {View.OnClickListener {
                iface.deleteSelf(adapterPosition)
            }}
        }
    }

    // From Adapters.3.kt: Notification.user_from/notification_text of another model generation, on cell_friend_request.
    class NotificationViewHolder(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_friend_request, parent, false)) {
    
        /**
         * Reuses the friend request layout but has no subtitle field, so bind never touches the
         * subtitle and it keeps whatever the layout inflated with.
         */
        var cell: View? = itemView
        var image: ImageView? = itemView?.findViewById(R.id.image)
        var title: TextView? = itemView?.findViewById(R.id.title)
        var confirm: LinearLayout? = itemView?.findViewById(R.id.confirm)
        var cancel: LinearLayout? = itemView?.findViewById(R.id.cancel)
        var delete: LinearLayout? = itemView?.findViewById(R.id.delete)
        var request_sent: LinearLayout? = itemView?.findViewById(R.id.request_sent)
    
        /**
         * Fills a notification row with the sender's image and the notification text. All action
         * rows are hidden.
         */
        @SuppressLint("SetTextI18n")
        fun bind(obj: Notification, context: BaseActivity, iface: Interfaces.FriendRequestInterface) {
            // Loads the profile image of the notification's sender. image!! requires R.id.image in
            // cell_friend_request, the same precondition as in FriendRequestViewHolder.
            Glide.with(context).load(obj?.user_from?.profile_image).into(image!!)
            title?.text = obj.notification_text
            // A notification row offers no actions, so all four action rows are hidden on every
            // bind, whatever the notification holds.
            confirm?.visibility = View.GONE
            cancel?.visibility = View.GONE
            delete?.visibility = View.GONE
            request_sent?.visibility = View.GONE
            confirm?.setOnClickListener {View.OnClickListener {
                iface.acceptRequest(adapterPosition)
            }}
            cancel?.setOnClickListener {View.OnClickListener {
                iface.declineRequest(adapterPosition)
            }}
            delete?.setOnClickListener {View.OnClickListener {
                iface.deleteSelf(adapterPosition)
            }}
            request_sent?.setOnClickListener {View.OnClickListener {
                iface.deleteSelf(adapterPosition)
            }}
        }
    }

    // From Adapters.3.kt: Beat.images/title/poster/producer of another model generation.
    class SquareBeatViewHolder(inflater: LayoutInflater, parent: ViewGroup?, hideAuthor: Boolean) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_streaming_square, parent, false)) {

        /**
         * Same field set as GridSquareBeatViewHolder below; only the inflated layout differs.
         */
        var cell: View? = itemView
        var image: ImageView? = itemView?.findViewById(R.id.image)
        var title: TextView? = itemView?.findViewById(R.id.title)
        var author: TextView? = itemView?.findViewById(R.id.author)

        /**
         * Fills the square tile with the beat's cover image, title and author name. The lint
         * warning is suppressed for the author text built with toString.
         */
        @SuppressLint("SetTextI18n")
        fun bind(obj: Beat, context: BaseActivity) {
            // Scans all images and loads each one with imageTypeId 1 into the same view. Each new
            // into replaces the previous request, so when there are several such images the last
            // one in the list is kept. When there are none, a recycled view keeps the image it
            // showed before.
            obj.images.forEach {
                if ((1 == it.imageTypeId) && !it.imageUrl?.isNullOrEmpty()!!) {
                    Glide.with(context).load(it.imageUrl).into(image!!)
                }
            }
            // Set straight from the model; a null title leaves the TextView empty.
            title?.text = obj?.title
            // The poster's name is used whenever it is non-null; the producer's name is used only
            // otherwise.
            if (obj.poster?.name != null)
                author?.text = obj?.poster?.name.toString()
            else
                author?.text = obj?.producer?.name.toString()
            cell?.setOnClickListener {View.OnClickListener {
                context.goToBeatPlayer(obj)
            }}
        }
    }

    /**
     * The grid variant of SquareBeatViewHolder. It inflates cell_streaming_square_grid and binds
     * with the same image, title and author rules.
     */
    class GridSquareBeatViewHolder(inflater: LayoutInflater, parent: ViewGroup?, hideAuthor: Boolean) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_streaming_square_grid, parent, false)) {

        var cell: View? = itemView
        var image: ImageView? = itemView?.findViewById(R.id.image)
        var title: TextView? = itemView?.findViewById(R.id.title)
        var author: TextView? = itemView?.findViewById(R.id.author)

        /**
         * Same bind as SquareBeatViewHolder.bind, so a change to the image choice or to the author
         * fallback has to be made in both.
         */
        @SuppressLint("SetTextI18n")
        fun bind(obj: Beat, context: BaseActivity) {
            obj.images.forEach {
                if ((1 == it.imageTypeId) && !it.imageUrl?.isNullOrEmpty()!!) {
                    Glide.with(context).load(it.imageUrl).into(image!!)
                }
            }
            title?.text = obj?.title
            if (obj.poster?.name != null)
                author?.text = obj?.poster?.name.toString()
            else
                author?.text = obj?.producer?.name.toString()
            cell?.setOnClickListener {View.OnClickListener {
                context.goToBeatPlayer(obj)
            }}
        }
    }
}
