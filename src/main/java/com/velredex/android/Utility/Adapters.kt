/*
 * Turns the app's data models into RecyclerView rows. Each nested adapter keeps a list
 * (MultiUserChatAdapter keeps a thread and reads its users), creates one holder type in
 * onCreateViewHolder, and passes the item at each position to that holder's bind, often with its
 * neighbours. Holders find their child views when they are created and, on bind, set text,
 * visibility, Glide image loads and listeners; because RecyclerView reuses holders, any view a
 * bind does not set keeps the last item's state. Taps leave through the callback interfaces or
 * listener objects passed in, or start activities directly. Several holders repeat one
 * relative-time ladder and one word-by-word mention renderer with 240-character truncation, and
 * the chat thread holders decode the thread keys to decrypt the last message for the preview.
 */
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
import com.velredex.android.Activities.ChatDetailActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.Activities.LyfSupportDetailActivity
import com.velredex.android.Activities.ProfileActivityRework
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

/**
 * Adapters declares no members of its own and only groups the classes inside it. They are Kotlin
 * nested classes, not inner ones, so callers build them as Adapters.Name(...) without any Adapters
 * instance, and they carry no reference to one.
 */
class Adapters {


    /**
     * Keeps the caller's list and indexes it on each bind, so after the caller changes that list
     * it must call a RecyclerView notify method before the next layout pass. editing is the same
     * for every row and nothing in the class reassigns it; LocalAttachmentViewHolder uses it to
     * show thumbnailUri over the type-specific image.
     */
    class LocalAttachmentsAdapter(private val list: List<LocalAttachmentHolder>,
                                  private val context: Activity,
                                  private val iface: ViewHolderCallback,
                                  private var editing: Boolean = false) : RecyclerView.Adapter<LocalAttachmentViewHolder>() {
        /**
         * There is a single row type, so viewType is ignored. Inflating from the parent's context
         * gives the row the theme of the list it is placed in.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalAttachmentViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return LocalAttachmentViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: LocalAttachmentViewHolder, position: Int) {
            // The activity, the callback and the editing flag go to bind rather than to the
            // constructor, so one holder can be rebound for any position without being rebuilt.
            holder.bind(list[position], context, iface, editing)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * One row per UserPurchaseModel. The holder needs the activity only for colour lookups, and
     * the row's tap goes to the shared PurchaseClickListener, so nothing here links a tapped row
     * back to its record.
     */
    class PurchaseHistoryAdapter(private val list: List<UserPurchaseModel>,
                                 private val context: BaseActivity) : RecyclerView.Adapter<PurchaseViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return PurchaseViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: PurchaseViewHolder, position: Int) {
            holder.bind(list[position], context)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Rows for legal documents. Each bind hands the Document itself to a new
     * DocumentLinkClickListener, so the list can be replaced and rebound without a recycled row
     * keeping an old link.
     */
    class DocumentAdapter(private val list: List<Document>,
                          private val context: BaseActivity) : RecyclerView.Adapter<DocumentViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return DocumentViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
            holder.bind(list[position], context)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Mask choices. The adapter keeps no selection state of its own: each row passes its
     * AnonymousAvatar to iface through AnonymousAvatarClickListener, and whatever follows a choice
     * is up to the implementer of iface.
     */
    class AnonymousAvatarAdapter(private val list: List<AnonymousAvatar>,
                                 private val context: BaseActivity, val iface: Interfaces.MaskSelectionInterface) : RecyclerView.Adapter<AnonymousAvatarViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnonymousAvatarViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return AnonymousAvatarViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: AnonymousAvatarViewHolder, position: Int) {
            holder.bind(list[position], context, iface)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * One row per HelpCategory. Each row builds one ExpanderView per topic inside itself, so a
     * row's height and its bind cost grow with the number of topics in the category.
     */
    class HelpAdapter(private val list: List<HelpCategory>,
                          private val context: BaseActivity) : RecyclerView.Adapter<HelpCategoryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpCategoryViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return HelpCategoryViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: HelpCategoryViewHolder, position: Int) {
            holder.bind(list[position], context)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Position-only callback used by the local attachment and search-result rows. They pass
     * adapterPosition as read at tap time, which RecyclerView reports as NO_POSITION (-1) while a
     * row is being removed or a layout update is pending, so an implementer that indexes its own
     * list should check the value before using it.
     */
    interface ViewHolderCallback {
        fun itemWasClicked(position: Int)
    }
    /**
     * Draft rows for one beat. beat, context and editPost are identical for every row and travel
     * into DraftViewHolder, whose listeners are built from them together with the tapped
     * DraftEntity.
     */
    class DraftAdapter(private val list: List<DraftEntity>, private val beat: Beat,
                       private val context: BaseActivity, private val editPost: Boolean) : RecyclerView.Adapter<DraftViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return DraftViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: DraftViewHolder, position: Int) {
            holder.bind(list[position], beat, context, editPost)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Post feed. onCreateViewHolder casts the activity to Interfaces.ReactionInterface, so the
     * hosting BaseActivity must implement that interface or creating the first row throws
     * ClassCastException. beat may be null here, but the holder reads it with !! in the owner
     * check and in several tap handlers, which then throw for a null beat.
     */
    class BeatPostAdapter(private val list: List<Post>, private val beat: Beat?,
                          private val context: BaseActivity, private val isOwner: Boolean) : RecyclerView.Adapter<BeatPostViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeatPostViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // isOwner is given to each holder when it is created rather than at bind, so every
            // holder of this adapter keeps the same owner setting for its whole life.
            return BeatPostViewHolder(inflater, parent, (context as Interfaces.ReactionInterface), isOwner)
        }

        override fun onBindViewHolder(holder: BeatPostViewHolder, position: Int) {
            holder.bind(list[position], beat, context)
        }

        override fun getItemCount(): Int = list.size

        fun sendReactionTouch(e: MotionEvent){

        }
    }

    /**
     * Every thread, whatever its typeId, uses the same holder and the cell_lyf_link_thread layout;
     * ChatThreadViewHolder.bind branches on typeId to decide which parts of that layout to fill
     * and show.
     */
    class ChatThreadAdapter(private val list: List<ChatThread>,
                     private val context: BaseActivity) : RecyclerView.Adapter<ChatThreadViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatThreadViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ChatThreadViewHolder(inflater, parent, context)
        }

        override fun onBindViewHolder(holder: ChatThreadViewHolder, position: Int) {
            holder.bind(list[position], context)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Link-thread list. Every row goes through LyfLinkThreadViewHolder, which chooses per thread
     * between a named view with the first user's avatar and an anonymous cover.
     */
    class LyfLinkThreadAdapter(private val list: List<ChatThread>,
                            private val context: BaseActivity) : RecyclerView.Adapter<LyfLinkThreadViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LyfLinkThreadViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return LyfLinkThreadViewHolder(inflater, parent, context)
        }

        override fun onBindViewHolder(holder: LyfLinkThreadViewHolder, position: Int) {
            holder.bind(list[position], context)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Support-thread list. LyfSupportThreadViewHolder shows the cover artwork on every row and
     * picks its fallback preview text from the thread's statusId.
     */
    class LyfSupportThreadAdapter(private val list: List<ChatThread>,
                               private val context: BaseActivity) : RecyclerView.Adapter<LyfSupportThreadViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LyfSupportThreadViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return LyfSupportThreadViewHolder(inflater, parent, context)
        }

        override fun onBindViewHolder(holder: LyfSupportThreadViewHolder, position: Int) {
            holder.bind(list[position], context)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Message list. openMessage runs parallel to list: openMessage[i] is the text shown for
     * list[i], so both lists must have the same length and order, or binding throws
     * IndexOutOfBoundsException or shows another message's text. thread and anonymous are the same
     * for every row.
     */
    class ChatMessageAdapter(private val list: List<ChatMessage>, private val openMessage: List<String>, private val anonymous: Boolean,
                          private val context: BaseActivity, private val thread: ChatThread) : RecyclerView.Adapter<ChatMessageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ChatMessageViewHolder(inflater, parent, context)
        }

        override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
            // The message and its display text are taken from the two lists at the same index;
            // getItemCount counts only list, which is why the lengths must match.
            val message = list[position]
            val openMsg = openMessage[position]
            // Whether the previous message has the same creator; the result is not used
            val same = if(position == 0){
                false
            }else {
                if (list[position-1] == null || list[position-1].creator == null
                    || list[position - 1].creator.userId == null) {
                    false
                } else {
                    list[position - 1].creator.userId == list[position].creator.userId
                }
            }
            // previous and next are the neighbours in list order, null at the ends. Example: with
            // three messages, position 0 gets previous null and next list[1], and position 2 gets
            // next null, which makes the holder show a date breaker for that last item.
            val previous = if(position > 0) list[position-1] else null
            val next = if(position < list.size-1) list[position+1] else null
            holder.bind(thread, message, openMsg, anonymous, previous, next, context)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Both the count and the rows come straight from thread.users, so adding or removing users in
     * the thread needs a notify call before the next layout pass.
     */
    class MultiUserChatAdapter(private val thread: ChatThread,
                               private val context: BaseActivity) : RecyclerView.Adapter<MultiUserChatViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiUserChatViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return MultiUserChatViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: MultiUserChatViewHolder, position: Int) {
            // Users are bound in thread.users order; position i always shows users[i].
            val obj = thread.users.get(position)
            holder.bind(obj, context)
        }

        override fun getItemCount(): Int = thread.users.size
    }

    /**
     * chat is one flag for the whole list: when true every row shows the chat badge, when false
     * every row hides it.
     */
    class FriendAdapter(
        private val list: List<Creator>,
        private val context: BaseActivity,
        private val chat: Boolean
    ) : RecyclerView.Adapter<FriendViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return FriendViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: FriendViewHolder, position: Int) {
            holder.bind(list[position], context, chat)
        }

        override fun getItemCount(): Int = list.size
    }

    /**
     * Post reaction breakdown: one row per ReactionBreakdown, each showing the user and one of
     * five reaction icons picked by its type_id.
     */
    class ReactionFeedAdapter(private val list: List<ReactionBreakdown>, private val context: BaseActivity) : RecyclerView.Adapter<ReactionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReactionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ReactionViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: ReactionViewHolder, position: Int) {
            holder.bind(list[position], context)
        }

        override fun getItemCount(): Int = list.size
    }


    class NotificationUserAdapter(private val byList:List<Creator>, private val iface:Interfaces.NotificationInterface,  private val context: BaseActivity) : RecyclerView.Adapter<NotificationUserViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): NotificationUserViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return NotificationUserViewHolder(inflater,parent, iface)
        }

        override fun onBindViewHolder(holder: NotificationUserViewHolder, position: Int) {
            var creator = byList[position]
            holder.bind(creator, context)
        }

        override fun getItemCount(): Int {
            return byList.size
        }

    }

    /**
     * Flat comment list in which replies follow their parent. expanded is mutable state shared by
     * every row: holders look up and append CommentExpansionContainer entries in it during bind
     * and flip them on tap, then call notifyDataSetChanged on this adapter, which is why bind
     * receives the adapter itself.
     */
    class PostCommentAdapter(private val list:List<Comment>,
                             private val expanded:MutableList<CommentExpansionContainer>,
                             private val beat:Beat,
                             private val context: CommentDetailActivity,
                             private val callback:Interfaces.CommentReplyInterface) : RecyclerView.Adapter<PostCommentViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostCommentViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return PostCommentViewHolder(inflater, parent, context, callback)
        }

        override fun onBindViewHolder(holder: PostCommentViewHolder, position: Int) {
            // The full list goes to bind so the holder can count the comments sharing this one's
            // parentCommentId; previous and next let it tell whether this row is the last reply of
            // its group and whether the row before it is its parent.
            var comment = list[position]
            // previous and next comments are null at the ends of the list
            holder.bind(comment, if (position == 0) null else list[position-1], if (position >= list.size-1) null else list[position+1], list, beat, context, expanded, this)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }


    /**
     * YouTube search results. A tap reports only the row position through iface, so the caller
     * must index the same list it passed here to find the chosen snippet.
     */
    class YouTubeSearchResultAdapter(private val list:List<YTSnippet>,
                                     private val context: BaseActivity,
                                     private val iface:ViewHolderCallback) : RecyclerView.Adapter<YouTubeResultViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): YouTubeResultViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return YouTubeResultViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: YouTubeResultViewHolder, position: Int) {
            var snippet = list[position]
            holder.bind(snippet, context, iface)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    /**
     * Vimeo search results shown in the YouTube result layout; taps report the position through
     * iface just as in YouTubeSearchResultAdapter.
     */
    class VimeoSearchResultAdapter(private val list:List<Video>,
                                   private val context: BaseActivity,
                                   private val iface:ViewHolderCallback) : RecyclerView.Adapter<VimeoResultViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): VimeoResultViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return VimeoResultViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: VimeoResultViewHolder, position: Int) {
            var beat = list[position]
            holder.bind(beat, context, iface)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    /**
     * Inflates cell_youtube_result, so that layout must keep the video_title and thumbnail ids
     * looked up here for this holder to find its views.
     */
    class VimeoResultViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_youtube_result, parent, false)) {
        private var cell = itemView
        private var videoTitle: TextView? = itemView.findViewById<TextView>(R.id.video_title)
        private var thumbnail: ImageView? = itemView.findViewById<ImageView>(R.id.thumbnail)

        fun bind(beat:Video, context: Activity, iface:ViewHolderCallback) {
            if (beat.pictures != null) {
                // pictureForWidth(720) asks the video's picture collection for the entry chosen
                // for a 720-pixel width, and that entry's link is what Glide loads into the
                // thumbnail.
                var thumbLink = beat.pictures.pictureForWidth(720).link
                var rb = Glide.with(context).load(thumbLink)
                rb.into(thumbnail!!)
            } else {
                // A video without pictures gets the broken_link drawable, so a recycled row never
                // keeps the previous video's thumbnail: both branches load something into the same
                // view.
                var rb = Glide.with(context).load(R.drawable.broken_link)
                rb.into(thumbnail!!)
            }
            // Html.fromHtml decodes entities and tags in the name and toString drops any styling,
            // so the title is plain text; a name containing &amp; shows as a single ampersand.
            videoTitle?.text = Html.fromHtml(beat.name).toString()
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind, so the index reported
                // follows any inserts or moves made after this bind.
                iface.itemWasClicked(adapterPosition)
            }
        }

    }

    /**
     * Image search results; rows only show the image, and taps report the row position through
     * iface.
     */
    class GoogleImageSearchResultAdapter(private val list:List<GIMGItem>,
                                         private val context: BaseActivity,
                                         private val iface:ViewHolderCallback) : RecyclerView.Adapter<GIMGResultViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): GIMGResultViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return GIMGResultViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: GIMGResultViewHolder, position: Int) {
            var beat = list[position]
            holder.bind(beat, context, iface)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    class GIMGResultViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_google_image, parent, false)) {
        private var cell = itemView
        private var thumbnail: ImageView? = itemView.findViewById<ImageView>(R.id.thumbnail)

        fun bind(beat:GIMGItem, context: Activity, iface:ViewHolderCallback) {
            // The result's link is loaded directly as the picture, so the row shows whatever Glide
            // can decode from that address, bound to the activity's lifecycle.
            var rb = Glide.with(context).load(beat.link)
            rb.into(thumbnail!!)
            itemView.setOnClickListener {
                iface.itemWasClicked(adapterPosition)
            }
        }

    }

    /**
     * Beats in the rectangular card format. All work happens in RectBeatViewHolder.bind, which may
     * call context.refreshData when a beat arrives without a creator.
     */
    class HorizontalFormatBeatAdapter(private val list:List<Beat>,
                                      private val context: BaseActivity) : RecyclerView.Adapter<RectBeatViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RectBeatViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return RectBeatViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: RectBeatViewHolder, position: Int) {
            var beat = list[position]
            holder.bind(beat, context)
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }


    /**
     * Comment reaction breakdown. Rows show type 1 as agree and type 2 as disagree, the same codes
     * the comment rows send through reactToComment.
     */
    class CommentReactionFeedAdapter(private val list:List<ReactionBreakdown>,
                         private val context: BaseActivity) : RecyclerView.Adapter<CommentReactionViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CommentReactionViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return CommentReactionViewHolder(inflater,parent)
        }

        override fun onBindViewHolder(holder: CommentReactionViewHolder, position: Int) {
            var rb = list[position]
            holder.bind(rb, context)
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }

    /**
     * Friend picker. selected holds the users already chosen when the list was built; each holder
     * checks it with contains, which relies on Creator.equals, so chosen entries must compare
     * equal to the ones in list. Taps toggle the row's own tick and are reported to iface; neither
     * this adapter nor its holders add to or remove from selected.
     */
    class ChatFriendAdapter(private val list:List<Creator>,
                            private val selected:List<Creator>,
                            private val context: BaseActivity,
                            private val iface:Interfaces.UserSelectionInterface) : RecyclerView.Adapter<ChatFriendViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ChatFriendViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            // iface and selected go to the constructor, not to bind, because they are the same for
            // every row.
            return ChatFriendViewHolder(inflater, parent, iface, selected)
        }

        override fun onBindViewHolder(holder: ChatFriendViewHolder, position: Int) {
            var c = list[position]
            holder.bind(c)
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }

    /**
     * Chips for chosen users. A tap only reports userDeselected; taking the chip off the list and
     * notifying this adapter is left to whoever implements iface.
     */
    class ChatChipAdapter(private val list:List<Creator>,
                          private val context: BaseActivity,
                          private val iface:Interfaces.UserSelectionInterface) : RecyclerView.Adapter<ChatChipViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ChatChipViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return ChatChipViewHolder(inflater, parent, iface)
        }

        override fun onBindViewHolder(holder: ChatChipViewHolder, position: Int) {
            var c = list[position]
            holder.bind(c)
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }

    /**
     * list and codes are parallel: codes[i] is the country code for the name list[i]. The count
     * comes from list alone, so codes must be at least as long as list or binding throws
     * IndexOutOfBoundsException.
     */
    class LocationListAdapter(private val list:List<String>,
                              private val codes:List<String>,
                              private val context: BaseActivity,
                              private val iface:Interfaces.CountrySelectedInterface) : RecyclerView.Adapter<LocationChipViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationChipViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return LocationChipViewHolder(inflater, parent, iface)
        }

        override fun onBindViewHolder(holder: LocationChipViewHolder, position: Int) {
            var name = list[position]
            // The name and code are read at the same position and passed together, so a chip
            // always reports the code that belongs to the name it shows.
            var code = codes[position]
            holder.bind(name, code)
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }

    class TagUserChipAdapter(private val list:List<Creator>,
                             private val context: BaseActivity,
                             private val iface:Interfaces.UserSelectionInterface) : RecyclerView.Adapter<TagUserChipViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagUserChipViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return TagUserChipViewHolder(inflater, parent, iface)
        }

        override fun onBindViewHolder(holder: TagUserChipViewHolder, position: Int) {
            var creator = list[position]
            holder.bind(creator)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    /**
     * Chips for chosen categories. A tap reports categoryDeselected; there is no select path in
     * this adapter.
     */
    class CategoryChipAdapter(private val list:List<Category>,
                              private val context: BaseActivity,
                              private val iface:Interfaces.CategorySelectionInterface) : RecyclerView.Adapter<CategoryChipViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryChipViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return CategoryChipViewHolder(inflater, parent, iface)
        }

        override fun onBindViewHolder(holder: CategoryChipViewHolder, position: Int) {
            var cat = list[position]
            holder.bind(cat)
        }

        override fun getItemCount(): Int {
            return list.size
        }

    }


    /**
     * hideAuthor is applied once, when each holder is created, by hiding its author box, so it
     * cannot be changed for rows that already exist.
     */
    class SquareFormatBeatAdapter(private val list: List<Beat>, private val hideAuthor: Boolean, private val context: BaseActivity): RecyclerView.Adapter<SquareBeatViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SquareBeatViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // hideAuthor goes to the constructor because SquareBeatViewHolder uses it only in
            // init.
            return SquareBeatViewHolder(inflater, parent, hideAuthor)
        }

        override fun onBindViewHolder(holder: SquareBeatViewHolder, position: Int) {
            holder?.bind(list.get(position), context)
        }

        override fun getItemCount(): Int { return list.count() }

    }

    /**
     * Pending friend requests. Each row's two buttons call iface.addFriend or iface.declineFriend
     * with the row's Creator.
     */
    class FriendRequestAdapter(private val list: List<Creator>, private val context: BaseActivity, private val iface: Interfaces.FriendRequestInterface): RecyclerView.Adapter<FriendRequestViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendRequestViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return FriendRequestViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: FriendRequestViewHolder, position: Int) {
            holder?.bind(list.get(position), context, iface)
        }

        override fun getItemCount(): Int { return list.count() }

    }


    /**
     * Notification feed. iface is used only by the friend-request notification type, whose add and
     * decline buttons report through it.
     */
    class NotificationsAdapter(private val list: List<Notification>, private val context: BaseActivity, private val iface: Interfaces.FriendRequestInterface): RecyclerView.Adapter<NotificationViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return NotificationViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
            holder?.bind(list.get(position), context, iface)
        }

        override fun getItemCount(): Int { return list.count() }

    }


    /**
     * Grid variant of SquareFormatBeatAdapter; hideAuthor also hides a spacer when each holder is
     * created.
     */
    class GridSquareFormatBeatAdapter(private val list: List<Beat>, private val hideAuthor: Boolean, private val context: BaseActivity): RecyclerView.Adapter<GridSquareBeatViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GridSquareBeatViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return GridSquareBeatViewHolder(inflater, parent, hideAuthor)
        }

        override fun onBindViewHolder(holder: GridSquareBeatViewHolder, position: Int) {
            holder?.bind(list.get(position), context)
        }

        override fun getItemCount(): Int { return list.count() }

    }


    /**
     * One purchase record per row: the date and the time in two views, and a signed session amount
     * coloured by direction.
     */
    class PurchaseViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_purchase_history, parent, false)) {

        /**
         * Both formats use the device's default locale, so month names and the AM/PM marker follow
         * the device language. Each holder owns its own instances.
         */
        var dateFormat = SimpleDateFormat("d MMMM yyyy")
        var timeFormat = SimpleDateFormat("h:mm a")
        private var cell: View? = itemView
        private var date: TextView? = itemView?.findViewById(R.id.date)
        private var time: TextView? = itemView?.findViewById(R.id.time)
        private var value: TextView? = itemView?.findViewById(R.id.value)

        @SuppressLint("SetTextI18n")
        fun bind(purchase: UserPurchaseModel, context: BaseActivity) {
            // created_date is formatted once per pattern, so the date and time views describe the
            // same instant.
            date?.text = dateFormat.format(purchase?.created_date)
            time?.text = timeFormat.format(purchase?.created_date)
            // Credit is checked before cost, so a record with both nonzero shows only the credit
            // line. %,d adds the locale's grouping separator: 1200 shows as 1,200 in an English
            // locale.
            if (0 != purchase.credit) {
                var plural: String = if(purchase.credit > 1) {"s"} else ""
                value?.text = String.format("%,d Session%s", purchase.session_credit, plural)
                value?.setTextColor(ContextCompat.getColor(context, R.color.deep_teal))
            } else if (0 != purchase.cost) {
                var plural: String = if(purchase.cost > 1) {"s"} else ""
                value?.text = String.format("-%,d Session%s", purchase.session_cost, plural)
                value?.setTextColor(ContextCompat.getColor(context, R.color.error_red))
            }
            // PurchaseClickListener is used as a value rather than constructed, so every purchase
            // row shares one listener that receives only the tapped view.
            cell?.setOnClickListener(PurchaseClickListener)
        }
    }

    /**
     * Row for one legal document: its name, and a tap handled by a DocumentLinkClickListener
     * holding that document.
     */
    class DocumentViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_legal_document, parent, false)) {

        private var cell: View? = itemView
        private var title: TextView? = itemView?.findViewById(R.id.document_title)

        @SuppressLint("SetTextI18n")
        fun bind(value: Document, context: BaseActivity) {
            title?.text = value?.name
            // A new listener is built on every bind, so a recycled row never opens the document it
            // showed before.
            cell?.setOnClickListener(DocumentLinkClickListener(context, value))
        }
    }

    /**
     * Help category row with a container that holds one expandable question-and-answer entry per
     * topic.
     */
    class HelpCategoryViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_help_centre, parent, false)) {

        private var cell: View? = itemView
        private var title: TextView? = itemView?.findViewById(R.id.document_title)
        private var expanderHolder: LinearLayout? = itemView?.findViewById(R.id.expander_holder)

        @SuppressLint("SetTextI18n")
        fun bind(value: HelpCategory, context: BaseActivity) {
            title?.text = value?.name
            // Clearing first matters because holders are reused: without it a recycled row would
            // keep the previous category's topics and add the new ones below them.
            expanderHolder?.removeAllViews()
            // One ExpanderView per topic in list order, each built from the topic's question and
            // answer; a category with no topics leaves the container empty.
            value.topics.forEach { helpTopic ->
                val expanderView = ExpanderView(context, helpTopic.question, helpTopic.answer)
                expanderHolder?.addView(expanderView)
                expanderHolder?.invalidate()
            }
            // HelpCategoryClickListener is a shared value, the same listener for every category
            // row.
            cell?.setOnClickListener(HelpCategoryClickListener)
        }
    }

    class AnonymousAvatarViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_anonymous_mask, parent, false)) {

        private var cell: View? = itemView
        private var mask: ImageView? = itemView?.findViewById(R.id.mask)
        private var maskSelected: ImageView? = itemView?.findViewById(R.id.mask_selected)

        @SuppressLint("SetTextI18n")
        fun bind(value: AnonymousAvatar, context: BaseActivity, iface: Interfaces.MaskSelectionInterface) {
            // mask!! throws if the layout lacks the mask id. The image_url is loaded through Glide
            // tied to the activity, so the request stops when the activity is destroyed.
            Glide.with(context).load(value?.image_url).into(mask!!)
            // The tapped AnonymousAvatar is captured in a new listener on every bind, so a
            // recycled row reports its current mask.
            cell?.setOnClickListener(AnonymousAvatarClickListener(iface, value))
        }
    }

    /**
     * Preview tile for one LocalAttachmentHolder: the image plus an optional badge in source.
     */
    class LocalAttachmentViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_attachment_local, parent, false)) {

        private var cell: View? = itemView
        private var image: ImageView? = itemView?.findViewById(R.id.image)
        private var source: ImageView? = itemView?.findViewById(R.id.source)

    @SuppressLint("SetTextI18n")
    fun bind(value: LocalAttachmentHolder, context: Activity, callback: ViewHolderCallback, editing: Boolean) {
        // type_id picks the image source: 1 loads localUri, 2 the thumbnailBitmap held in memory,
        // 3 and 4 load thumbnailUri and add a YouTube or Vimeo badge in source. Any other value
        // sets neither an image nor a click listener.
        if (value.type_id == 1) {
            Glide.with(context).load(value?.localUri).into(image!!)
            // Hiding source for the first two types removes a badge left on a recycled tile that
            // last showed a video.
            source?.visibility = View.GONE
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // The position is read at tap time, so it reflects moves and removals made
                    // after this bind.
                    callback.itemWasClicked(adapterPosition)
                }
            })
        } else if (value.type_id == 2) {
            Glide.with(context).load(value?.thumbnailBitmap).into(image!!)
            source?.visibility = View.GONE
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    callback.itemWasClicked(adapterPosition)
                }
            })
        } else if (value.type_id == 3) {
            Glide.with(context).load(value?.thumbnailUri).into(image!!)
            // source is made visible before its badge is loaded; source!! throws if the layout
            // lacks that id.
            source?.visibility = View.VISIBLE
            Glide.with(context).load(R.drawable.youtube).into(source!!)
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    callback.itemWasClicked(adapterPosition)
                }
            })
        } else if (value.type_id == 4) {
            Glide.with(context).load(value?.thumbnailUri).into(image!!)
            source?.visibility = View.VISIBLE
            Glide.with(context).load(R.drawable.vimeo).into(source!!)
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    callback.itemWasClicked(adapterPosition)
                }
            })
        }

        // In editing mode thumbnailUri is loaded after the type-specific image. Glide cancels an
        // earlier request when a new one targets the same ImageView, so the thumbnail is what ends
        // up shown, even on type 1 and 2 tiles.
        if (editing) {
            Glide.with(context).load(value?.thumbnailUri).into(image!!)
        }
    }
    }


    /**
     * Selectable friend row. Its tick state lives in the holder and is reset from selectedUsers on
     * every bind, so a recycled holder starts from the list's state rather than from its last tap.
     */
    class ChatFriendViewHolder : RecyclerView.ViewHolder {

        /**
         * Read and flipped by the click listener. Between binds it is the only record of taps,
         * because taps are reported to interaction and never written into selectedUsers here.
         */
        private var selected = false

        private var cell: View? = null
        private var avatar: LyfAvatar? = null
        private var displayName: TextView? = null
        private var name: TextView? = null
        private var selectedImage: ImageView? = null
        /**
         * Reference to the adapter's chosen users; bind only asks it contains.
         */
        private var selectedUsers: List<Creator> = emptyList()
        private var interaction: Interfaces.UserSelectionInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.UserSelectionInterface,
            selected : List<Creator>


        ) : super(inflater.inflate(R.layout.cell_friend, parent, false)) {

            cell = itemView
            avatar = itemView.findViewById(R.id.avatar)
            displayName = itemView.findViewById(R.id.display_name)
            name = itemView.findViewById(R.id.name)
            selectedImage = itemView.findViewById(R.id.selected_bg)
            // selected and iface are stored once per holder since they are the same for every row
            // of the adapter.
            selectedUsers = selected

            interaction = iface
        }

        fun bind(post: Creator) {

            avatar?.loadImage(post.avatarUrl)

            // Tapping the avatar forwards to the row through performClick, so both targets toggle
            // selection through the same listener instead of the avatar doing something else.
            avatar?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    cell?.performClick()
                }

            })


            name?.text = post.name

            displayName?.text = String.format("@%s",post.displayName)

            // contains uses Creator.equals; if Creator does not override equals, only the very
            // same object instance counts as selected.
            if(selectedUsers.contains(post)){
                selected = true
                selectedImage?.visibility = View.VISIBLE
            }else{
                selected = false
                selectedImage?.visibility = View.GONE
            }

            // Each tap flips the state: from unselected it shows the tick and reports
            // userSelected, from selected it hides it and reports userDeselected. Example: bound
            // unselected and tapped twice, iface gets userSelected and then userDeselected for the
            // same Creator.
            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if(!selected){
                        selectedImage?.visibility = View.VISIBLE
                        selected = true
                        interaction?.userSelected(post)
                    }else{

                        selectedImage?.visibility = View.GONE
                        selected = false
                        interaction?.userDeselected(post)
                    }


                }
            })

        }

    }


    /**
     * Chip for a chosen category.
     */
    class CategoryChipViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var name: TextView? = null
        private var interaction: Interfaces.CategorySelectionInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.CategorySelectionInterface


        ) : super(inflater.inflate(R.layout.category_chip, parent, false)) {

            cell = itemView
            name = itemView.findViewById(R.id.chip_title)
            interaction = iface
        }

        fun bind(post: Category) {


            name?.text = post.name

            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The Category is captured per bind, so a recycled chip reports the category
                    // it shows now.
                    interaction?.categoryDeselected(post)
                }
            })

        }

    }


    /**
     * Chip in the mention suggestions.
     */
    class TagUserChipViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var name: TextView? = null
        private var avatar: LyfAvatar? = null
        private var interaction: Interfaces.UserSelectionInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.UserSelectionInterface


        ) : super(inflater.inflate(R.layout.tag_user_chip, parent, false)) {

            cell = itemView
            name = itemView.findViewById(R.id.chip_title)
            avatar = itemView.findViewById(R.id.avatar)
            interaction = iface
        }

        fun bind(post: Creator) {


            name?.text = String.format("@%s",post.displayName)
            avatar?.loadImage(post.avatarUrl)
            avatar?.setFullscreenAction(false)

            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // A tap reports userSelected with the Creator bound to this chip.
                    interaction?.userSelected(post)
                }
            })

        }

    }


    /**
     * Country chip: the name and a flag string derived from the code.
     */
    class LocationChipViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var title: TextView? = null
        private var chipFlag: TextView? = null
        private var interaction: Interfaces.CountrySelectedInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.CountrySelectedInterface


        ) : super(inflater.inflate(R.layout.location_chip, parent, false)) {

            cell = itemView
            title = itemView.findViewById(R.id.chip_title)
            chipFlag = itemView.findViewById(R.id.chip_flag)

            interaction = iface
        }

        fun bind(name: String, code: String) {

            title?.text = String.format("%s",name)
            // The flag text is whatever Util.countryCodeToEmoji returns for code; the %s format
            // only turns it into a String.
            chipFlag?.text = String.format("%s", Util.countryCodeToEmoji(code))

            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // countrySelected receives the code first and the name second, the reverse of
                    // bind's parameter order.
                    interaction?.countrySelected(code,name)
                }
            })

        }

    }


    /**
     * Chip for a chosen chat participant.
     */
    class ChatChipViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var name: TextView? = null
        private var interaction: Interfaces.UserSelectionInterface? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup,
            iface: Interfaces.UserSelectionInterface


        ) : super(inflater.inflate(R.layout.chat_chip, parent, false)) {

            cell = itemView
            name = itemView.findViewById(R.id.chip_title)
            interaction = iface
        }

        fun bind(post: Creator) {


            name?.text = String.format("@%s",post.displayName)

            cell?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // A tap reports userDeselected with the chip's Creator; the chip stays on
                    // screen until the list changes and the adapter is notified.
                    interaction?.userDeselected(post)
                }
            })

        }

    }


    /**
     * Participant row in a group chat with three tap targets.
     */
    class MultiUserChatViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var avatar: LyfAvatar? = null
        private var displayName: TextView? = null
        private var videoCall: ImageView? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup


        ) : super(inflater.inflate(R.layout.cell_multi_user_chat, parent, false)) {

            cell = itemView
            avatar = itemView.findViewById(R.id.avatar)
            displayName = itemView.findViewById(R.id.display_name)
            videoCall = itemView.findViewById(R.id.video_call)

        }

        fun bind(post: ThreadUser, context: BaseActivity) {

            avatar?.loadImage(post.avatarUrl)

            displayName?.text = post.name
            // The video icon, the avatar and the rest of the row each get their own listener
            // object built from the activity and the ThreadUser.
            videoCall?.setOnClickListener(MultiUserChatVideoCallClick(context, post))

            avatar?.setOnClickListener(MultiUserChatProfileClickOne(context, post))

            cell?.setOnClickListener(MultiUserChatProfileClickTwo(context, post))


        }

    }


    class FriendViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var avatar: LyfAvatar? = null
        private var displayName: TextView? = null
        private var chatBadge: ImageView? = null
        private var name: TextView? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup


        ) : super(inflater.inflate(R.layout.cell_friend, parent, false)) {

            cell = itemView
            avatar = itemView.findViewById(R.id.avatar)
            displayName = itemView.findViewById(R.id.display_name)
            name = itemView.findViewById(R.id.name)
            chatBadge = itemView.findViewById(R.id.chat_badge)

        }

        fun bind(post: Creator, context: BaseActivity, chat: Boolean) {

            avatar?.loadImage(post.avatarUrl)

            name?.text = post.name

            displayName?.text = String.format("@%s",post.displayName)

            avatar?.setOnClickListener(FriendProfileClickListener(context, post))

            cell?.setOnClickListener(FriendRowProfileClickListener(context, post))

            // The badge listener is still attached when chat is false, but a GONE view receives no
            // touches, so it has no effect then.
            if(chat){
                chatBadge?.visibility = View.VISIBLE
            }else{
                chatBadge?.visibility = View.GONE
            }

            // The chat listener is rebuilt on every bind with the current Creator.
            chatBadge?.setOnClickListener(FriendChatClickListener(context, post))

        }

    }


    /**
     * Row in a post's reaction list: who reacted, and with which of five icons.
     */
    class ReactionViewHolder : RecyclerView.ViewHolder {

        private var cell: View? = null
        private var avatar: LyfAvatar? = null
        private var displayName: TextView? = null
        private var reaction: ImageView? = null

        constructor(
            inflater: LayoutInflater,
            parent: ViewGroup


        ) : super(inflater.inflate(R.layout.cell_reaction, parent, false)) {

            cell = itemView
            avatar = itemView.findViewById(R.id.avatar)
            displayName = itemView.findViewById(R.id.display_name)
            reaction = itemView.findViewById(R.id.reaction)

        }

        fun bind(post: ReactionBreakdown, context: BaseActivity) {

            avatar?.loadImage(post.avatar_url)

            displayName?.text = String.format("@%s",post.display_name)

            avatar?.setOnClickListener(ReactionAvatarProfileClickListener(context, post))

            cell?.setOnClickListener(ReactionRowProfileClickListener(context, post))


            // type_id values 1 to 5 each load one reaction drawable into reaction; any other value
            // starts no load.
            when(post.type_id){

                // The cast selects Glide's FragmentActivity overload and throws ClassCastException
                // if the activity is not a FragmentActivity.
                1 -> Glide.with(context as FragmentActivity).load(R.drawable.react_1_support).into(reaction!!)

                2 -> Glide.with(context as FragmentActivity).load(R.drawable.react_2_strength).into(reaction!!)


                3 -> Glide.with(context as FragmentActivity).load(R.drawable.react_3_inspire2).into(reaction!!)


                4 -> Glide.with(context as FragmentActivity).load(R.drawable.react_4_respect).into(reaction!!)

                5 -> Glide.with(context as FragmentActivity).load(R.drawable.react_5_relate).into(reaction!!)


            }


        }

    }


    // A user row of NotificationUserAdapter: the avatar and "@name".
    class NotificationUserViewHolder(inflater: LayoutInflater, parent: ViewGroup, iface: Interfaces.NotificationInterface) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_reaction, parent, false)) {
        private val avatar: LyfAvatar? = itemView.findViewById(R.id.avatar)
        private val displayName: TextView? = itemView.findViewById(R.id.display_name)

        fun bind(creator: Creator, context: BaseActivity) {
            avatar?.loadImage(creator.avatarUrl)
            displayName?.text = String.format("@%s", creator.displayName)
        }
    }

    class CommentReactionViewHolder(
        inflater: LayoutInflater, parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_reaction, parent, false)) {
        private var cell: View? = itemView
        private var avatar: LyfAvatar? = itemView.findViewById(R.id.avatar)
        private var displayName: TextView? = itemView.findViewById(R.id.display_name)
        private var reaction: ImageView? = itemView.findViewById(R.id.reaction)

        fun bind(post: ReactionBreakdown, context: BaseActivity) {
            avatar?.loadImage(post.avatar_url)
            displayName?.setText(String.format("@%s", post.display_name))
            avatar?.setOnClickListener(CommentReactionUserClickListener(context, post))
            cell?.setOnClickListener(CommentReactionUserRowClickListener(context, post))

            // Type 1 loads the agree drawable and type 2 the disagree drawable; these match the
            // codes the comment rows send through reactToComment.
            when (post.type_id) {
                1 -> {
                    Glide.with(context as FragmentActivity)
                        .load(R.drawable.agree)
                        .into(reaction!!)
                }
                2 -> {
                    Glide.with(context as FragmentActivity)
                        .load(R.drawable.disagree)
                        .into(reaction!!)
                }
            }
        }
    }
    /**
     * Feed cell for one Post: header, text with View More, beat bar, attachments, reaction
     * summary, the support label and a preview of up to two comments. controller receives post and
     * comment reactions; owner is copied into isOwner and picks the options sheet. Every lateinit
     * view is assigned in init, and because findViewById results are checked when stored into
     * non-null fields, a missing id in cell_post fails during construction rather than during
     * bind.
     */
    class BeatPostViewHolder(inflater: LayoutInflater, parent: ViewGroup, controller: Interfaces.ReactionInterface, owner: Boolean) : RecyclerView.ViewHolder(inflater.inflate(
            R.layout.cell_post,
            parent,
            false
        ))
    {
        /**
         * Fields without private, such as cell, responseBar, touchArea and the reaction views, can
         * be reached by code that receives this holder; bind hands this holder to
         * BeatPostTouchListener.
         */
        lateinit var cell: View
        private lateinit var profile: LyfAvatar
        private lateinit var moreOptions: ImageView
        private lateinit var date: TextView
        private lateinit var displayName: TextView
        private lateinit var text: TextView
        private lateinit var singleImage: RoundedImageView
        private lateinit var photoHolder: LinearLayout
        private lateinit var photoRoll: HorizontalScrollView
        private lateinit var videoOverlay: ConstraintLayout
        private lateinit var videoSource: ImageView

        private lateinit var reactions: LinearLayout
        private lateinit var reactPrompt: LinearLayout
        private lateinit var commentPrompt: LinearLayout

        //HyperLink
        private lateinit var HyperlinkContainer: ConstraintLayout
        private lateinit var HyperlinkTitle: TextView
        private lateinit var HyperlinkDesc: TextView
        private lateinit var HyperlinkImage: ImageView

        //three_options
        private lateinit var responseContainer:LinearLayout
        lateinit var responseBar: ConstraintLayout
        private lateinit var support: LinearLayout
        private lateinit var comment: LinearLayout
        private lateinit var share: LinearLayout

        //Reactions
        lateinit var touchArea: ConstraintLayout
        lateinit var reactBackground: ImageView
        lateinit var reaction1: ImageView
        lateinit var reaction2: ImageView
        lateinit var reaction3: ImageView
        lateinit var reaction4: ImageView
        lateinit var reaction5: ImageView
        lateinit var react1title: TextView
        lateinit var react2title: TextView
        lateinit var react3title: TextView
        lateinit var react4title: TextView
        lateinit var react5title: TextView

        lateinit var currentSupportResponse: ImageView
        lateinit var currentSupportText: TextView

        lateinit var reactCount: TextView
        lateinit var commentCount: TextView

        private lateinit var react1Image: ImageView
        private lateinit var react2Image: ImageView
        private lateinit var react3Image: ImageView
        private lateinit var react4Image: ImageView
        private lateinit var react5Image: ImageView

        //beat bar
        private lateinit var beatBar: ConstraintLayout
        private lateinit var beatTitle: TextView
        private lateinit var beatImage: ImageView
        private lateinit var beatPrivacy: ImageView

        //Comments Preview
        private lateinit var commentPreviewLayout: ConstraintLayout
        private lateinit var commentPreviewCount: TextView
        private lateinit var commentViewAll: TextView
        private lateinit var comment1Container: ConstraintLayout
        private lateinit var comment1Avatar: LyfAvatar
        private lateinit var comment1DisplayName: TextView
        private lateinit var comment1Date: TextView
        private lateinit var comment1Text: TextView
        private lateinit var comment1PhotoContainer: ConstraintLayout
        private lateinit var comment1SinglePhoto: RoundedImageView
        private lateinit var comment1PhotoRoll: HorizontalScrollView
        private lateinit var comment1PhotoHolder: LinearLayout
        private lateinit var comment1AgreeIcon: ImageView
        private lateinit var comment1AgreeCount: TextView
        private lateinit var comment1AgreePrompt: TextView
        private lateinit var comment1DisagreeIcon: ImageView
        private lateinit var comment1DisagreeCount: TextView
        private lateinit var comment1DisagreePrompt: TextView
        private lateinit var comment1ReplyPrompt: TextView
        private lateinit var comment2Container: ConstraintLayout
        private lateinit var comment2Avatar: LyfAvatar
        private lateinit var comment2DisplayName: TextView
        private lateinit var comment2Date: TextView
        private lateinit var comment2Text: TextView
        private lateinit var comment2PhotoContainer: ConstraintLayout
        private lateinit var comment2SinglePhoto: RoundedImageView
        private lateinit var comment2PhotoRoll: HorizontalScrollView
        private lateinit var comment2PhotoHolder: LinearLayout
        private lateinit var comment2AgreeIcon: ImageView
        private lateinit var comment2AgreeCount: TextView
        private lateinit var comment2AgreePrompt: TextView
        private lateinit var comment2DisagreeIcon: ImageView
        private lateinit var comment2DisagreeCount: TextView
        private lateinit var comment2DisagreePrompt: TextView
        private lateinit var comment2ReplyPrompt: TextView
        private lateinit var comment1VideoOverlay: ConstraintLayout
        private lateinit var comment2VideoOverlay: ConstraintLayout
        private lateinit var comment1VideoSource: ImageView
        private lateinit var comment2VideoSource: ImageView

        //Comment breakdown
        private lateinit var comment1BreakdownPrompt: LinearLayout
        private lateinit var comment2BreakdownPrompt: LinearLayout

        /**
         * Set from owner in init and read in bind and in the tap handlers, where it selects
         * PostOptionsBottomSheet over ViewerPostOptionsBottomSheet.
         */
        var isOwner = false
        /**
         * Used only for dates 30 or more days away; the pattern is the month name, day and year in
         * the default locale.
         */
        var simpleDateFormat = SimpleDateFormat("MMMM d, yyyy")
        /**
         * The reaction sink: reactToPost from the popup and reactToComment from the preview's
         * agree and disagree prompts.
         */
        var responseIface: Interfaces.ReactionInterface = controller

        /**
         * init runs once per holder, so each findViewById below runs once, not on every bind.
         */
        init {
            isOwner = owner

            cell = itemView
            comment1BreakdownPrompt = itemView.findViewById(R.id.comment1_breakdown_holder)
            comment2BreakdownPrompt = itemView.findViewById(R.id.comment2_breakdown_holder)


            beatBar = itemView.findViewById(R.id.beat_bar)
            beatTitle = itemView.findViewById(R.id.beat_title)
            beatPrivacy = itemView.findViewById(R.id.beat_privacy)
            beatImage = itemView.findViewById(R.id.beat_image)
            comment1AgreePrompt = itemView.findViewById(R.id.comment1_agree)
            comment1DisagreePrompt = itemView.findViewById(R.id.comment1_disagree)
            comment1ReplyPrompt = itemView.findViewById(R.id.comment1_reply)
            comment2AgreePrompt = itemView.findViewById(R.id.comment2_agree)
            comment2DisagreePrompt = itemView.findViewById(R.id.comment2_disagree)
            comment2ReplyPrompt = itemView.findViewById(R.id.comment2_reply)
            comment1PhotoContainer = itemView.findViewById(R.id.comment1_photo_container)
            comment2PhotoContainer = itemView.findViewById(R.id.comment2_photo_container)
            comment1SinglePhoto = itemView.findViewById(R.id.comment1_single_photo)
            comment2SinglePhoto = itemView.findViewById(R.id.comment2_single_photo)
            comment1PhotoRoll = itemView.findViewById(R.id.comment1_photo_roll)
            comment2PhotoRoll = itemView.findViewById(R.id.comment2_photo_roll)
            comment1PhotoHolder = itemView.findViewById(R.id.comment1_photo_holder)
            comment2PhotoHolder = itemView.findViewById(R.id.comment2_photo_holder)

            HyperlinkContainer = itemView.findViewById(R.id.hyperlink_attachment)
            HyperlinkTitle = itemView.findViewById(R.id.hyperlink_title)
            HyperlinkDesc = itemView.findViewById(R.id.hyperlink_desc)
            HyperlinkImage = itemView.findViewById(R.id.hyperlink_image)

            photoRoll = itemView.findViewById(R.id.photo_roll)
            photoHolder = itemView.findViewById(R.id.photo_holder)
            singleImage = itemView.findViewById(R.id.single_photo)
            videoOverlay = itemView.findViewById(R.id.video_overlay)
            videoSource = itemView.findViewById(R.id.video_source)

            text = itemView.findViewById(R.id.text)
            displayName = itemView.findViewById(R.id.display_name)
            date = itemView.findViewById(R.id.date)
            moreOptions = itemView.findViewById(R.id.more_options)
            profile = itemView.findViewById(R.id.profile)

            responseContainer = itemView.findViewById(R.id.support_responses)
            responseBar = itemView.findViewById(R.id.response_bar)
            support = itemView.findViewById(R.id.support)
            comment = itemView.findViewById(R.id.comment)
            share = itemView.findViewById(R.id.share)

            touchArea = itemView.findViewById(R.id.touch_area)
            reactBackground = itemView.findViewById(R.id.reaction_background)
            reaction1 = itemView.findViewById(R.id.react1)
            reaction2 = itemView.findViewById(R.id.react2)
            reaction3 = itemView.findViewById(R.id.react3)
            reaction4 = itemView.findViewById(R.id.react4)
            reaction5 = itemView.findViewById(R.id.react5)

            react1title = itemView.findViewById(R.id.react1_label)
            react2title = itemView.findViewById(R.id.react2_label)
            react3title = itemView.findViewById(R.id.react3_label)
            react4title = itemView.findViewById(R.id.react4_label)
            react5title = itemView.findViewById(R.id.react5_label)

            currentSupportResponse = itemView.findViewById(R.id.current_support_response)
            currentSupportText = itemView.findViewById(R.id.current_support_text)

            reactCount = itemView.findViewById(R.id.support_count)
            commentCount = itemView.findViewById(R.id.comment_count)

            react1Image = itemView.findViewById(R.id.response_1)
            react2Image = itemView.findViewById(R.id.response_2)
            react3Image = itemView.findViewById(R.id.response_3)
            react4Image = itemView.findViewById(R.id.response_4)
            react5Image = itemView.findViewById(R.id.response_5)

            //Comments Preview
            commentPreviewLayout = itemView.findViewById(R.id.comments_preview)
            commentPreviewCount = itemView.findViewById(R.id.comment_preview_count)
            commentViewAll = itemView.findViewById(R.id.view_all_comments)
            comment1Container = itemView.findViewById(R.id.comment1)
            comment1Avatar = itemView.findViewById(R.id.comment1_avatar)
            comment1DisplayName = itemView.findViewById(R.id.comment1_display_name)
            comment1Date = itemView.findViewById(R.id.comment1_date)
            comment1Text = itemView.findViewById(R.id.comment1_text)
            comment1AgreeIcon = itemView.findViewById(R.id.comment1_agree_icon)
            comment1AgreeCount = itemView.findViewById(R.id.comment1_agree_count)
            comment1DisagreeIcon = itemView.findViewById(R.id.comment1_disagree_icon)
            comment1DisagreeCount = itemView.findViewById(R.id.comment1_disagree_count)
            comment2Container = itemView.findViewById(R.id.comment2)
            comment2Avatar = itemView.findViewById(R.id.comment2_avatar)
            comment2DisplayName = itemView.findViewById(R.id.comment2_display_name)
            comment2Date = itemView.findViewById(R.id.comment2_date)
            comment2Text = itemView.findViewById(R.id.comment2_text)
            comment2AgreeIcon = itemView.findViewById(R.id.comment2_agree_icon)
            comment2AgreeCount = itemView.findViewById(R.id.comment2_agree_count)
            comment2DisagreeIcon = itemView.findViewById(R.id.comment2_disagree_icon)
            comment2DisagreeCount = itemView.findViewById(R.id.comment2_disagree_count)
            comment1VideoOverlay = itemView.findViewById(R.id.comment1_video_overlay)
            comment2VideoOverlay = itemView.findViewById(R.id.comment2_video_overlay)
            comment1VideoSource = itemView.findViewById(R.id.comment1_video_source)
            comment2VideoSource = itemView.findViewById(R.id.comment2_video_source)
        }

        // Walks up the view hierarchy and tells every enclosing ScrollView whether to intercept touches
        fun requestDisallowParentInterceptTouchEvent(view: View, disallow: Boolean) {
            var current = view
            // The loop stops when a parent is not a View, as happens at the top of the window's
            // hierarchy, so each ancestor is visited once. Only ScrollView ancestors are told;
            // HorizontalScrollView is not a ScrollView subclass and is passed over.
            while (current.parent != null && current.parent is View) {
                if (current.parent is ScrollView) {
                    current.parent.requestDisallowInterceptTouchEvent(disallow)
                }
                // The cast is checked by the loop condition, so it cannot fail here.
                current = current.parent as View
            }
        }

        @SuppressLint("SetTextI18n")
        fun bind(post: Post, beat: Beat?, context: BaseActivity)
        {
            profile!!.loadImage(post?.creator?.avatarUrl)

            // createdDate is epoch milliseconds. The ladder below is tested from the largest unit
            // down and the first match wins. Math.abs makes it work for either order of the two
            // instants, since daysBetween(now, target) is negative for a past date.
            val targetDate = DateTime(post.createdDate)
            val currentDate = DateTime.now()

            // Worked examples for a past post: 45 days shows the full date, 20 days gives
            // weeksBetween 2 and shows 2w, 10 days shows 10d, exactly 1 day shows 1 Day Ago, 3
            // hours shows 3h, 1 hour shows 1 Hour Ago, 30 minutes shows 30m, and 4 minutes shows
            // Just Now.
            val daysBetween = Days.daysBetween(currentDate, targetDate)
            if (Math.abs(daysBetween.days) >= 30)
            {
                //date older than 30 days
                date?.setText(simpleDateFormat.format(Date(post.createdDate)))
            }
            else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 14)
            {
                // For 14 to 29 days weeksBetween gives 2, 3 or 4, the number of whole weeks.
                val weeksBetween = Weeks.weeksBetween(currentDate, targetDate)

                if (Math.abs(weeksBetween.weeks) > 1)
                {
                    //weeks in plural
                    date?.setText(String.format("%sw", Math.abs(weeksBetween.weeks)))
                }
                else
                {
                    //weeks in singular
                    date?.setText(String.format("%s Week Ago", Math.abs(weeksBetween.weeks)))
                }
            }
            else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 1)
            {
                val daysBetween = Days.daysBetween(currentDate, targetDate)

                if (Math.abs(daysBetween.days) > 1)
                {
                    //days in plural
                    date?.setText(String.format("%sd", Math.abs(daysBetween.days)))
                }
                else
                {
                    //days in singular
                    date?.setText(String.format("%s Day Ago", Math.abs(daysBetween.days)))
                }
            }
            else if (Math.abs(Hours.hoursBetween(currentDate, targetDate).hours) >= 1)
            {
                val hoursBetween = Hours.hoursBetween(currentDate, targetDate)
                if (Math.abs(hoursBetween.hours) > 1)
                {
                    //hours in plural
                    date?.setText(String.format("%sh", Math.abs(hoursBetween.hours)))
                }
                else
                {
                    //hours in singular
                    date?.setText(String.format("%s Hour Ago", Math.abs(hoursBetween.hours)))
                }
            }
            else if (Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) >= 5)
            {
                val minutesBetween = Minutes.minutesBetween(currentDate, targetDate)
                date?.setText(String.format("%sm", Math.abs(minutesBetween.minutes)))

            }
            else /* Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) < 5 */
            {
                date?.setText("Just Now")
            }

            // Text over 240 characters is cut to its first 237, followed by "... " and a mint View
            // More span, and isExpanded is reset to false, so each bind starts collapsed. Example:
            // a 300-character post shows 237 characters, the ellipsis and View More; a
            // 240-character post shows in full with no link.
            if (post.text != null && !post.text.isEmpty() && post.text.length > 240)
            {
                val text = SpannableStringBuilder()
                // 237 characters plus "... " is 241, so the collapsed text with its link is never
                // shorter than the 240-character limit it replaces.
                val cut = String.format("%s... ", post.text.subSequence(0, 237))
                val longText = SpannableString(cut)

                val viewMore = SpannableString("View More")

                val color = context.getColor(R.color.bright_mint)
                viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                text.append(longText)
                text.append(viewMore)

                this.text?.setText(text, TextView.BufferType.SPANNABLE)
                post.isExpanded = false
            }
            else
            {
                this.text?.setText(post.text)
            }

            this.text?.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View?)
                {
                    // Taps toggle using isExpanded kept on the Post object, so the state follows
                    // the post rather than the recycled holder; text of 240 characters or fewer
                    // ignores taps.
                    if (post.text.length > 240)
                    {
                        if (post.isExpanded)
                        {
                            val text = SpannableStringBuilder()
                            val cutText = String.format("%s... ", post.text.subSequence(0, 237))
                            val longText = SpannableString(cutText)

                            val viewMore = SpannableString("View More")
                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            this@BeatPostViewHolder.text?.setText(text, TextView.BufferType.SPANNABLE)
                            post.isExpanded = false
                        }
                        else
                        {
                            // The expanded form is the full text, a space and a mint View Less
                            // span; the next tap goes back to the 237-character cut.
                            val text = SpannableStringBuilder()
                            val cutText = String.format("%s ", post.text)
                            val longText = SpannableString(cutText)

                            val viewMore = SpannableString("View Less")
                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            this@BeatPostViewHolder.text?.setText(text, TextView.BufferType.SPANNABLE)
                            post.isExpanded = true
                        }
                    }
                }
            })

            // LinkMovementMethod lets the ClickableSpan mentions in the two comment previews react
            // to taps; without it the spans would only colour the text.
            comment1Text?.setMovementMethod(LinkMovementMethod.getInstance())
            comment1Text?.setLinkTextColor(ContextCompat.getColor(context!!, R.color.bright_mint))
            comment2Text?.setMovementMethod(LinkMovementMethod.getInstance())
            comment2Text?.setLinkTextColor(ContextCompat.getColor(context!!, R.color.bright_mint))

            // The bar appears only when the post carries its beat. Privacy icon: permissionTypeId
            // 1 with anonymousAvatarId 0 shows public_post, 1 with a null or nonzero avatar id
            // shows anonymous_post, 2 shows private_post, and a null or other id starts no load.
            if (post.beat != null)
            {
                beatBar?.visibility = View.VISIBLE
                beatTitle?.setText(post.beat.name)

                Glide.with(context)
                        .load(post.beat.bannerUrl)
                        .into(beatImage!!)

                val privacyId = post.beat.permissionTypeId

                if (privacyId != null)
                {
                    if (privacyId == 1)
                    {
                        val anon = post.beat.anonymousAvatarId

                        if (anon != null)
                        {
                            if (anon == 0)
                            {
                                Glide.with(context)
                                        .load(R.drawable.public_post)
                                        .into(beatPrivacy!!)
                            }
                            else
                            {
                                Glide.with(context)
                                        .load(R.drawable.anonymous_post)
                                        .into(beatPrivacy!!)
                            }
                        }
                        else
                        {
                            Glide.with(context)
                                    .load(R.drawable.anonymous_post)
                                    .into(beatPrivacy!!)
                        }

                    }
                    else if (privacyId == 2)
                    {
                        Glide.with(context)
                                .load(R.drawable.private_post)
                                .into(beatPrivacy!!)
                    }
                }

                // Tapping the bar goes to OpenBeatDetailFromPostListener built from the post,
                // separate from the row's own click set further down.
                beatBar?.setOnClickListener(OpenBeatDetailFromPostListener(context, post))
            }
            else
            {
                beatBar?.visibility = View.GONE
            }

            // Null and empty text both hide the text view, so posts that carry only attachments
            // leave no blank space for it.
            if (post.text == null || post.text.isEmpty())
            {
                text?.visibility = View.GONE
            }
            else
            {
                text?.visibility = View.VISIBLE
            }

            // anonymousFlag 1 shows the anonymous label and removes the click listener, so the
            // creator's profile cannot be opened from the name.
            if (post.creator?.anonymousFlag == 1)
            {
                displayName?.setText(context.getString(R.string.privacy_anonymous))
                displayName?.setOnClickListener(null)
            }
            else
            {
                displayName?.setText(post?.creator?.displayName)
                displayName?.setOnClickListener(PostCreatorClickListener(context, post))
            }

            // Owners see the options button only while beat.statusId is at most 1; everyone else
            // always sees it. For owners beat and its statusId are read with !!, so neither may be
            // null.
            if (isOwner)
            {
                moreOptions?.visibility = View.VISIBLE

                if (beat?.statusId!! > 1)
                {
                    moreOptions?.visibility = View.GONE
                }
            }
            else
            {
                moreOptions?.visibility = View.VISIBLE
            }

            // shared with the touch listener, which keeps reading and updating it
            val totalReaction = Ref.IntRef()
            totalReaction.element = 0

            // All five icons are hidden first so only types with a positive count reappear,
            // whatever the recycled row showed before.
            react1Image?.visibility = View.GONE
            react2Image?.visibility = View.GONE
            react3Image?.visibility = View.GONE
            react4Image?.visibility = View.GONE
            react5Image?.visibility = View.GONE

            // Example: support entries type 1 count 3, type 4 count 2 and type 2 count 0 give a
            // total of 5 with icons 1 and 4 visible. An entry whose typeId is outside 1 to 5 still
            // adds to the total but shows no icon.
            for (react in post.support)
            {
                if (react.count > 0)
                {
                    // The total lives in the shared IntRef so the touch listener built below
                    // starts from the same number this bind computed.
                    totalReaction.element += react.count

                    when (react.typeId)
                    {
                        1 -> react1Image?.visibility = View.VISIBLE
                        2 -> react2Image?.visibility = View.VISIBLE
                        3 -> react3Image?.visibility = View.VISIBLE
                        4 -> react4Image?.visibility = View.VISIBLE
                        5 -> react5Image?.visibility = View.VISIBLE
                    }
                }
            }

            // The bar shows when there is at least one reaction or one comment, and stays hidden
            // for a post with neither.
            if (totalReaction.element > 0 || post.commentCount > 0)
            {
                responseContainer?.setOnClickListener(PostReactionsClickListener(post, context))

                responseBar?.visibility = View.VISIBLE

                // Comment text: 1 gives "1 Comment", 3 gives "3 Comments", and 0 gives an empty
                // string instead of "0 Comments".
                commentCount?.text = if(post.commentCount != 0) String.format("%s Comment%s", post.commentCount, if (post.commentCount > 1) "s" else "") else ""
                // The reaction count is likewise empty rather than 0 when only comments exist.
                reactCount?.text = if(totalReaction.element != 0) totalReaction.element.toString() else ""
            }
            else
            {
                responseBar?.visibility = View.GONE
            }

            // supportTypeId chooses the look of the support button: 0 the neutral prompt in the
            // disabled text colour, 1 to 5 that reaction's icon, label and colour; any other value
            // starts no load and sets no label.
            when (post.supportTypeId)
            {
                0 -> {

                    Glide.with(context)
                            .load(R.drawable.support_prompt)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "Support"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.disabled_button_text))
                }
                //SUPPORT YOU
                1 -> {
                    Glide.with(context)
                            .load(R.drawable.react_1_support)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "I Support You"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.another_mint_color))
                }
                //STAY STRONG
                2 -> {
                    Glide.with(context)
                            .load(R.drawable.react_2_strength)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "Stay Strong"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.react_orange))
                }
                //INSPIRE YOU
                3 -> {
                    Glide.with(context)
                            .load(R.drawable.react_3_inspire2)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "Inspired"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.react_inspire))
                }
                //RESPECT YOU
                4 -> {
                    Glide.with(context)
                            .load(R.drawable.react_4_respect)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "Respect"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.react_respect))
                }
                //I RELATE
                5 -> {
                    Glide.with(context)
                            .load(R.drawable.react_5_relate)
                            .into(currentSupportResponse!!)

                    currentSupportText?.text = "I Relate"
                    currentSupportText?.setTextColor(ContextCompat.getColor(context!!, R.color.react_relate))
                }
            }

            // minWidth and the link card are reset before the switch because only type 6 changes
            // them; without this a recycled holder that showed a link would keep a 300dp minimum
            // text width and a visible card.
            text?.minWidth = 0
            HyperlinkContainer?.visibility = View.GONE
            when (post.attachments.size)
            {
                0 -> {
                    singleImage?.visibility = View.GONE
                    photoRoll?.visibility = View.GONE
                    videoOverlay?.visibility = View.GONE
                }
                1 -> {
                    singleImage?.visibility = View.VISIBLE
                    photoRoll?.visibility = View.GONE

                    // For a single attachment typeId picks the display: 1 loads url as a photo, 2
                    // to 4 load thumbnailUrl under the overlay with a badge in videoSource, and 6
                    // shows the link card. DiskCacheStrategy.ALL makes Glide keep both the
                    // original download and the resized result on disk.
                    when (post.attachments[0].typeId)
                    {
                        1 -> {
                            videoOverlay?.visibility = View.GONE

                            Glide.with(context)
                                    .load(post.attachments[0].url)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        2 -> {
                            videoOverlay?.visibility = View.VISIBLE

                            Glide.with(context)
                                    .load(R.drawable.lyf_logo_white)
                                    .into(videoSource!!)

                            Glide.with(context)
                                    .load(post.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        3 -> {
                            videoOverlay?.visibility = View.VISIBLE

                            Glide.with(context)
                                    .load(R.drawable.youtube)
                                    .into(videoSource!!)

                            Glide.with(context)
                                    .load(post.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        4 -> {
                            videoOverlay?.visibility = View.VISIBLE

                            Glide.with(context)
                                    .load(R.drawable.vimeo)
                                    .into(videoSource!!)

                            Glide.with(context)
                                    .load(post.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        6 -> {
                            videoOverlay?.visibility = View.GONE
                            // The card becomes visible only for a non-empty name, while the 300dp
                            // minimum text width is applied for every type 6 attachment.
                            if (post.attachments[0].name != null && !post.attachments[0].name.isEmpty())
                            {
                                HyperlinkContainer?.visibility = View.VISIBLE
                            }

                            text?.minWidth=  Util.convertDpToPixel(300f, context)
                            HyperlinkTitle?.text = post.attachments[0].name
                            HyperlinkDesc?.text = post.attachments[0].description

                            Glide.with(context)
                                    .load(post.attachments[0].thumbnailUrl)
                                    .into(HyperlinkImage!!)

                            singleImage?.visibility = View.GONE
                            photoRoll?.visibility = View.GONE

                            HyperlinkContainer?.setOnClickListener(PostAttachmentViewClickListener(post, context))
                        }
                    }

                    // Both listeners are attached for every single-attachment type; the overlay
                    // can only be tapped while it is visible.
                    singleImage?.setOnClickListener(PostAttachmentFullscreenClickListener(context, post))
                    videoOverlay?.setOnClickListener(PostAttachmentFullscreenAltClickListener(context, post))
                }
                else -> {

                    val rollHeight =  Util.convertDpToPixel(160f, context); //convert dp to px
                    val rollMargin =  Util.convertDpToPixel(8f, context); //convert dp to px

                    videoOverlay?.visibility = View.GONE
                    // Turning off nested scrolling keeps the horizontal roll from taking part in
                    // nested scrolling with the vertical list that holds the row.
                    photoRoll?.isNestedScrollingEnabled = false
                    singleImage?.visibility = View.GONE
                    photoRoll?.visibility = View.VISIBLE

                    // The holder is cleared before previews are added, so a recycled row does not
                    // keep the previous post's attachments.
                    photoHolder?.removeAllViews()

                    for (attachment: Attachment in post.attachments)
                    {
                        // Each attachment, whatever its type, becomes one PhotoRollAttachment
                        // preview with its own listener holding that attachment and the post.
                        val preview: View = PhotoRollAttachment(context);
                        (preview as PhotoRollAttachment).setAttachment(attachment)

                        photoHolder?.addView(preview)

                        preview.setOnClickListener(AttachmentFullscreenClickListener(context, attachment, post))
                    }
                }
            }

            var popupComing: Boolean = false

            // The popup offers three reactions in this order, and the callback maps popup index 0
            // to 2 onto reaction types 1 to 3 with reaction + 1. The popup_reactions labels must
            // list them in the same order for the text to match the icon.
            val config: ReactionsConfig = ReactionsConfigBuilder(context)
                    .withReactions(intArrayOf(
                            R.drawable.react_1_support,
                            R.drawable.react_2_strength,
                            R.drawable.react_3_inspire2),
                            ImageView.ScaleType.FIT_XY)
                    .withReactionTexts(R.array.popup_reactions)
                    .withTextSize(14f)
                    .withPopupGravity(PopupGravity.DEFAULT)
                    .withPopupColor(context.getColor(R.color.trans_mint))
                    .withPopupMargin( Util.convertDpToPixel(8f, context))
                    .withHorizontalMargin( Util.convertDpToPixel(16f, context))
                    .build()

            // The callback returns true for -1 and for indices 0 to 2 and false for anything else;
            // -1 only clears popupComing and sends no reaction.
            CustomReactionPopup(context, config) { reaction: Int ->
                when (reaction) {
                    -1 -> {
                        popupComing = false
                        true
                    }

                    0 -> {
                        // Example: the second entry arrives as 1 and is sent to reactToPost as
                        // type 2, matching the stay-strong drawable used for type 2 elsewhere in
                        // this cell.
                        responseIface.reactToPost(reaction+1, post)

                        popupComing = false
                        true
                    }

                    1 -> {
                        responseIface.reactToPost(reaction+1, post)

                        popupComing = false
                        true
                    }

                    2 -> {
                        responseIface.reactToPost(reaction+1, post)

                        popupComing = false
                        true
                    }

                    else -> false
                }
            }

            // touch state shared with the touch listener across touch events
            val touchStartTime = Ref.ObjectRef<Long?>()
            touchStartTime.element = null
            val touchSteps = Ref.IntRef()
            touchSteps.element = 0
            val touchMoved = Ref.BooleanRef()
            touchMoved.element = false

            // The touch-state holders are new on each bind, so a touch sequence never carries over
            // from the previously bound post; totalReaction is the same holder filled by the
            // reaction loop above.
            touchArea?.setOnTouchListener(BeatPostTouchListener(this, post, beat, touchMoved, touchStartTime, context, totalReaction, touchSteps))

            // View all, the comment count, the comment button and share each get their own
            // listener object built from the activity, the post and the beat.
            commentViewAll?.setOnClickListener(OpenCommentListener(context, post, beat))
            commentCount?.setOnClickListener(OpenCommentAltListener(context, post, beat))
            comment?.setOnClickListener(OpenCommentKeyboardListener(context, post, beat))
            share?.setOnClickListener(ShareBeatPostListener(post, beat, context))

            // Owners get PostOptionsBottomSheet and everyone else ViewerPostOptionsBottomSheet;
            // beat!! throws on tap when the adapter was given no beat. forcePendingTx is called on
            // the same activity right after show.
            moreOptions?.setOnClickListener(object : View.OnClickListener
            {
                override fun onClick(view: View)
                {
                    if (isOwner)
                    {
                        val postOptionsBottomSheet: PostOptionsBottomSheet = PostOptionsBottomSheet.newInstance(post, beat!!, context)
                        postOptionsBottomSheet?.show(context.supportFragmentManager, postOptionsBottomSheet.getTag())
                        context.forcePendingTx()
                    }
                    else
                    {
                        val postOptionsBottomSheet: ViewerPostOptionsBottomSheet = ViewerPostOptionsBottomSheet.newInstance(post, beat!!, context)
                        postOptionsBottomSheet?.show(context.supportFragmentManager, postOptionsBottomSheet.getTag())
                        context.forcePendingTx()
                    }
                }
            })

            if (itemView != null)
            {
                // The long press plays the long-hold sound, opens the same sheet as the options
                // button, and returns true to consume the gesture, so the row's click listener
                // does not also fire.
                itemView.setOnLongClickListener(object : View.OnLongClickListener
                {
                    override fun onLongClick(view: View): Boolean
                    {
                        val audio = AudioManager.getInstance(context);
                        audio?.playSound(R.raw.ui_longhold);

                        if (isOwner)
                        {
                            val postOptionsBottomSheet: PostOptionsBottomSheet = PostOptionsBottomSheet.newInstance(post, beat!!, context)
                            postOptionsBottomSheet?.show(context.supportFragmentManager, postOptionsBottomSheet.getTag())
                            context.forcePendingTx()
                        }
                        else
                        {
                            val postOptionsBottomSheet: ViewerPostOptionsBottomSheet = ViewerPostOptionsBottomSheet.newInstance(post, beat!!, context)
                            postOptionsBottomSheet?.show(context.supportFragmentManager, postOptionsBottomSheet.getTag())
                            context.forcePendingTx()
                        }

                        return true
                    }
                })
            }
            // The row's own click opens the post through OpenBeatDetailListener; taps on child
            // views that have their own listeners do not reach it.
            itemView.setOnClickListener(OpenBeatDetailListener(context, post))

            // View all appears only when the post reports more than two comments; the preview
            // itself never shows more than two.
            if (post.comments != null && post.commentCount > 2)
            {
                //show view all button
                commentViewAll?.visibility = View.VISIBLE
            }
            else
            {
                commentViewAll?.visibility = View.GONE
            }

            if (post.comments != null)
            {
                val comments = ArrayList(post.comments)
                // Reverses a copy, so comments[0] is the post's last entry and comments[1] the one
                // before it on every bind, and post.comments keeps its order.
                Collections.reverse(comments);
                // Size 1 fills only the first slot; two or more fill both slots from comments[0]
                // and comments[1] and leave the rest out.
                when (comments.size)
                {
                    0 -> {
                        commentPreviewLayout?.visibility = View.GONE
                        commentPreviewCount?.visibility = View.GONE
                        comment1Container?.visibility = View.GONE
                        comment2Container?.visibility = View.GONE
                    }
                    1 -> {
                        val comment1: Comment = comments[0]
                        // The comment listeners read the comment through a Ref at tap time.
                        val comment1Ref = Ref.ObjectRef<Comment>()
                        comment1Ref.element = comment1
                        comment1BreakdownPrompt?.setOnClickListener(ShowCommentReactionsListener(comment1Ref, context))

                        commentPreviewCount?.visibility = View.GONE
                        commentPreviewLayout?.visibility = View.VISIBLE

                        comment1Container?.visibility = View.VISIBLE
                        comment2Container?.visibility = View.GONE

                        // Reply, the breakdown prompt and the name link all receive comment1Ref
                        // rather than the Comment itself.
                        comment1ReplyPrompt?.setOnClickListener(ReplyCommentListener(context, post, beat, comment1Ref))

                        // Agree and disagree always play their sound but only send reactToComment
                        // while beat.statusId is 1, with 1 meaning agree and 2 disagree; beat!!
                        // throws on tap for a null beat.
                        comment1AgreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_positive);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(1, comment1)
                                }
                            }
                        })

                        comment1DisagreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_negative);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(2, comment1)
                                }
                            }
                        })

                        // reactionTypeId bolds the matching prompt: 1 bolds agree, 2 bolds
                        // disagree, and 0 or any other value leaves both normal, so a recycled
                        // slot loses an old bold.
                        when (comment1.reactionTypeId)
                        {
                            0 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            1 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.BOLD)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            2 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.BOLD)
                            }
                            else -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                        }

                        // The avatar uses the comment creator's avatarUrl; a null creator passes
                        // null to loadImage.
                        comment1Avatar!!.loadImage(comment1.creator?.avatarUrl)

                        comment1DisplayName?.text = comment1.creator?.displayName

                        // Same relative-time ladder as the post date, applied to the first
                        // previewed comment.
                        val targetDate = DateTime(comment1.createdDate)
                        val currentDate = DateTime.now()

                        val daysBetween = Days.daysBetween(currentDate, targetDate)
                        if (Math.abs(daysBetween.days) >= 30)
                        {
                            //date older than 30 days
                            comment1Date?.setText(simpleDateFormat.format(Date(comment1.createdDate)))
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 14)
                        {
                            val weeksBetween = Weeks.weeksBetween(currentDate, targetDate)

                            if (Math.abs(weeksBetween.weeks) > 1)
                            {
                                //weeks in plural
                                comment1Date?.setText(String.format("%sw", Math.abs(weeksBetween.weeks)))
                            }
                            else
                            {
                                //weeks in singular
                                comment1Date?.setText(String.format("%s Week Ago", Math.abs(weeksBetween.weeks)))
                            }
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 1)
                        {
                            val daysBetween = Days.daysBetween(currentDate, targetDate)

                            if (Math.abs(daysBetween.days) > 1)
                            {
                                //days in plural
                                comment1Date?.setText(String.format("%sd", Math.abs(daysBetween.days)))
                            }
                            else
                            {
                                //days in singular
                                comment1Date?.setText(String.format("%s Day Ago", Math.abs(daysBetween.days)))
                            }
                        }
                        else if (Math.abs(Hours.hoursBetween(currentDate, targetDate).hours) >= 1)
                        {
                            val hoursBetween = Hours.hoursBetween(currentDate, targetDate)
                            if (Math.abs(hoursBetween.hours) > 1)
                            {
                                //hours in plural
                                comment1Date?.setText(String.format("%sh", Math.abs(hoursBetween.hours)))
                            }
                            else
                            {
                                //hours in singular
                                comment1Date?.setText(String.format("%s Hour Ago", Math.abs(hoursBetween.hours)))
                            }
                        }
                        else if (Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) >= 5)
                        {
                            val minutesBetween = Minutes.minutesBetween(currentDate, targetDate)
                            comment1Date?.setText(String.format("%sm", Math.abs(minutesBetween.minutes)))

                        }
                        else /* Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) < 5 */
                        {
                            comment1Date?.setText("Just Now")
                        }

                        // The text is split on single spaces and rebuilt word by word with a space
                        // after each word, so the result ends with a space and runs of spaces
                        // survive: "a  b" becomes "a ", " ", "b ". For each word the first mention
                        // that matches decides how it is written.
                        val text: String = comment1.text
                        val msgArray: List<String> = text.split(" ")
                        val msgBuilder = SpannableStringBuilder()

                        // Each word is tested against every mention of the comment until one
                        // matches; a comment with no mentions writes every word as plain grey
                        // text.
                        for (word in msgArray)
                        {
                            var appended: Boolean = false

                            // Three tests per mention, in order: the raw {userId} token, the
                            // @displayName form, then @Anonymous.
                            for (mention in comment1.mentions)
                            {
                                val mentionString = String.format("{%s}", mention.userId)
                                val mentionDisplay = String.format("@%s", mention.displayName)
                                val mentionAnonDisplay = String.format("@%s", "Anonymous")

                                // Example: a mention with userId 7 turns the word {7} into "@" +
                                // displayName + " " in mint, clickable through
                                // MentionClickableSpan; when the mention's anonymousFlag is 1 it
                                // becomes "@Anonymous " in mint with no click target.
                                if (word.contains(mentionString))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)


                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("@%s ", mention.displayName)
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        staticMent.setSpan(MentionClickableSpan(context, mention), 0, staticMent.length, 0)

                                        msgBuilder.append(staticMent)
                                    }

                                    appended = true
                                    break
                                }
                                else if (word.contains(mentionDisplay))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionDisplay, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                    }
                                    else
                                    {
                                        // A word holding the @displayName handle is written as
                                        // that handle and a space, in mint and clickable through
                                        // SingleCommentNameMentionSpan.
                                        val message = String.format("%s ", mentionDisplay)

                                        val staticMent = SpannableString(message)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        staticMent.setSpan(SingleCommentNameMentionSpan(context, mention), 0, staticMent.length, 0)

                                        msgBuilder.append(staticMent)
                                    }

                                    appended = true
                                    break
                                }
                                else if (word.contains(mentionAnonDisplay))
                                {
                                    // An @Anonymous word is coloured only when this mention is the
                                    // post's creator. Either way the loop stops at this mention,
                                    // so later mentions are not tried for that word, and if
                                    // nothing was appended the word is written as plain text.
                                    if (mention.userId == post.creator.userId)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                        appended = true
                                    }

                                    break
                                }
                            }

                            // Words that no mention matched are written as typed plus a space in
                            // body grey.
                            if (!appended)
                            {
                                //just append the string
                                val message = String.format("%s ", word)
                                val staticSentence = SpannableString(message)
                                val color = context.getColor(R.color.body_text_grey)

                                staticSentence.setSpan(ForegroundColorSpan(color), 0, staticSentence.length, 0)

                                msgBuilder.append(staticSentence)
                            }
                        }

                        // The full rebuilt text is set first; the check below replaces it with the
                        // cut form when it is too long.
                        comment1Text?.setText(msgBuilder, TextView.BufferType.SPANNABLE)

                        // The length tested is the rebuilt text with its added spaces, so a
                        // comment typed at exactly 240 characters becomes 241 after the trailing
                        // space and is cut to 237.
                        if (msgBuilder.length > 240)
                        {
                            val text = SpannableStringBuilder()
                            val cut = String.format("%s... ", msgBuilder.subSequence(0, 237))
                            val longText = SpannableString(cut)

                            val viewMore = SpannableString("View More")

                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                            comment1.isExpanded = false
                        }
                        else
                        {
                            comment1Text?.setText(msgBuilder, TextView.BufferType.SPANNABLE)
                        }

                        comment1Text?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View?)
                            {
                                // Taps toggle isExpanded on the Comment captured at bind; comments
                                // of 240 characters or fewer after rebuilding ignore taps.
                                if (msgBuilder.length > 240)
                                {
                                    if (comment1.isExpanded)
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s... ", msgBuilder.subSequence(0, 237))
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View More")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment1.isExpanded = false
                                    }
                                    else
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s ", msgBuilder)
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View Less")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment1.isExpanded = true
                                    }
                                }
                            }
                        })

                        // Null or empty text hides the text view so an attachment-only comment
                        // leaves no blank line.
                        if (comment1.text == null || comment1.text.isEmpty())
                        {
                            comment1Text?.visibility = View.GONE
                        }
                        else
                        {
                            comment1Text?.visibility = View.VISIBLE
                        }

                        // Anonymous comment authors get no profile link on their name.
                        if (comment1.creator.anonymousFlag == 1)
                        {
                            comment1DisplayName?.setOnClickListener(null)
                        }
                        else
                        {
                            comment1DisplayName?.setOnClickListener(CommentOneCreatorClickListener(context, comment1Ref))
                        }

                        // Counts are assigned, not summed: typeId 1 feeds agree and every other
                        // typeId feeds disagree, and a later entry of the same kind replaces an
                        // earlier one. Example: type 1 count 4 and type 2 count 1 give agree 4 and
                        // disagree 1.
                        var disagreeCount: Int = 0
                        var agreeCount: Int = 0
                        for (react in comment1.reactions)
                        {
                            when (react.typeId)
                            {
                                1 -> {
                                    agreeCount = react.count
                                }
                                else -> {
                                    disagreeCount = react.count
                                }
                            }
                        }

                        // A zero count shows an empty label and hides the icon instead of showing
                        // 0.
                        if (agreeCount > 0)
                        {
                            comment1AgreeCount?.text = agreeCount.toString()
                            comment1AgreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment1AgreeCount?.text = ""
                            comment1AgreeIcon?.visibility = View.GONE
                        }

                        if (disagreeCount > 0)
                        {
                            comment1DisagreeCount?.text = disagreeCount.toString()
                            comment1DisagreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment1DisagreeCount?.text = ""
                            comment1DisagreeIcon?.visibility = View.GONE
                        }

                        // Same attachment rules as the post: none hides the whole photo container,
                        // one shows the single image with an overlay for types 2 to 4, and more
                        // fill the horizontal roll.
                        when (comment1.attachments.size)
                        {
                            0 -> {
                                comment1SinglePhoto?.visibility = View.GONE
                                comment1PhotoRoll?.visibility = View.GONE

                                comment1VideoOverlay?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.GONE
                            }
                            1 -> {

                                comment1SinglePhoto?.visibility = View.VISIBLE
                                comment1PhotoRoll?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.VISIBLE

                                // Only types 1 to 4 load an image here; the link type 6 that the
                                // post handles has no branch in the comment preview.
                                when (comment1.attachments[0].typeId)
                                {
                                    1 -> {
                                        comment1VideoOverlay?.visibility = View.GONE

                                        Glide.with(context)
                                                .load(comment1.attachments[0].url)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    2 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.lyf_logo_white)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    3 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.youtube)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    4 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.vimeo)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                }

                                // Both listeners are built from comment1Ref for every
                                // single-attachment type.
                                comment1SinglePhoto?.setOnClickListener(CommentOneAttachmentClickListener(context, comment1Ref))
                                comment1VideoOverlay?.setOnClickListener(CommentOneAttachmentAltClickListener(context, comment1Ref))
                            }
                            else -> {
                                comment1VideoOverlay?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.VISIBLE

                                val rollHeight =  Util.convertDpToPixel(160f, context); //convert dp to px
                                val rollMargin =  Util.convertDpToPixel(8f, context); //convert dp to px

                                // Nested scrolling is off for this roll, as for the post's own
                                // roll.
                                comment1PhotoRoll?.isNestedScrollingEnabled = false
                                comment1SinglePhoto?.visibility = View.GONE
                                comment1PhotoRoll?.visibility = View.VISIBLE

                                // Cleared before adding, so a recycled preview slot does not keep
                                // another comment's attachments.
                                comment1PhotoHolder?.removeAllViews()

                                for (attachment: Attachment in comment1.attachments)
                                {
                                    val preview: View = PhotoRollAttachment(context);
                                    (preview as PhotoRollAttachment).setAttachment(attachment)

                                    comment1PhotoHolder?.addView(preview)

                                    // Each preview's listener holds its own attachment plus the
                                    // comment reference.
                                    preview.setOnClickListener(CommentOneAttachmentFixedClickListener(context, attachment, comment1Ref))
                                }
                            }
                        }

                    }
                    else ->
                    {
                        // With two or more comments both slots show, and the counter reads "2 of
                        // N" with N from post.commentCount, for example "2 of 7".
                        commentPreviewLayout?.visibility = View.VISIBLE

                        comment1Container?.visibility = View.VISIBLE
                        comment2Container?.visibility = View.VISIBLE
                        commentPreviewCount?.text = String.format("2 of %s", post.commentCount)

                        // The first slot is set up as in the one-comment case, with a separate set
                        // of listener classes.
                        val comment1: Comment = comments[0]
                        // The comment listeners read the comment through a Ref at tap time.
                        val comment1Ref = Ref.ObjectRef<Comment>()
                        comment1Ref.element = comment1
                        comment1BreakdownPrompt?.setOnClickListener(ShowCommentReactionsAltListener(comment1Ref, context))

                        comment1ReplyPrompt?.setOnClickListener(ReplyCommentListener(context, post, beat, comment1Ref))

                        comment1AgreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_positive);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(1, comment1)
                                }
                            }
                        })

                        comment1DisagreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_negative);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(2, comment1)
                                }
                            }
                        })

                        // Same bold rule as before: 1 bolds agree, 2 bolds disagree, anything else
                        // leaves both normal.
                        when (comment1.reactionTypeId)
                        {
                            0 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            1 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.BOLD)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            2 -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.BOLD)
                            }
                            else -> {
                                comment1AgreePrompt?.setTypeface(comment1AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                        }

                        comment1Avatar!!.loadImage(comment1.creator?.avatarUrl)
                        comment1DisplayName?.text = comment1.creator?.displayName

                        // currentDate taken here is also used for the second comment's label, so
                        // both slots measure from the same instant.
                        val targetDate = DateTime(comment1.createdDate)
                        val currentDate = DateTime.now()

                        val daysBetween = Days.daysBetween(currentDate, targetDate)
                        if (Math.abs(daysBetween.days) >= 30)
                        {
                            //date older than 30 days
                            comment1Date?.setText(simpleDateFormat.format(Date(comment1.createdDate)))
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 14)
                        {
                            val weeksBetween = Weeks.weeksBetween(currentDate, targetDate)

                            if (Math.abs(weeksBetween.weeks) > 1)
                            {
                                //weeks in plural
                                comment1Date?.setText(String.format("%sw", Math.abs(weeksBetween.weeks)))
                            }
                            else
                            {
                                //weeks in singular
                                comment1Date?.setText(String.format("%s Week Ago", Math.abs(weeksBetween.weeks)))
                            }
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate).days) >= 1)
                        {
                            val daysBetween = Days.daysBetween(currentDate, targetDate)

                            if (Math.abs(daysBetween.days) > 1)
                            {
                                //days in plural
                                comment1Date?.setText(String.format("%sd", Math.abs(daysBetween.days)))
                            }
                            else
                            {
                                //days in singular
                                comment1Date?.setText(String.format("%s Day Ago", Math.abs(daysBetween.days)))
                            }
                        }
                        else if (Math.abs(Hours.hoursBetween(currentDate, targetDate).hours) >= 1)
                        {
                            val hoursBetween = Hours.hoursBetween(currentDate, targetDate)
                            if (Math.abs(hoursBetween.hours) > 1)
                            {
                                //hours in plural
                                comment1Date?.setText(String.format("%sh", Math.abs(hoursBetween.hours)))
                            }
                            else
                            {
                                //hours in singular
                                comment1Date?.setText(String.format("%s Hour Ago", Math.abs(hoursBetween.hours)))
                            }
                        }
                        else if (Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) >= 5)
                        {
                            val minutesBetween = Minutes.minutesBetween(currentDate, targetDate)
                            comment1Date?.setText(String.format("%sm", Math.abs(minutesBetween.minutes)))

                        }
                        else /* Math.abs(Minutes.minutesBetween(currentDate, targetDate).minutes) < 5 */
                        {
                            comment1Date?.setText("Just Now")
                        }

                        // Same word-by-word mention rendering as the one-comment case; only the
                        // clickable span classes differ.
                        val text: String = comment1.text
                        val msgArray: List<String> = text.split(" ")

                        val msgBuilder = SpannableStringBuilder()

                        for (word in msgArray)
                        {
                            var appended: Boolean = false

                            for (mention in comment1.mentions)
                            {
                                val mentionString = String.format("{%s}", mention.userId)
                                val mentionDisplay = String.format("@%s", mention.displayName)
                                val mentionAnonDisplay = String.format("@%s", "Anonymous")

                                if (word.contains(mentionString))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)


                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("@%s ", mention.displayName)
                                        val replaced = word.replace(mentionString, message)


                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        // FirstCommentPlaceholderMentionSpan makes the rewritten
                                        // {userId} handle clickable for this slot.
                                        staticMent.setSpan(FirstCommentPlaceholderMentionSpan(context, mention), 0, staticMent.length, 0)

                                        msgBuilder.append(staticMent)
                                    }

                                    appended = true
                                    break
                                }
                                else if (word.contains(mentionDisplay))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionDisplay, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("%s ", mentionDisplay)
                                        val staticMent = SpannableString(message)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        // FirstCommentNameMentionSpan serves the same role for
                                        // words that already held the @displayName handle.
                                        staticMent.setSpan(FirstCommentNameMentionSpan(context, mention), 0, staticMent.length, 0)

                                        msgBuilder.append(staticMent)
                                    }

                                    appended = true
                                    break
                                }
                                else if (word.contains(mentionAnonDisplay))
                                {
                                    if (mention.userId == post.creator.userId)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder.append(staticMent)
                                        appended = true
                                    }

                                    break
                                }
                            }

                            if (!appended)
                            {
                                //just append the string
                                val message = String.format("%s ", word)
                                val staticSentence = SpannableString(message)
                                val color = context.getColor(R.color.body_text_grey)

                                staticSentence.setSpan(ForegroundColorSpan(color), 0, staticSentence.length, 0)

                                msgBuilder.append(staticSentence)
                            }
                        }

                        comment1Text?.setText(msgBuilder, TextView.BufferType.SPANNABLE)

                        if (msgBuilder.length > 240)
                        {
                            val text = SpannableStringBuilder()
                            val cut = String.format("%s... ", msgBuilder.subSequence(0, 237))
                            val longText = SpannableString(cut)

                            val viewMore = SpannableString("View More")

                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                            comment1.isExpanded = false
                        }
                        else
                        {
                            comment1Text?.setText(msgBuilder, TextView.BufferType.SPANNABLE)
                        }

                        comment1Text?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View?)
                            {
                                // The toggle reads msgBuilder captured at bind, so its length
                                // decides whether taps do anything.
                                if (msgBuilder.length > 240)
                                {
                                    if (comment1.isExpanded)
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s... ", msgBuilder.subSequence(0, 237))
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View More")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment1.isExpanded = false
                                    }
                                    else
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s ", msgBuilder)
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View Less")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment1Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment1.isExpanded = true
                                    }
                                }
                            }
                        })


                        if (comment1.text == null || comment1.text.isEmpty())
                        {
                            comment1Text?.visibility = View.GONE
                        }
                        else
                        {
                            comment1Text?.visibility = View.VISIBLE
                        }

                        if (comment1.creator.anonymousFlag == 1)
                        {
                            comment1DisplayName?.setOnClickListener(null)
                        }
                        else
                        {
                            // Non-anonymous authors get OpenCreatorProfileListener, which reads
                            // the comment through comment1Ref.
                            comment1DisplayName?.setOnClickListener(OpenCreatorProfileListener(context, comment1Ref))
                        }

                        var disagreeCount: Int = 0
                        var agreeCount: Int = 0
                        for (react in comment1.reactions)
                        {
                            when (react.typeId)
                            {
                                1 -> {
                                    agreeCount = react.count
                                }
                                else -> {
                                    disagreeCount = react.count
                                }
                            }
                        }

                        if (agreeCount > 0)
                        {
                            comment1AgreeCount?.text = agreeCount.toString()
                            comment1AgreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment1AgreeCount?.text = ""
                            comment1AgreeIcon?.visibility = View.GONE
                        }

                        if (disagreeCount > 0)
                        {
                            comment1DisagreeCount?.text = disagreeCount.toString()
                            comment1DisagreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment1DisagreeCount?.text = ""
                            comment1DisagreeIcon?.visibility = View.GONE
                        }

                        // Same attachment handling as the one-comment case for the first slot.
                        when (comment1.attachments.size)
                        {
                            0 -> {
                                comment1SinglePhoto?.visibility = View.GONE
                                comment1PhotoRoll?.visibility = View.GONE

                                comment1VideoOverlay?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.GONE
                            }
                            1 -> {

                                comment1SinglePhoto?.visibility = View.VISIBLE
                                comment1PhotoRoll?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.VISIBLE

                                when (comment1.attachments[0].typeId)
                                {
                                    1 -> {
                                        comment1VideoOverlay?.visibility = View.GONE

                                        Glide.with(context)
                                                .load(comment1.attachments[0].url)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    2 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.lyf_logo_white)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    3 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.youtube)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                    4 -> {
                                        comment1VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.vimeo)
                                                .into(comment1VideoSource!!)

                                        Glide.with(context)
                                                .load(comment1.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment1SinglePhoto!!)
                                    }
                                }

                                // Single-attachment taps in the first slot go to
                                // ShowFirstAttachmentListener and its Alt variant.
                                comment1SinglePhoto?.setOnClickListener(ShowFirstAttachmentListener(context, comment1Ref))
                                comment1VideoOverlay?.setOnClickListener(ShowFirstAttachmentAltListener(context, comment1Ref))
                            }
                            else -> {
                                comment1VideoOverlay?.visibility = View.GONE
                                comment1PhotoContainer?.visibility = View.VISIBLE

                                val rollHeight =  Util.convertDpToPixel(160f, context); //convert dp to px
                                val rollMargin =  Util.convertDpToPixel(8f, context); //convert dp to px

                                comment1PhotoRoll?.isNestedScrollingEnabled = false
                                comment1SinglePhoto?.visibility = View.GONE
                                comment1PhotoRoll?.visibility = View.VISIBLE

                                comment1PhotoHolder?.removeAllViews()

                                for (attachment: Attachment in comment1.attachments)
                                {
                                    val preview: View = PhotoRollAttachment(context);
                                    (preview as PhotoRollAttachment).setAttachment(attachment)

                                    comment1PhotoHolder?.addView(preview)

                                    // Each roll preview of the first slot gets
                                    // ShowAttachmentListener with its own attachment.
                                    preview.setOnClickListener(ShowAttachmentListener(context, attachment, comment1Ref))
                                }
                            }
                        }

                        // The second slot repeats the first slot's setup with the comment2 views,
                        // the comment at index 1 of the reversed copy, and its own listener
                        // classes.
                        val comment2: Comment = comments[1]
                        val comment2Ref = Ref.ObjectRef<Comment>()
                        comment2Ref.element = comment2
                        // The breakdown prompt of the second slot reads comment2 through
                        // comment2Ref.
                        comment2BreakdownPrompt?.setOnClickListener(CommentTwoReactionsClickListener(comment2Ref, context))

                        // Replies from the second slot go through ReplyCommentAltListener with the
                        // post and beat.
                        comment2ReplyPrompt?.setOnClickListener(ReplyCommentAltListener(context, post, beat, comment2Ref))

                        comment2AgreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_positive);

                                // Same rule as the first slot: the sound always plays, and the
                                // reaction is sent only while beat.statusId is 1.
                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(1, comment2)
                                }
                            }
                        })

                        comment2DisagreePrompt?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View)
                            {
                                val audio = AudioManager.getInstance(context);
                                audio?.playSound(R.raw.action_negative);

                                if (beat?.statusId!! == 1)
                                {
                                    responseIface.reactToComment(2, comment2)
                                }
                            }
                        })

                        when (comment2.reactionTypeId)
                        {
                            0 -> {
                                comment2AgreePrompt?.setTypeface(comment2AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment2DisagreePrompt?.setTypeface(comment2DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            1 -> {
                                comment2AgreePrompt?.setTypeface(comment2AgreePrompt!!.typeface, Typeface.BOLD)
                                comment2DisagreePrompt?.setTypeface(comment2DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                            2 -> {
                                comment2AgreePrompt?.setTypeface(comment2AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment2DisagreePrompt?.setTypeface(comment2DisagreePrompt!!.typeface, Typeface.BOLD)
                            }
                            else -> {
                                comment2AgreePrompt?.setTypeface(comment2AgreePrompt!!.typeface, Typeface.NORMAL)
                                comment2DisagreePrompt?.setTypeface(comment2DisagreePrompt!!.typeface, Typeface.NORMAL)
                            }
                        }

                        // The second avatar and name come from comment2's creator.
                        comment2Avatar!!.loadImage(comment2.creator?.avatarUrl)
                        comment2DisplayName?.text = comment2.creator?.displayName

                        val targetDate2 = DateTime(comment2.createdDate)

                        // The ladder uses currentDate from the first slot and targetDate2 from
                        // comment2's createdDate.
                        val daysBetween2 = Days.daysBetween(currentDate, targetDate2)
                        if (Math.abs(daysBetween2.days) >= 30)
                        {
                            //date older than 30 days
                            comment2Date?.setText(simpleDateFormat.format(Date(comment2.createdDate)))
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate2).days) >= 14)
                        {
                            val weeksBetween2 = Weeks.weeksBetween(currentDate, targetDate2)

                            if (Math.abs(weeksBetween2.weeks) > 1)
                            {
                                //weeks in plural
                                comment2Date?.setText(String.format("%sw", Math.abs(weeksBetween2.weeks)))
                            }
                            else
                            {
                                //weeks in singular
                                comment2Date?.setText(String.format("%s Week Ago", Math.abs(weeksBetween2.weeks)))
                            }
                        }
                        else if (Math.abs(Days.daysBetween(currentDate, targetDate2).days) >= 1)
                        {
                            val daysBetween2 = Days.daysBetween(currentDate, targetDate2)

                            if (Math.abs(daysBetween2.days) > 1)
                            {
                                //days in plural
                                comment2Date?.setText(String.format("%sd", Math.abs(daysBetween2.days)))
                            }
                            else
                            {
                                //days in singular
                                comment2Date?.setText(String.format("%s Day Ago", Math.abs(daysBetween2.days)))
                            }
                        }
                        else if (Math.abs(Hours.hoursBetween(currentDate, targetDate2).hours) >= 1)
                        {
                            val hoursBetween2 = Hours.hoursBetween(currentDate, targetDate2)
                            if (Math.abs(hoursBetween2.hours) > 1)
                            {
                                //hours in plural
                                comment2Date?.setText(String.format("%sh", Math.abs(hoursBetween2.hours)))
                            }
                            else
                            {
                                //hours in singular
                                comment2Date?.setText(String.format("%s Hour Ago", Math.abs(hoursBetween2.hours)))
                            }
                        }
                        else if (Math.abs(Minutes.minutesBetween(currentDate, targetDate2).minutes) >= 5)
                        {
                            val minutesBetween2 = Minutes.minutesBetween(currentDate, targetDate2)
                            comment2Date?.setText(String.format("%sm", Math.abs(minutesBetween2.minutes)))

                        }
                        else /* Math.abs(Minutes.minutesBetween(currentDate, targetDate2).minutes) < 5 */
                        {
                            comment2Date?.setText("Just Now")
                        }

                        // Built with its own builder and appended flag, so the two slots never
                        // share text or span state.
                        val text2: String = comment2.text
                        val msgArray2: List<String> = text2.split(" ")
                        val msgBuilder2 = SpannableStringBuilder()

                        for (word in msgArray2)
                        {
                            var appended2: Boolean = false

                            for (mention in comment2.mentions)
                            {
                                val mentionString = String.format("{%s}", mention.userId)
                                val mentionDisplay = String.format("@%s", mention.displayName)
                                val mentionAnonDisplay = String.format("@%s", "Anonymous")

                                if (word.contains(mentionString))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)


                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder2.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("@%s ", mention.displayName)
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        // Rewritten {userId} handles in the second slot are
                                        // clickable through MentionClickableSpan.
                                        staticMent.setSpan(MentionClickableSpan(context, mention), 0, staticMent.length, 0)

                                        msgBuilder2.append(staticMent)
                                    }

                                    appended2 = true
                                    break
                                }
                                else if (word.contains(mentionDisplay))
                                {
                                    if (mention.anonymousFlag == 1)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionDisplay, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder2.append(staticMent)
                                    }
                                    else
                                    {
                                        val message = String.format("%s ", mentionDisplay)
                                        val staticMent = SpannableString(message)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        // @displayName words in the second slot use
                                        // MentionClickableSpanAlt.
                                        staticMent.setSpan(MentionClickableSpanAlt(context, mention), 0, staticMent.length, 0)

                                        msgBuilder2.append(staticMent)
                                    }

                                    appended2 = true
                                    break
                                }
                                else if (word.contains(mentionAnonDisplay))
                                {
                                    if (mention.userId == post.creator.userId)
                                    {
                                        val message = String.format("@%s ", "Anonymous")
                                        val replaced = word.replace(mentionString, message)

                                        val staticMent = SpannableString(replaced)
                                        val color = context.getColor(R.color.bright_mint)

                                        staticMent.setSpan(ForegroundColorSpan(color), 0, staticMent.length, 0)
                                        msgBuilder2.append(staticMent)
                                        appended2 = true
                                    }

                                    break
                                }
                            }

                            if (!appended2)
                            {
                                //just append the string
                                val message = String.format("%s ", word)
                                val staticSentence = SpannableString(message)
                                val color = context.getColor(R.color.body_text_grey)

                                staticSentence.setSpan(ForegroundColorSpan(color), 0, staticSentence.length, 0)

                                msgBuilder2.append(staticSentence)
                            }
                        }

                        comment2Text?.setText(msgBuilder2, TextView.BufferType.SPANNABLE)

                        // Truncation is decided per slot, so the first comment may be cut while
                        // the second shows in full.
                        if (msgBuilder2.length > 240)
                        {
                            val text = SpannableStringBuilder()
                            val cut = String.format("%s... ", msgBuilder2.subSequence(0, 237))
                            val longText = SpannableString(cut)

                            val viewMore = SpannableString("View More")

                            val color = context.getColor(R.color.bright_mint)
                            viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                            text.append(longText)
                            text.append(viewMore)

                            comment2Text?.setText(text, TextView.BufferType.SPANNABLE)
                            comment2.isExpanded = false
                        }
                        else
                        {
                            comment2Text?.setText(msgBuilder2, TextView.BufferType.SPANNABLE)
                        }

                        comment2Text?.setOnClickListener(object : View.OnClickListener
                        {
                            override fun onClick(view: View?)
                            {
                                // The toggle for the second slot reads msgBuilder2 and flips
                                // comment2.isExpanded.
                                if (msgBuilder2.length > 240)
                                {
                                    if (comment2.isExpanded)
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s... ", msgBuilder2.subSequence(0, 237))
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View More")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment2Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment2.isExpanded = false
                                    }
                                    else
                                    {
                                        val text = SpannableStringBuilder()
                                        val cutText = String.format("%s ", msgBuilder2)
                                        val longText = SpannableString(cutText)

                                        val viewMore = SpannableString("View Less")
                                        val color = context.getColor(R.color.bright_mint)
                                        viewMore.setSpan(ForegroundColorSpan(color), 0, viewMore.length, 0)

                                        text.append(longText)
                                        text.append(viewMore)

                                        comment2Text?.setText(text, TextView.BufferType.SPANNABLE)
                                        comment2.isExpanded = true
                                    }
                                }
                            }
                        })

                        if (comment2.text == null || comment2.text.isEmpty())
                        {
                            comment2Text?.visibility = View.GONE
                        }
                        else
                        {
                            comment2Text?.visibility = View.VISIBLE
                        }

                        // Non-anonymous authors of the second comment get
                        // CommentTwoCreatorClickListener on their name.
                        if (comment2.creator.anonymousFlag == 1)
                        {
                            comment2DisplayName?.setOnClickListener(null)
                        }
                        else
                        {
                            comment2DisplayName?.setOnClickListener(CommentTwoCreatorClickListener(context, comment2Ref))
                        }

                        // Same counting as the first slot: type 1 to agree, every other type to
                        // disagree, later entries replacing earlier ones.
                        var disagreeCount2: Int = 0
                        var agreeCount2: Int = 0
                        for (react in comment2.reactions)
                        {
                            when (react.typeId)
                            {
                                1 -> {
                                    agreeCount2 = react.count
                                }
                                else -> {
                                    disagreeCount2 = react.count
                                }
                            }
                        }

                        if (agreeCount2 > 0)
                        {
                            comment2AgreeCount?.text = agreeCount2.toString()
                            comment2AgreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment2AgreeCount?.text = ""
                            comment2AgreeIcon?.visibility = View.GONE
                        }

                        if (disagreeCount2 > 0)
                        {
                            comment2DisagreeCount?.text = disagreeCount2.toString()
                            comment2DisagreeIcon?.visibility = View.VISIBLE
                        }
                        else
                        {
                            comment2DisagreeCount?.text = ""
                            comment2DisagreeIcon?.visibility = View.GONE
                        }

                        // Same attachment rules for the second slot, with comment2 views.
                        when (comment2.attachments.size)
                        {
                            0 -> {
                                comment2SinglePhoto?.visibility = View.GONE
                                comment2PhotoRoll?.visibility = View.GONE

                                comment2VideoOverlay?.visibility = View.GONE
                                comment2PhotoContainer?.visibility = View.GONE
                            }
                            1 -> {

                                comment2SinglePhoto?.visibility = View.VISIBLE
                                comment2PhotoRoll?.visibility = View.GONE
                                comment2PhotoContainer?.visibility = View.VISIBLE

                                when (comment2.attachments[0].typeId)
                                {
                                    1 -> {
                                        comment2VideoOverlay?.visibility = View.GONE

                                        Glide.with(context)
                                                .load(comment2.attachments[0].url)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment2SinglePhoto!!)
                                    }
                                    2 -> {
                                        comment2VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.lyf_logo_white)
                                                .into(comment2VideoSource!!)

                                        Glide.with(context)
                                                .load(comment2.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment2SinglePhoto!!)
                                    }
                                    3 -> {
                                        comment2VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.youtube)
                                                .into(comment2VideoSource!!)

                                        Glide.with(context)
                                                .load(comment2.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment2SinglePhoto!!)
                                    }
                                    4 -> {
                                        comment2VideoOverlay?.visibility = View.VISIBLE

                                        Glide.with(context)
                                                .load(R.drawable.vimeo)
                                                .into(comment2VideoSource!!)

                                        Glide.with(context)
                                                .load(comment2.attachments[0].thumbnailUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(comment2SinglePhoto!!)
                                    }
                                }

                                // Single-attachment taps of the second slot use the CommentTwo
                                // listener pair.
                                comment2SinglePhoto?.setOnClickListener(CommentTwoAttachmentClickListener(context, comment2Ref))
                                comment2VideoOverlay?.setOnClickListener(CommentTwoAttachmentAltClickListener(context, comment2Ref))
                            }
                            else -> {
                                comment2VideoOverlay?.visibility = View.GONE
                                comment2PhotoContainer?.visibility = View.VISIBLE

                                val rollHeight =  Util.convertDpToPixel(160f, context); //convert dp to px
                                val rollMargin =  Util.convertDpToPixel(8f, context); //convert dp to px

                                comment2PhotoRoll?.isNestedScrollingEnabled = false
                                comment2SinglePhoto?.visibility = View.GONE
                                comment2PhotoRoll?.visibility = View.VISIBLE

                                // Cleared before adding previews for the same reuse reason as the
                                // other rolls.
                                comment2PhotoHolder?.removeAllViews()

                                for (attachment: Attachment in comment2.attachments)
                                {
                                    val preview: View = PhotoRollAttachment(context);
                                    (preview as PhotoRollAttachment).setAttachment(attachment)

                                    comment2PhotoHolder?.addView(preview)

                                    preview.setOnClickListener(CommentTwoAttachmentFixedClickListener(context, attachment, comment2Ref))
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                //no comments
                commentPreviewLayout?.visibility = View.GONE
                // A null comments list hides the preview and both slots, as an empty list does.
                comment1Container?.visibility = View.GONE
                comment2Container?.visibility = View.GONE
            }

        }
    }

    // Builds the view references for a single comment cell and exposes its reply, reaction
    // and date-format collaborators through accessors.
    class PostCommentViewHolder(inflater: LayoutInflater, parent: ViewGroup, controller: Interfaces.ReactionInterface, commentCallback: Interfaces.CommentReplyInterface):
        RecyclerView.ViewHolder(inflater.inflate(
        R.layout.cell_comment,
        parent,
        false)) {

            /**
             * Receives replyClicked and mentionUser from the reply prompt, the write-a-reply field
             * and long presses on the name.
             */
            var replyInterface: Interfaces.CommentReplyInterface
            /**
             * Receives reactToComment from the agree and disagree prompts.
             */
            var iface: Interfaces.ReactionInterface
            /**
             * Used only for comments 30 or more days old.
             */
            var simpleDateFormat: SimpleDateFormat
            private var cell: View
            private var expandChildren: LinearLayout
            private var expandLabel: TextView
            private var writeAReply: LinearLayout
            private var writeAReplyText: TextView
            private var writeAReplyAvatar: LyfAvatar
            private var loadOlderReplies: TextView
            private var comment1Container: ConstraintLayout
            private var comment1Avatar: LyfAvatar
            private var comment1DisplayName: TextView
            private var comment1Date: TextView
            private var comment1Text: TextView
            private var comment1AgreeIcon: ImageView
            private var comment1AgreeCount: TextView
            private var comment1DisagreeIcon: ImageView
            private var comment1DisagreeCount: TextView
            private var commentResponseSpacer: View
            private var comment1AgreePrompt: TextView
            private var comment1DisagreePrompt: TextView
            private var comment1ReplyPrompt: TextView
            private var commentBreakdownPrompt: LinearLayout
            private var photoContainer: ConstraintLayout
            private var photoRoll: HorizontalScrollView
            private var photoHolder: LinearLayout
            private var singleImage: RoundedImageView
            private var videoOverlay: ConstraintLayout
            private var videoSource: ImageView

            /**
             * All child views are found once here; the fields have non-null types, so a missing id
             * in cell_comment fails in construction rather than in bind.
             */
            init {
                replyInterface = commentCallback
                iface = controller
                simpleDateFormat = SimpleDateFormat("MMMM d, yyyy")
                cell = itemView

                expandChildren = itemView.findViewById(R.id.expand_children)
                expandLabel = itemView.findViewById(R.id.expand_label)
                writeAReply = itemView.findViewById(R.id.write_a_comment)
                writeAReplyText = itemView.findViewById(R.id.comment_entry)
                writeAReplyAvatar = itemView.findViewById(R.id.write_a_comment_avatar)
                loadOlderReplies = itemView.findViewById(R.id.load_older_comments)
                comment1Container = itemView.findViewById(R.id.comment)
                comment1Avatar = itemView.findViewById(R.id.comment1_avatar)
                comment1DisplayName = itemView.findViewById(R.id.comment1_display_name)
                comment1Date = itemView.findViewById(R.id.comment1_date)
                comment1Text = itemView.findViewById(R.id.comment1_text)
                comment1AgreeIcon = itemView.findViewById(R.id.comment1_agree_icon)
                comment1AgreeCount = itemView.findViewById(R.id.comment1_agree_count)
                comment1DisagreeIcon = itemView.findViewById(R.id.comment1_disagree_icon)
                comment1DisagreeCount = itemView.findViewById(R.id.comment1_disagree_count)
                commentResponseSpacer = itemView.findViewById(R.id.response_spacer)
                comment1AgreePrompt = itemView.findViewById(R.id.comment1_agree)
                comment1DisagreePrompt = itemView.findViewById(R.id.comment1_disagree)
                comment1ReplyPrompt = itemView.findViewById(R.id.comment1_reply)
                commentBreakdownPrompt = itemView.findViewById(R.id.comment_breakdown_holder)
                photoContainer = itemView.findViewById(R.id.comment_photo_container)
                photoRoll = itemView.findViewById(R.id.photo_roll)
                photoHolder = itemView.findViewById(R.id.photo_holder)
                singleImage = itemView.findViewById(R.id.single_photo)
                videoOverlay = itemView.findViewById(R.id.video_overlay)
                videoSource = itemView.findViewById(R.id.video_source)

            }

        /**
         * Binds one comment or reply. Besides filling views it reads and appends to expandedList,
         * sets pagesLoaded on the parent's container, and decides whether this row collapses to
         * zero size, which is why it needs the whole list, its neighbours and the adapter. Every
         * container in expandedList must have a parent_comment_id, and comment.createdDate and
         * comment.creator must be non-null, since they are read with !!.
         */
        fun bind(
            comment: Comment,
            previous: Comment?,
            next: Comment?,
            totalCommentList: List<Comment>,
            beat: Beat,
            context: CommentDetailActivity,
            expandedList: MutableList<CommentExpansionContainer>,
            adapter: PostCommentAdapter
        ) {

            // Counts the comments that share this comment's parentCommentId, this one included.
            var mentionCount = 0

            comment1Container?.setVisibility(View.VISIBLE)
            // The breakdown prompt gets a fresh listener with this comment on every bind.
            commentBreakdownPrompt?.setOnClickListener(CommentReactionSheetClick(comment, context))

            //advance through expanded list and look for matching id
            var containedInExpandList = false
            var containerFromList: CommentExpansionContainer? = null
            var parentContainerFromList: CommentExpansionContainer? = null
            // One pass finds two entries: containerFromList is keyed by this comment's id and
            // drives its own replies' rollup, while parentContainerFromList is keyed by its
            // parentCommentId and decides whether this row is shown. If several entries share an
            // id, the last one wins.
            for (container1 in expandedList) {
                // !! throws NullPointerException for a container without an id.
                val parent_comment_id = container1.parent_comment_id!!
                if (parent_comment_id == comment.commentId) {
                    containedInExpandList = true
                    containerFromList = container1
                    expandedList.indexOf(container1)
                    // The label mirrors the container: expanded shows Hide replies, collapsed View
                    // replies.
                    if (container1.expanded) {
                        Log.e("INFO", "HIDE REPLIES??")
                        expandLabel?.setText("Hide replies")
                    } else {
                        expandLabel?.setText("View replies")
                    }
                }
                // This test runs for every container, so a comment can be both a parent and a
                // reply.
                if (container1.parent_comment_id == comment.parentCommentId) {
                    parentContainerFromList = container1
                }
            }

            //looping through all comments to count the ones sharing this comment's parent
            for (c1 in totalCommentList) {
                // For a top-level comment parentCommentId is null, so this counts every top-level
                // comment in the list.
                if (c1.parentCommentId == comment.parentCommentId) {
                    mentionCount++
                }
            }

            //divide total child count by ten to retrieve total number of pages (if parent container exists)
            if (parentContainerFromList != null) {
                // pagesLoaded is the count divided by ten, rounded down: 23 siblings give (23 - 3)
                // / 10 = 2, and 9 give 0.
                parentContainerFromList.pagesLoaded = (mentionCount - mentionCount.rem(10)) / 10
                Log.e("INFO", "SET PARENT PAGES LOADED: "+mentionCount)
            }


            // The parent container, possibly null, is handed to CommentRepliesLoadClick inside a
            // Ref, together with the full list and this comment.
            loadOlderReplies?.setOnClickListener(CommentRepliesLoadClick(context, Ref.ObjectRef<Any?>().apply { element = parentContainerFromList }, totalCommentList, comment));

            //if comment has answers, we need to set up the rollup where View X comments is, using either the inner container, or creating a new one
            if (comment.replies.size <= 2) {
                //if there are two replies or fewer, we hide view comments and expand it right away

                if (!containedInExpandList) {
                    // With at most two replies the comment is registered once as already expanded,
                    // so its replies show without a rollup; later binds find it through
                    // containedInExpandList and add nothing.
                    val newContainer = CommentExpansionContainer()
                    newContainer.expanded = true
                    newContainer.parent_comment_id = comment.commentId
                    newContainer.parent_comment = comment
                    expandedList.add(newContainer)
                }
                // No rollup row is needed, so it is hidden.
                expandChildren?.setVisibility(View.GONE)
            } else if (comment.replies.size > 2) {
                //if there are more than two children comments, here is where we set up the View N comments logic
                expandChildren?.setVisibility(View.VISIBLE)

                //here, we add handling to the rollup div to expand children

                expandChildren?.setOnClickListener(object : View.OnClickListener {
                    // containedInExpandList and containerFromList are captured at bind time. An
                    // existing container is flipped and the label updated; otherwise a new
                    // expanded container is appended. notifyDataSetChanged then rebinds every row,
                    // so replies read the new state and resize themselves.
                    override fun onClick(view: View) {
                        //toggle an existing container, or add a new expanded one
                        if (containedInExpandList && containerFromList != null) {
                            val expand = !containerFromList!!.expanded
                            if (expand) {
                                expandLabel?.setText("Hide replies")
                            } else {
                                expandLabel?.setText("View replies")
                            }
                            containerFromList!!.expanded = expand
                        } else {
                            val newContainer = CommentExpansionContainer()
                            newContainer.expanded = true
                            newContainer.parent_comment_id = comment.commentId
                            newContainer.parent_comment = comment
                            expandedList.add(newContainer)
                        }
                        // A full rebind is used because the rows affected are the replies below
                        // this one, whose positions the holder does not track.
                        adapter.notifyDataSetChanged()
                    }
                })
                // A parent with more than two replies seen for the first time starts collapsed, so
                // its replies render at zero size until the rollup is tapped.
                if (!containedInExpandList) {
                    val newContainer = CommentExpansionContainer()
                    newContainer.expanded = false
                    newContainer.parent_comment_id = comment.commentId
                    newContainer.parent_comment = comment
                    expandedList.add(newContainer)
                }
            }

            val parentCommentId = comment.parentCommentId
            // A non-blank parentCommentId marks a reply; a null or blank one is treated as top
            // level.
            if (parentCommentId != null && !parentCommentId.isBlank()) {
                //if comment has parent id, meaning it is a child comment, we toggle the new comment row and the load older comment row
                //and show the load older row if there is one older than the current "load page"

                commentResponseSpacer?.setVisibility(View.VISIBLE)

                // When previous is a sibling, only the last reply of the group shows the reply
                // field, detected by next being null or belonging to another parent.
                if (previous != null && previous.parentCommentId == comment.parentCommentId) {

                    //here, the previous comment is a sibling reply, so only the last reply shows the reply rows
                    if ((next == null && !comment.parentCommentId.isNullOrEmpty()) || (next != null && next.parentCommentId != comment.parentCommentId)) {

                        if (parentContainerFromList != null) {
                            val parent_comment: Comment = parentContainerFromList!!.parent_comment!!
                            // Load older appears when the parent reports more replies than are
                            // loaded. Example: reply_count 25 with 10 siblings in the list shows
                            // it; with all 25 loaded it is hidden.
                            if (parent_comment.reply_count > mentionCount) {
                                loadOlderReplies?.setVisibility(View.VISIBLE)
                            } else {
                                loadOlderReplies?.setVisibility(View.GONE)

                            }
                        } else {
                            loadOlderReplies?.setVisibility(View.GONE)
                        }

                        // The reply field shows under the last reply of the group, whether or not
                        // load older shows.
                        writeAReply?.setVisibility(View.VISIBLE)

                    } else {
                        // Replies before the last one in the group hide both rows.
                        writeAReply?.setVisibility(View.GONE)
                        loadOlderReplies?.setVisibility(View.GONE)
                    }

                } else if (previous != null && previous.commentId == comment.parentCommentId && (next == null || next.parentCommentId != comment.parentCommentId)) {

                    //previous comment is the parent and this is the only reply, so we just show the reply row
                    writeAReply?.setVisibility(View.VISIBLE)


                } else {
                    //if the comment i am about to render is not the parent of the next one (which means we have monolithic comments without a parent at the top)
                    //or if we are further into the middle of an existing comment
                    writeAReply?.setVisibility(View.GONE)
                    // Any other reply, such as one whose previous row is neither a sibling nor its
                    // parent, hides both rows.
                    loadOlderReplies?.setVisibility(View.GONE)
                }

                //replies of a collapsed parent are rendered with zero height and hidden
                if (parentContainerFromList != null && parentContainerFromList.expanded) {
                    itemView.setVisibility(View.VISIBLE)
                    // Explicit MATCH_PARENT by WRAP_CONTENT params undo a zero size set by an
                    // earlier bind of this recycled holder.
                    itemView.setLayoutParams(RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                } else {
                    itemView.setVisibility(View.GONE)
                    // GONE is paired with 0 by 0 layout params so the row takes no space in the
                    // list.
                    itemView.setLayoutParams(RecyclerView.LayoutParams(0, 0))
                }

            } else { //comment has no parent, so it was initiated without a parent, so we set parent reply rows to zero
                writeAReply?.setVisibility(View.GONE)
                loadOlderReplies?.setVisibility(View.GONE)
                commentResponseSpacer?.setVisibility(View.GONE)
                cell?.setVisibility(View.VISIBLE)
                // Top-level rows restore full size too, since this holder may last have shown a
                // collapsed reply.
                itemView.setLayoutParams(RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            }

            if (writeAReplyAvatar != null) {
                // userManager and its user are read with !!; the field shows the current user's
                // avatar.
                val me: User = context.userManager!!.user
                writeAReplyAvatar!!.loadImage(me.avatarUrl)
            }

            writeAReplyText?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.ui_reply)
                    // A reply from this field goes to the group's parent comment, not to the reply
                    // this row shows, and only while beat.statusId is 1 and a parent container
                    // exists.
                    if (beat?.statusId!! == 1 && parentContainerFromList != null) {
                        replyInterface.replyClicked(parentContainerFromList!!.parent_comment!!);
                    }
                }
            })

            // A long press on the row opens CommentLongPressMenu for this comment and beat.
            cell?.setOnLongClickListener(CommentLongPressMenu(context, comment, beat))

            comment1Avatar!!.loadImage(comment.creator?.avatarUrl)

            comment1DisplayName?.setText(comment.creator?.displayName)

            // Same ladder as the feed: 30 days and up the full date, 14 to 29 days weeks, then
            // days, hours, minutes from 5, and Just Now below. The number goes to a string and
            // back with toInt only to choose singular or plural; 3 hours gives 3h and 1 hour gives
            // 1 Hour Ago.
            val timestamp: String?
            val cdate = comment.createdDate!!
            val thenDateTime = DateTime(cdate)
            val agoDateTime = DateTime.now()
            if (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days) >= 30) {
                timestamp = simpleDateFormat!!.format(Date(cdate))
                comment1Date?.setText(timestamp)
            } else if (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days) >= 14) {
                timestamp = Math.abs(
                    Weeks.weeksBetween(
                        agoDateTime,
                        thenDateTime
                    ).weeks
                ).toString()
                if (timestamp.toInt() > 1) {
                    comment1Date?.setText(
                        String.format(
                            "%sw",
                            (Math.abs(
                                Weeks.weeksBetween(
                                    agoDateTime,
                                    thenDateTime
                                ).weeks
                            ))
                        )
                    )
                } else {
                    comment1Date?.setText(
                        String.format(
                            "%s Week Ago",
                            (Math.abs(
                                Weeks.weeksBetween(
                                    agoDateTime,
                                    thenDateTime
                                ).weeks
                            ))
                        )
                    )
                }
            } else if (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days) >= 1) {
                timestamp = Math.abs(
                    Days.daysBetween(
                        agoDateTime,
                        thenDateTime
                    ).days
                ).toString()
                if (timestamp.toInt() > 1) {
                    comment1Date?.setText(
                        String.format(
                            "%sd",
                            (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days))
                        )
                    )
                } else {
                    comment1Date?.setText(
                        String.format(
                            "%s Day Ago",
                            (Math.abs(Days.daysBetween(agoDateTime, thenDateTime).days))
                        )
                    )
                }
            } else if (Math.abs(Hours.hoursBetween(agoDateTime, thenDateTime).hours) >= 1) {
                timestamp = Math.abs(
                    Hours.hoursBetween(
                        agoDateTime,
                        thenDateTime
                    ).hours
                ).toString()
                if (timestamp.toInt() > 1) {
                    comment1Date?.setText(
                        String.format(
                            "%sh",
                            (Math.abs(Hours.hoursBetween(agoDateTime, thenDateTime).hours).toString())
                        )
                    )
                } else {
                    comment1Date?.setText(
                        String.format(
                            "%s Hour Ago",
                            (Math.abs(Hours.hoursBetween(agoDateTime, thenDateTime).hours).toString())
                        )
                    )
                }
            } else if (Math.abs(Minutes.minutesBetween(agoDateTime, thenDateTime).minutes) >= 5) {
                comment1Date?.setText(
                    String.format(
                        "%sm",
                        Math.abs(Minutes.minutesBetween(agoDateTime, thenDateTime).minutes)
                    )
                )
            } else {
                comment1Date?.setText("Just Now")
            }

            //set up spannable text
            comment1Text?.setOnLongClickListener(CommentLongPressMenuAlt(context, comment, beat))

            // Null or empty text hides the view and skips span building, so no text click listener
            // is set for such comments.
            if (comment.text.isNullOrEmpty()) {
                comment1Text?.setVisibility(View.GONE)
            } else {
                comment1Text?.setVisibility(View.VISIBLE)
                // Split on single spaces; each word is written back with a trailing space, so the
                // rebuilt text is one character longer than a single-space-separated original.
                val items = comment.text!!.split(" ")
                val str = SpannableStringBuilder()
                //break text into words
                for (word in items) {

                    var exactNameSpan: SpannableString
                    var displayName: SpannableString
                    var mentionMatched = false
                    // Tests per mention, in order: {userId} token, @displayName, then @Anonymous;
                    // the first mention that matches writes the word and the loop stops.
                    for (mention in comment.mentions) {
                        Log.e("INFO", "MENTION SUBSTRING: $word")
                        Log.e("INFO", "MENTION CHECK: " + mention.displayName)
                        Log.e("INFO", "MENTION CHECK: {" + mention.userId + "}")

                        val tagIdString = String.format("{%s}", mention.userId)
                        val displayNameString = String.format("@%s", mention.displayName)
                        val anonymousString = String.format("@%s", "Anonymous")
                        if (word.contains(tagIdString)) {
                            // Non-anonymous {userId} tokens become "@" + displayName + " " in mint
                            // with PostCommentClickableSpan; for a mention with userId 7 the word
                            // {7} becomes "@" followed by its name and a space.
                            if (mention.anonymousFlag != 1) {

                                Log.e("INFO", "MENTION MATCHED NON ANONYMOUS TAGID")
                                val actualNameString =
                                    String.format("@%s ", mention.displayName)

                                val finalString = word.replace(tagIdString, actualNameString)
                                exactNameSpan = SpannableString(finalString)
                                exactNameSpan.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    exactNameSpan.length,
                                    0
                                )

                                exactNameSpan.setSpan(
                                    PostCommentClickableSpan(context, mention),
                                    0,
                                    exactNameSpan.length,
                                    0
                                )

                                Log.e(
                                    "INFO",
                                    "MENTION FINAL STRING: $exactNameSpan"
                                )
                                str.append(exactNameSpan)
                                mentionMatched = true
                            } else { //if anonymous, we show the phrase @Anonymous as string, don't make it clickable at all
                                val actualNameString =
                                    String.format("@%s ", "Anonymous")

                                val finalString = word.replace(tagIdString, actualNameString)
                                exactNameSpan = SpannableString(finalString)
                                exactNameSpan.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    exactNameSpan.length,
                                    0
                                )

                                str.append(exactNameSpan)
                                mentionMatched = true
                            }
                        } else if (word.contains(displayNameString)) {
                            // A word holding @displayName is written as that handle and a space,
                            // clickable through ProfileMentionSpan unless the mention is
                            // anonymous, in which case the handle is replaced by @Anonymous with
                            // no click target.
                            if (mention.anonymousFlag != 1) {
                                val actualNameString =
                                    String.format("%s ", displayNameString)
                                displayName = SpannableString(actualNameString)
                                displayName.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    displayName.length,
                                    0
                                )

                                displayName.setSpan(
                                    ProfileMentionSpan(context, mention),
                                    0,
                                    displayName.length,
                                    0
                                )
                                str.append(displayName)
                                mentionMatched = true
                            } else {
                                val actualNameString =
                                    String.format("@%s ", "Anonymous")

                                val finalString = word.replace(displayNameString, actualNameString)
                                exactNameSpan = SpannableString(finalString)
                                exactNameSpan.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    exactNameSpan.length,
                                    0
                                )

                                str.append(exactNameSpan)
                                mentionMatched = true
                            }
                        } else if (word.contains(anonymousString)) {
                            // Unlike the feed preview, any mention lets an @Anonymous word match
                            // here, and the text is rewritten in place in mint with no click
                            // target.
                            val actualNameString =
                                String.format("@%s ", "Anonymous")

                            val finalString = word.replace(anonymousString, actualNameString)
                            exactNameSpan = SpannableString(finalString)
                            exactNameSpan.setSpan(
                                ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                0,
                                exactNameSpan.length,
                                0
                            )

                            str.append(exactNameSpan)
                            mentionMatched = true
                        }
                        //only the first matching mention is applied to a word
                        if (mentionMatched) break
                    }

                    // Unmatched words go in body grey with a trailing space.
                    if (!mentionMatched) {
                        exactNameSpan = SpannableString(String.format("%s ", word))
                        exactNameSpan.setSpan(
                            ForegroundColorSpan(context.getColor(R.color.body_text_grey)),
                            0,
                            exactNameSpan.length,
                            0
                        )
                        str.append(exactNameSpan)
                    }
                }

                comment1Text?.setText(str, TextView.BufferType.SPANNABLE)

                //truncate long text and append a View More link
                val expandment: SpannableString
                val finished: SpannableString
                val expandmentString: String
                // Text over charMax is cut to charMax - 3 = 237 characters plus "... " and a mint
                // View More, and isExpanded on the Comment is reset so every bind starts
                // collapsed.
                val charMax = 240
                if (str.length > charMax) {
                    val sBuilder = SpannableStringBuilder()
                    expandmentString = String.format("%s... ", str.subSequence(0, charMax - 3))
                    expandment = SpannableString(expandmentString)
                    finished = SpannableString("View More")
                    finished.setSpan(
                        ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                        0,
                        finished.length,
                        0
                    )
                    sBuilder.append(expandment)
                    sBuilder.append(finished)
                    comment1Text?.setText(sBuilder, TextView.BufferType.SPANNABLE)
                    comment.isExpanded = false
                } else {
                    comment1Text?.setText(str, TextView.BufferType.SPANNABLE)
                }
                comment1Text?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The check uses str captured at bind, so later edits to comment.text do
                        // not change the toggle.
                        if (str.length > charMax) {
                            if (comment.isExpanded) { //collapse back to the truncated text
                                val sBuilder = SpannableStringBuilder()
                                var newExpanmentString: String? = null
                                newExpanmentString =
                                    String.format("%s... ", str.subSequence(0, charMax - 3))
                                val newExpandment = SpannableString(newExpanmentString)
                                val newFinished = SpannableString("View More")
                                newFinished.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    newFinished.length,
                                    0
                                )

                                sBuilder.append(newExpandment)
                                sBuilder.append(newFinished)
                                comment1Text?.setText(sBuilder, TextView.BufferType.SPANNABLE)

                                comment.isExpanded = false
                            } else {
                                // The expanded form is the full rebuilt text, a space and a mint
                                // View Less.
                                val sBuilder = SpannableStringBuilder()
                                var newExpanmentString: String? = null
                                newExpanmentString = String.format("%s ", str)
                                val newExpandment = SpannableString(newExpanmentString)
                                val newFinished = SpannableString("View Less")
                                newFinished.setSpan(
                                    ForegroundColorSpan(context.getColor(R.color.bright_mint)),
                                    0,
                                    newFinished.length,
                                    0
                                )

                                sBuilder.append(newExpandment)
                                sBuilder.append(newFinished)
                                comment1Text?.setText(sBuilder, TextView.BufferType.SPANNABLE)

                                comment.isExpanded = true
                            }
                        }
                    }
                })
                // LinkMovementMethod is what lets the mention ClickableSpans receive taps.
                comment1Text?.setMovementMethod(LinkMovementMethod.getInstance())
                comment1Text?.setLinkTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.bright_mint
                    )
                )
            }
            val ouser = comment.creator!!
            // Anonymous authors get no profile link on their name; creator!! requires a creator.
            if (ouser.anonymousFlag != 1) {
                comment1DisplayName?.setOnClickListener(CommentProfileClick(context, comment))
            } else {
                comment1DisplayName?.setOnClickListener(null)
            }
            // A long press on the name asks replyInterface to mention the author while
            // beat.statusId is 1, and returns true so no click follows.
            comment1DisplayName?.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.ui_reply)
                    if (beat?.statusId!! == 1) {
                        replyInterface.mentionUser(comment.creator!!)
                    }
                    return true
                }
            })
            // Same counting as the feed: assignment, type 1 to agree, every other type to
            // disagree; count!! requires each count to be present.
            var agreeCount = 0
            var disagreeCount = 0
            for (reaction in comment.reactions) {
                when (reaction.typeId) {
                    1 -> agreeCount = reaction.count!!
                    else -> disagreeCount = reaction.count!!
                }
            }
            if (agreeCount > 0) {
                comment1AgreeIcon?.setVisibility(View.VISIBLE)
                comment1AgreeCount?.setText(agreeCount.toString())
            } else {
                comment1AgreeCount?.setText("")
                comment1AgreeIcon?.setVisibility(View.GONE)
            }

            if (disagreeCount > 0) {
                comment1DisagreeIcon?.setVisibility(View.VISIBLE)
                comment1DisagreeCount?.setText(disagreeCount.toString())
            } else {
                comment1DisagreeCount?.setText("")
                comment1DisagreeIcon?.setVisibility(View.GONE)
            }
            // This reply targets the comment itself, unlike the write-a-reply field, which targets
            // the group's parent.
            comment1ReplyPrompt?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.ui_reply)
                    if (beat?.statusId!! == 1) replyInterface.replyClicked(
                        comment
                    )
                }
            })
            // 1 bolds agree, 2 bolds disagree, and any other value resets both to normal.
            when (comment.reactionTypeId) {
                0 -> {
                    comment1AgreePrompt?.setTypeface(comment1AgreePrompt?.getTypeface(), Typeface.NORMAL)
                    comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt?.getTypeface(), Typeface.NORMAL)
                }
                1 -> {
                    comment1AgreePrompt?.setTypeface(comment1AgreePrompt?.getTypeface(), Typeface.BOLD)
                    comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt?.getTypeface(), Typeface.NORMAL)
                }
                2 -> {
                    comment1AgreePrompt?.setTypeface(comment1AgreePrompt?.getTypeface(), Typeface.NORMAL)
                    comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt?.getTypeface(), Typeface.BOLD)
                }
                else -> {
                    comment1AgreePrompt?.setTypeface(comment1AgreePrompt?.getTypeface(), Typeface.NORMAL)
                    comment1DisagreePrompt?.setTypeface(comment1DisagreePrompt?.getTypeface(), Typeface.NORMAL)
                }
            }
            // The reaction is sent only while beat.statusId is 1, with 1 for agree and 2 for
            // disagree.
            comment1AgreePrompt?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.action_positive)
                    if (beat?.statusId!! == 1) iface.reactToComment(
                        1,
                        comment
                    )
                }
            })
            comment1DisagreePrompt?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val audioManager = AudioManager.getInstance(context as BaseActivity)
                    audioManager?.playSound(R.raw.action_negative)
                    if (beat?.statusId!! == 1) iface.reactToComment(
                        2,
                        comment
                    )
                }
            })
            // Only types 1 to 4 load an image for a single attachment; another type shows the
            // container and image view without loading anything into them.
            when (comment.attachments.size) {
                0 -> {
                    videoOverlay?.setVisibility(View.GONE)
                    photoContainer?.setVisibility(View.GONE)
                    singleImage?.setVisibility(View.GONE)
                    photoRoll?.setVisibility(View.GONE)
                }
                1 -> {
                    photoContainer?.setVisibility(View.VISIBLE)
                    singleImage?.setVisibility(View.VISIBLE)
                    photoRoll?.setVisibility(View.GONE)
                    when (comment.attachments[0].typeId) {
                        1 -> {
                            videoOverlay?.setVisibility(View.GONE)
                            Glide.with(context as FragmentActivity).load(comment.attachments[0].url)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        4 -> {
                            videoOverlay?.setVisibility(View.VISIBLE)
                            Glide.with(context as FragmentActivity).load(R.drawable.vimeo)
                                    .into(videoSource!!)
                            Glide.with(context as FragmentActivity).load(comment.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        3 -> {
                            videoOverlay?.setVisibility(View.VISIBLE)
                            Glide.with(context as FragmentActivity).load(R.drawable.youtube)
                                    .into(videoSource!!)
                            Glide.with(context as FragmentActivity).load(comment.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                        2 -> {
                            videoOverlay?.setVisibility(View.VISIBLE)
                            Glide.with(context as FragmentActivity).load(R.drawable.lyf_logo_white)
                                    .into(videoSource!!)
                            Glide.with(context as FragmentActivity).load(comment.attachments[0].thumbnailUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(singleImage!!)
                        }
                    }
                    // Both listeners hold this comment and are attached for every
                    // single-attachment type.
                    singleImage?.setOnClickListener(CommentFirstAttachmentClick(context, comment))
                    videoOverlay?.setOnClickListener(CommentFirstAttachmentTapClick(context, comment))
                }
                else -> {
                    videoOverlay?.setVisibility(View.GONE)
                    photoContainer?.setVisibility(View.VISIBLE)

                    Util.convertDpToPixel(160f, context)
                    Util.convertDpToPixel(8f, context)
                    // Nested scrolling is disabled for the roll, as in the feed.
                    photoRoll?.setNestedScrollingEnabled(false);
                    singleImage?.setVisibility(View.GONE)
                    photoRoll?.setVisibility(View.VISIBLE)
                    // Cleared before filling, so recycled rows do not keep another comment's
                    // previews.
                    photoHolder?.removeAllViews()

                    for (ob in comment.attachments) {
                        val lyfAttachment = PhotoRollAttachment(context);
                        lyfAttachment.setAttachment(ob);
                        photoHolder?.addView(lyfAttachment)
                        // Each preview's listener holds its attachment and the comment.
                        lyfAttachment.setOnClickListener(CommentAttachmentClick(context, ob, comment))
                    }
                }
            }
        }
    }

    // The Lyf Link thread view holder fills a chat thread's list cell with its names, dates, preview and avatars.
    class LyfLinkThreadViewHolder(inflater: LayoutInflater, parent: ViewGroup, context: BaseActivity) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_lyf_link_thread, parent, false)) {
        private var cell: View = itemView!!
        private var chatDisplayName = itemView.findViewById<TextView>(R.id.display_name)
        private var chatPreview = itemView.findViewById<TextView>(R.id.message_preview)
        private var avatar = itemView.findViewById<ConstraintLayout>(R.id.avatar)
        private var date = itemView.findViewById<TextView>(R.id.date)
        private var lyfLinkCover = itemView.findViewById<ConstraintLayout>(R.id.lyf_link_cover)
        private var lyfLinkActive = itemView.findViewById<RoundedImageView>(R.id.active_lyf_link)
        private var lyfLinkInctive = itemView.findViewById<RoundedImageView>(R.id.inactive_lyf_link)
        private var singleAvatar = itemView.findViewById<LyfAvatar>(R.id.single_avatar)
        private var unread = itemView.findViewById<ImageView>(R.id.unread)

        /**
         * M/d is month and day without year, used for messages 30 or more days old; the custom
         * setter only stores the value.
         */
        var simpleDateFormat = SimpleDateFormat("M/d")
            set(value) {
                field = value
            }

        /**
         * Binds one link thread: title from its users, unread dot, relative date, decrypted
         * preview, and either the first user's avatar or the cover with an active or inactive
         * mark.
         */
        fun bind(thread: ChatThread, context: BaseActivity) {
            // Users are joined as "@a, @b" in list order, with a comma and space between them; an
            // empty user list gives an empty title.
            val userString = SpannableStringBuilder()
            for ((index, user) in thread.users.withIndex()) {
                if (index > 0) {
                    userString.append(", ")
                }
                val ssb = SpannableString("@" + user.displayName!!)
                userString.append(ssb)
            }

            // The unread dot shows when the last read time is earlier than the last message time;
            // equal values count as read.
            if (thread.lastReadDate < thread.lastMessage!!.date) unread?.visibility =
                View.VISIBLE else unread?.visibility = View.GONE


            // Both keys are decoded from Base64 before AESEncryption is built from them.
            val key = Base64.decode(thread.encodedKey, Base64.NO_WRAP)
            val theirPublic = Base64.decode(thread.publicKey, Base64.NO_WRAP)


            // A short ladder without singular forms: 20 days gives 2w, 1 day gives 1d, 1 hour
            // gives 1h, 30 minutes 30m, and under 5 minutes Just Now.
            if (thread.lastMessage != null) {
                date?.visibility = View.VISIBLE
                // Show how long ago the last message was posted
                val postDate = DateTime(thread.lastMessage!!.date)
                val now = DateTime.now()
                if (Math.abs(Days.daysBetween(now, postDate).days) >= 30) {
                    date?.text = simpleDateFormat.format(Date(thread.lastMessage!!.date))
                } else if (Math.abs(Days.daysBetween(now, postDate).days) >= 14) {
                    date?.text = String.format("%sw", Math.abs(Weeks.weeksBetween(now, postDate).weeks))
                } else if (Math.abs(Days.daysBetween(now, postDate).days) >= 1) {
                    date?.text = String.format("%sd", Math.abs(Days.daysBetween(now, postDate).days))
                } else if (Math.abs(Hours.hoursBetween(now, postDate).hours) >= 1) {
                    date?.text = String.format("%sh", Math.abs(Hours.hoursBetween(now, postDate).hours))
                } else if (Math.abs(Minutes.minutesBetween(now, postDate).minutes) >= 5) {
                    date?.text = String.format("%sm", Math.abs(Minutes.minutesBetween(now, postDate).minutes))
                } else {
                    date?.text = "Just Now"
                }
           } else date?.visibility = View.GONE

            // A zero date or an empty messageId hides the date even after the ladder set it.
            if (thread.lastMessage!!.date == 0L || thread.lastMessage!!.messageId == "") {
                date?.visibility = View.GONE
            }

            val myCrypt = AESEncryption(key, theirPublic)
            val decryptedBody = myCrypt.decrypt(thread.lastMessage!!.text)
            var chatPreviewText: String?
            if (decryptedBody == "") {
                // An empty decrypted body shows "(Attachment)" when attachments is non-null, even
                // for an empty list, and a get-started prompt otherwise.
                chatPreviewText = if (thread.lastMessage!!.attachments != null) {
                    "(Attachment)"
                } else "Get started by sending a message to your Lyf Link!"
            }
            else {
                chatPreviewText = decryptedBody
            }

            chatPreview?.text = chatPreviewText

           // Only the first user's flag decides between the named view and the anonymous cover;
           // a link still waiting for its match has no other user yet and shows the cover.
           val identity_shared_flag = thread.users.getOrNull(0)?.identity_shared_flag
           // Only the value 1 counts as shared; null or any other value shows the anonymous cover.
           if(identity_shared_flag != null && identity_shared_flag.toInt() == 1){
                // Shared identity puts the joined @names and the category name in the title and
                // shows users[0]'s avatar.
                chatDisplayName?.text = String.format("%s - Lyf Link (%s)", userString, thread.category.name)
                singleAvatar?.visibility = View.VISIBLE
                lyfLinkCover?.visibility = View.GONE
                singleAvatar?.loadImage(thread.users[0].avatarUrl)
            } else {
                // The mark is inactive once expirationDate, in epoch milliseconds, is at or before
                // now; equal counts as expired.
                if (thread.expirationDate <= Date().time) {
                    lyfLinkInctive?.visibility = View.VISIBLE
                    lyfLinkActive?.visibility = View.GONE

                } else {
                    lyfLinkInctive?.visibility = View.GONE
                    lyfLinkActive?.visibility = View.VISIBLE

                }
                singleAvatar?.visibility = View.GONE
                lyfLinkCover?.visibility = View.VISIBLE
                chatDisplayName?.text = String.format("Lyf Link (%s)", thread.category.name)
                chatPreview?.text = chatPreviewText
            }

            // Tap and long press each get a listener object holding the thread.
            itemView.setOnClickListener(LyfLinkThreadOpenListener(context, thread))

            itemView.setOnLongClickListener(LyfLinkThreadOptionsLongClickListener(context, thread))
    }
    }

    /**
     * Support-thread row: unread dot, decrypted preview with a status-based fallback, date, and
     * the cover artwork with an active or inactive mark.
     */
    class LyfSupportThreadViewHolder(inflater: LayoutInflater, parent: ViewGroup, context: BaseActivity) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_lyf_support_thread, parent, false)) {

        private var cell: View? = itemView
        private var chatDisplayName: TextView? = itemView.findViewById(R.id.display_name)
        private var chatPreview: TextView? = itemView.findViewById(R.id.message_preview)
        private var avatar: ConstraintLayout? = itemView.findViewById(R.id.avatar)
        private var lyfLinkCover: ConstraintLayout? = itemView.findViewById(R.id.lyf_link_cover)
        private var lyfLinkActive: RoundedImageView? = itemView.findViewById(R.id.active_lyf_link)
        private var lyfLinkInctive: RoundedImageView? = itemView.findViewById(R.id.inactive_lyf_link)
        private var date: TextView? = itemView.findViewById(R.id.date)
        private var unread: ImageView? = itemView.findViewById(R.id.unread)
        private var singleAvatar: LyfAvatar? = itemView.findViewById(R.id.single_avatar)


        /**
         * M/d format for messages 30 or more days old.
         */
        var simpleDateFormat = SimpleDateFormat("M/d")


        fun bind(thread: ChatThread, context: BaseActivity) {

            val chatTitle = SpannableStringBuilder()
            thread.users.iterator()
                .withIndex()
                .forEach { (pos, user) ->
                    if (pos > 0) {
                        chatTitle.append(", ")
                    }
                    val userTitle = SpannableString(
                        "@${user.displayName}"
                    )
                    chatTitle.append(userTitle)
                }

            // Unread when the last read time is before the last message time.
            if (thread.lastReadDate < thread.lastMessage.date) {
                unread?.visibility = View.VISIBLE
            } else {
                unread?.visibility = View.GONE
            }


            // Both keys are Base64-decoded and passed to AESEncryption, which decrypts the last
            // message's text.
            val key = Base64.decode(thread.encodedKey, Base64.NO_WRAP)
            val publicKey = Base64.decode(thread.publicKey, Base64.NO_WRAP)
            val encryption = AESEncryption(key, publicKey)
            var previewText = encryption.decrypt(thread.lastMessage.text)
            // An empty decrypted text becomes "(Attachment)" when attachments is non-null;
            // otherwise a thread whose statusId is not 1, null included, shows the
            // matching-in-progress text, and status 1 shows a get-started prompt.
            if (previewText == "") {
                if(thread.lastMessage.attachments != null) {
                    previewText = "(Attachment)"
                } else if (thread.statusId == null || thread.statusId != 1) {
                    previewText = "We are matching you to a Lyf Support professional."
                } else {
                    previewText = "Get started by sending a message to your Lyf Support!"
                }
            }

            thread.lastMessage?.let {
                date?.visibility = View.VISIBLE
                val future = DateTime(thread.lastMessage.date)
                val current = DateTime.now()
                // Same short ladder as the link rows: weeks from 14 days, days from 1, hours,
                // minutes from 5, then Just Now.
                if (Math.abs(Days.daysBetween(current, future).days) >= 30){
                    date?.text = simpleDateFormat.format(Date(thread.lastMessage.date))
                }
                else if (Math.abs(Days.daysBetween(current, future).days) >= 14){
                    date?.text = String.format("%sw", Math.abs(Weeks.weeksBetween(current, future).weeks))
                }
                else if (Math.abs(Days.daysBetween(current, future).days) >= 1){
                    date?.text = String.format("%sd", Math.abs(Days.daysBetween(current, future).days))
                }
                else if (Math.abs(Hours.hoursBetween(current, future).hours) >= 1) {
                    date?.text = String.format("%sh", Math.abs(Hours.hoursBetween(current, future).hours))
                }
                else if (Math.abs(Minutes.minutesBetween(current, future).minutes) >= 5) {
                    date?.text = String.format("%sm", Math.abs(Minutes.minutesBetween(current, future).minutes))
                }
                else {
                    date?.text = String.format("%s", "Just Now")
                }
            } ?: run {
                date?.visibility = View.GONE
            }

            chatPreview?.text = previewText


            // expired_flag 1 shows the inactive mark; null, 0 or any other value shows the active
            // mark.
            if (thread.expired_flag != null && thread.expired_flag == 1){
                lyfLinkActive?.visibility = View.GONE
                lyfLinkInctive?.visibility = View.VISIBLE
            }
            else {
                lyfLinkActive?.visibility = View.VISIBLE
                lyfLinkInctive?.visibility = View.GONE
            }

            // A thread past its expirationDate whose expired_flag is still 0 hides the date.
            if (thread.expirationDate < Date().time) {
                if (thread.expired_flag != null && thread.expired_flag == 0) {
                    date?.visibility = View.GONE
                }
            }


            // A zero date or an empty messageId also hides it.
            if (thread.lastMessage.date == 0L || thread.lastMessage.messageId == "") {
                date?.visibility = View.GONE
            }

            // Support rows always show the cover and never a user avatar.
            singleAvatar?.visibility = View.GONE
            lyfLinkCover?.visibility = View.VISIBLE

            chatPreview?.text = previewText

            // Long press and tap each get a listener object holding the thread.
            cell?.setOnLongClickListener(LyfSupportThreadOptionsLongClickListener(context, thread))
            cell?.setOnClickListener(LyfSupportThreadOpenListener(context, thread))
        }
    }


    /**
     * Generic thread row that draws plain chats, link threads and support threads in one layout,
     * chosen by thread.typeId.
     */
    class ChatThreadViewHolder(inflater: LayoutInflater, parent: ViewGroup, context: BaseActivity) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_lyf_link_thread, parent, false)) {
        /**
         * M/d format for messages 30 or more days old.
         */
        private var simpleDateFormat = SimpleDateFormat("M/d")
        private val chatDisplayName: TextView? = itemView.findViewById(R.id.display_name) as TextView?
        private val chatPreview: TextView? = itemView.findViewById(R.id.message_preview) as TextView?
        private val coverImage: ImageView? = itemView.findViewById(R.id.cover_image) as ImageView?
        private val date: TextView? = itemView.findViewById(R.id.date) as TextView?
        private val lyf_link_cover: ConstraintLayout? = itemView.findViewById(R.id.lyf_link_cover) as ConstraintLayout?
        private val active_lyf_link: RoundedImageView? = itemView.findViewById(R.id.active_lyf_link) as RoundedImageView?
        private val inactive_lyf_link: RoundedImageView? = itemView.findViewById(R.id.inactive_lyf_link) as RoundedImageView?
        private val single_avatar: LyfAvatar? = itemView.findViewById(R.id.single_avatar) as LyfAvatar?
        private val dual_avatar_one: LyfAvatar? = itemView.findViewById(R.id.dual_one) as LyfAvatar?
        private val dual_avatar_two: LyfAvatar? = itemView.findViewById(R.id.dual_two) as LyfAvatar?
        private val dual_avatar_container: ConstraintLayout? = itemView.findViewById(R.id.dual_avatars) as ConstraintLayout?
        private val unread: ImageView? = itemView.findViewById(R.id.unread) as ImageView?
        fun bind(thread: ChatThread, context: BaseActivity) {
            // Unread when the last message is newer than the last read time, or when nothing has
            // been read yet (lastReadDate 0); both fields are read with !!.
            if(thread.lastReadDate!! < thread.lastMessage!!.date || thread.lastReadDate == 0L) {
                Log.e("INFO", "MAKE UNREAD VISIBLE")
                unread?.visibility = View.VISIBLE
            }
            else {
                Log.e("INFO", "MAKE UNREAD INVISIBLE")
                unread?.visibility = View.GONE
            }

            // typeId 1 shows names and avatars, 2 the link cover or shared identity, 3 the support
            // cover; other values set nothing.
            if(thread.typeId == 1) {
                lyf_link_cover?.visibility = View.GONE
                // Title of "@name" entries joined by ", " in user order.
                var spannableStringBuilder = SpannableStringBuilder()
                for (i in thread.users.indices) {
                    if (i > 0) spannableStringBuilder.append(", ")
                    val spannableString = SpannableString("@${thread.users[i].displayName}")
                    spannableStringBuilder.append(spannableString)
                }
                if(thread.lastMessage != null) {
                    date?.visibility = View.VISIBLE
                    val start = DateTime(thread.lastMessage!!.date)
                    val now = DateTime.now()
                    val days = Days.daysBetween(now, start).days
                    if(abs(days) >= 30) {
                        date?.let {
                            it.text = simpleDateFormat.format(Date(thread.lastMessage!!.date))
                        }
                    }
                    else if(abs(Days.daysBetween(now, start).days) >= 14) {
                        date?.let {
                            it.text = String.format("%sw", abs(Weeks.weeksBetween(now, start).weeks))
                        }
                    }
                    else if(abs(Days.daysBetween(now, start).days) >= 1) {
                        date?.let {
                            it.text = String.format("%sd", abs(Days.daysBetween(now, start).days))
                        }
                    }
                    else if(abs(Hours.hoursBetween(now, start).hours) >= 1) {
                        date?.let {
                            it.text = String.format("%sh", abs(Hours.hoursBetween(now, start).hours))
                        }
                    }
                    else if (abs(Minutes.minutesBetween(now, start).minutes) >= 5) {
                        date?.let {
                            it.text = String.format("%sm", abs(Minutes.minutesBetween(now, start).minutes))
                        }
                    }
                    else {
                        date?.let {
                            it.text = "Just Now"
                        }
                    }
                }
                else {
                    date?.visibility = View.GONE
                }
                if(thread.lastMessage!!.date == 0L || thread.lastMessage!!.messageId == "") {
                    date?.visibility = View.GONE
                }
                // With two or more users the first two avatars go into the dual layout; with one
                // user the single avatar shows users[0], so the user list must not be empty.
                if(thread.users.size > 1) {
                    dual_avatar_container?.visibility = View.VISIBLE
                    single_avatar?.visibility = View.GONE
                    dual_avatar_one?.let {
                        it.loadImage(thread.users[0].avatarUrl)
                    }
                    dual_avatar_two?.let {
                        it.loadImage(thread.users[1].avatarUrl)
                    }
                }
                else {
                    dual_avatar_container?.visibility = View.GONE
                    single_avatar?.visibility = View.VISIBLE
                    single_avatar?.let {
                        it.loadImage(thread.users[0].avatarUrl)
                    }
                }
                // Type 1 shows the decrypted text as it is, with no fallback for an empty result.
                val secKey = Base64.decode(thread.encodedKey, Base64.NO_WRAP)
                val publicKey = Base64.decode(thread.publicKey, Base64.NO_WRAP)
                val encryption = AESEncryption(secKey, publicKey)
                val lastMessage = encryption.decrypt(thread.lastMessage!!.text)
                chatDisplayName?.let {
                    it.text = spannableStringBuilder
                }
                chatPreview?.let {
                    it.text = lastMessage
                }
                // Type 1 rows open through OpenChatDetailListener and offer options on long press.
                itemView.setOnClickListener(OpenChatDetailListener(context, thread))
                itemView.setOnLongClickListener(LongPressThreadOptionsListener(context, thread))
            }
            else if(thread.typeId == 2) {
                // Type 2 swaps the cover image for the link drawable and never shows dual avatars.
                coverImage?.let {
                    it.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lyf_link))
                }
                dual_avatar_container?.visibility = View.GONE
                var spannableStringBuilder = SpannableStringBuilder()
                for (i in thread.users.indices) {
                    if (i > 0) spannableStringBuilder.append(", ")
                    val spannableString = SpannableString("@${thread.users[i].displayName}")
                    spannableStringBuilder.append(spannableString)
                }
                val secKey = Base64.decode(thread.encodedKey, Base64.NO_WRAP)
                val publicKey = Base64.decode(thread.publicKey, Base64.NO_WRAP)
                if(thread.lastMessage != null) {
                    date?.visibility = View.VISIBLE
                    val start = DateTime(thread.lastMessage!!.date)
                    val now = DateTime.now()
                    val days = Days.daysBetween(now, start).days
                    if(abs(days) >= 30) {
                        date?.let {
                            it.text = simpleDateFormat.format(Date(thread.lastMessage!!.date))
                        }
                    } else if(abs(Days.daysBetween(now, start).days) >= 14) {
                        date?.let {
                            it.text = String.format("%sw", abs(Weeks.weeksBetween(now, start).getWeeks()))
                        }
                    } else if(abs(Days.daysBetween(now, start).days) >= 1) {
                        date?.let {
                            it.text = String.format("%sd", abs(Days.daysBetween(now, start).days))
                        }
                    } else if(abs(Hours.hoursBetween(now, start).hours) >= 1) {
                        date?.let {
                            it.text = String.format("%sh", abs(Hours.hoursBetween(now, start).hours))
                        }
                    } else if (abs(Minutes.minutesBetween(now, start).minutes) >= 5) {
                        date?.let {
                            it.text = String.format("%sm", abs(Minutes.minutesBetween(now, start).minutes))
                        }
                    } else {
                        date?.let {
                            it.text = "Just Now"
                        }
                    }
                }
                else {
                    date?.visibility = View.GONE
                }
                if(thread.lastMessage!!.date == 0L || thread.lastMessage!!.messageId == "") {
                    date?.visibility = View.GONE
                }
                val encryption = AESEncryption(secKey, publicKey)
                var lastMessage = encryption.decrypt(thread.lastMessage!!.text)
                // An empty decrypted text falls back to "(Attachment)" when attachments is
                // non-null, else a get-started prompt.
                if(lastMessage == "") {
                    if(thread.lastMessage!!.attachments != null) {
                        lastMessage = "(Attachment)"
                    }
                    else {
                        lastMessage = "Get started by sending a message to your Lyf Link!"
                    }
                }
                chatPreview?.let {
                    it.text = lastMessage
                }
                // Only the first member's flag decides between the named view and the anonymous
                // cover; a link still waiting for its match has no member yet and shows the cover.
                val thisuser = thread.users.getOrNull(0)
                // Identity shared: show the user; otherwise display Lyf Link
                if(thisuser?.identity_shared_flag == 1) {
                    chatDisplayName?.let {
                        it.text = String.format("%s - Lyf Link (%s)", spannableStringBuilder, thread.category!!.name)
                    }
                    single_avatar?.visibility = View.VISIBLE
                    lyf_link_cover?.visibility = View.GONE
                    single_avatar?.let {
                        it.loadImage(thread.users[0].avatarUrl)
                    }
                }
                else {
                    // Expired when expirationDate is at or before now.
                    if(thread.expirationDate <= Date().time) {
                        inactive_lyf_link?.visibility = View.VISIBLE
                        active_lyf_link?.visibility = View.GONE
                    }
                    else {
                        inactive_lyf_link?.visibility = View.GONE
                        active_lyf_link?.visibility = View.VISIBLE
                    }
                    single_avatar?.visibility = View.GONE
                    lyf_link_cover?.visibility = View.VISIBLE
                    // The title leaves out the category when it is null.
                    if(thread.category != null) {
                        chatDisplayName?.let {
                            it.text = String.format("Lyf Link (%s)", thread.category!!.name)
                        }
                    }
                    else {
                        chatDisplayName?.let {
                            it.text = String.format("Lyf Link")
                        }
                    }
                    chatPreview?.let {
                        it.text = lastMessage
                    }
                }
                itemView.setOnClickListener(OpenLyfLinkDetailListener(context, thread))
                itemView.setOnLongClickListener(LongPressLyfLinkOptionsListener(context, thread))
            }
            else if(thread.typeId == 3) {
                // Display Lyf Support
                coverImage?.let {
                    // Type 3 uses the support drawable as cover and a fixed title.
                    it.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lyf_support))
                }
                lyf_link_cover?.visibility = View.GONE
                var spannableStringBuilder = SpannableStringBuilder()
                for (i in thread.users.indices) {
                    if (i > 0) spannableStringBuilder.append(", ")
                    val spannableString = SpannableString("@${thread.users[i].displayName}")
                    spannableStringBuilder.append(spannableString)
                }
                val secKey = Base64.decode(thread.encodedKey, Base64.NO_WRAP)
                val publicKey = Base64.decode(thread.publicKey, Base64.NO_WRAP)
                val encryption = AESEncryption(secKey, publicKey)
                var lastMessage = encryption.decrypt(thread.lastMessage!!.text)
                if(lastMessage == "") {
                    if(thread.lastMessage!!.attachments != null) {
                        lastMessage = "(Attachment)"
                    }
                    else {
                        // Status 1 gets the get-started prompt; any other status, null included,
                        // the matching-in-progress text.
                        if(thread.statusId == 1) {
                            lastMessage = "Get started by sending a message to your Lyf Support!"
                        }
                        else {
                            lastMessage = "We are matching you to a Lyf Support professional."
                        }
                    }
                }
                if (thread.lastMessage!!.date < 60000L) {
                    date?.visibility = View.GONE
                }
                chatDisplayName?.let {
                    it.text = String.format("Lyf Support")
                }
                if(thread.lastMessage != null) {
                    date?.visibility = View.VISIBLE
                    val start = DateTime(thread.lastMessage!!.date)
                    val now = DateTime.now()
                    val days = Days.daysBetween(now, start).days
                    if(abs(days) >= 30) {
                        date?.let {
                            it.text = simpleDateFormat.format(Date(thread.lastMessage!!.date))
                        }
                    }
                    else if(abs(Days.daysBetween(now, start).days) >= 14) {
                        date?.let {
                            it.text = String.format("%sw", abs(Weeks.weeksBetween(now, start).weeks))
                        }
                    }
                    else if(abs(Days.daysBetween(now, start).days) >= 1) {
                        date?.let {
                            it.text = String.format("%sd", abs(Days.daysBetween(now, start).days))
                        }
                    }
                    else if(abs(Hours.hoursBetween(now, start).hours) >= 1) {
                        date?.let {
                            it.text = String.format("%sh", abs(Hours.hoursBetween(now, start).hours))
                        }
                    }
                    else if (abs(Minutes.minutesBetween(now, start).minutes) >= 5) {
                        date?.let {
                            it.text = String.format("%sm", abs(Minutes.minutesBetween(now, start).minutes))
                        }
                    }
                    else {
                        date?.let {
                            it.text = "Just Now"
                        }
                    }
                }
                else {
                    date?.visibility = View.GONE
                }
                chatPreview?.let {
                    it.text = lastMessage
                }
                // expired_flag 1 shows the inactive mark, anything else the active one.
                if(thread.expired_flag == 1) {
                    inactive_lyf_link?.visibility = View.VISIBLE
                    active_lyf_link?.visibility = View.GONE
                }
                else {
                    inactive_lyf_link?.visibility = View.GONE
                    active_lyf_link?.visibility = View.VISIBLE
                }
                // An expired thread whose expired_flag is still 0 hides the date, as do a zero
                // date and an empty messageId below.
                if(thread.expirationDate < Date().time && thread.expired_flag == 0) {
                    date?.visibility = View.GONE
                }
                if(thread.lastMessage!!.date == 0L || thread.lastMessage!!.messageId == "") {
                    date?.visibility = View.GONE
                }
                single_avatar?.visibility = View.GONE
                lyf_link_cover?.visibility = View.VISIBLE
                chatPreview?.let {
                    it.text = lastMessage
                }
                itemView.setOnLongClickListener(LongPressLyfSupportOptionsListener(context, thread))
                itemView.setOnClickListener(ChatThreadOpenListener(context, thread))
            }
        }
    }


    // Binds a chat message and its neighbours to the message row's views.
    class ChatMessageViewHolder(inflater: LayoutInflater, parent: ViewGroup, context: BaseActivity) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_chat_message, parent, false)) {

        /**
         * Set by the date check at the top of bind and read later in the same bind: an incoming
         * row that shows a date breaker keeps its avatar even when the next message has the same
         * author.
         */
        private var breaker = false
        private val meMessage: TextView? = itemView.findViewById(R.id.me_message)
        private val youMessage: TextView? = itemView.findViewById(R.id.you_message)
        private val meCell: ConstraintLayout? = itemView.findViewById(R.id.me_cell)
        private val youCell: ConstraintLayout? = itemView.findViewById(R.id.you_cell)
        private val youAvatar: LyfAvatar? = itemView.findViewById(R.id.you_avatar)
        private val dateBreaker: ConstraintLayout? = itemView.findViewById(R.id.date_breaker)
        private val breakerText: TextView? = itemView.findViewById(R.id.breaker_text)
        /**
         * Breaker pattern: month/day/two-digit year, then hour, minutes and AM/PM, in the default
         * locale.
         */
        private val breakerFormat = SimpleDateFormat("M/d/yy, h:mm a")

        private val cell: View? = itemView

        // ME ATTACHMENT CELLS
        private val mePhotoContainer: ConstraintLayout? = itemView.findViewById(R.id.me_photo_container)
        private val mePhotoRoll: HorizontalScrollView? = itemView.findViewById(R.id.photo_roll)
        private val mePhotoHolder: LinearLayout? = itemView.findViewById(R.id.me_photo_holder)
        private val meSingleImage: RoundedImageView? = itemView.findViewById(R.id.me_single_photo)
        private val meVideoOverlay: ConstraintLayout? = itemView.findViewById(R.id.me_video_overlay)
        private val meVideoSource: ImageView? = itemView.findViewById(R.id.you_video_source)
        private val mePdf : ImageView? = itemView.findViewById(R.id.me_pdf)
        private val meHyperlinkContainer: ConstraintLayout? = itemView.findViewById(R.id.me_hyperlink_attachment)
        private val meHyperlinkImage: ImageView? = itemView.findViewById(R.id.me_hyperlink_image)
        private val meHyperlinkTitle: TextView? = itemView.findViewById(R.id.me_hyperlink_title)
        private val meHyperlinkDesc: TextView? = itemView.findViewById(R.id.me_hyperlink_desc)

        // YOU ATTACHMENT CELLS
        private val uPhotoContainer: ConstraintLayout? = itemView.findViewById(R.id.you_photo_container)
        private val uPhotoRoll: HorizontalScrollView? = itemView.findViewById(R.id.you_photo_roll)
        private val uPhotoHolder: LinearLayout? = itemView.findViewById(R.id.you_photo_holder)
        private val uSingleImage: RoundedImageView? = itemView.findViewById(R.id.you_single_photo)
        private val uVideoOverlay: ConstraintLayout? = itemView.findViewById(R.id.you_video_overlay)
        private val uVideoSource: ImageView? = itemView.findViewById(R.id.you_video_source)
        private val uPdf : ImageView? = itemView.findViewById(R.id.u_pdf)
        private val uHyperlinkContainer: ConstraintLayout? = itemView.findViewById(R.id.you_hyperlink_attachment)
        private val uHyperlinkImage: ImageView? = itemView.findViewById(R.id.you_hyperlink_image)
        private val uHyperlinkTitle: TextView? = itemView.findViewById(R.id.you_hyperlink_title)
        private val uHyperlinkDesc: TextView? = itemView.findViewById(R.id.you_hyperlink_desc)


        /**
         * openMessage is the text displayed for the message; thread decides avatar rules for
         * incoming messages.
         */
        fun bind(thread: ChatThread, message: ChatMessage, openMessage: String, anonymous: Boolean, previous: ChatMessage?, next: ChatMessage?, context: BaseActivity) {

            // BREAKING THE DATE/TIME
            if (next == null || next.date != null && message.date != null &&
                    (DateTime(next.date!!).dayOfMonth() != DateTime(message.date!!).dayOfMonth() ||
                    DateTime(next.date!!).monthOfYear() != DateTime(message.date!!).monthOfYear())) {
                // A breaker shows when there is no next message, or when next differs from this
                // one in day of month or month; both dates must be present for that comparison.
                dateBreaker?.visibility = View.VISIBLE
                Log.e("INFO", "MESSAGE: " + message.messageId)
                // The breaker shows this message's own date and time.
                breakerText?.text = breakerFormat.format(message.date)
                breaker = true
            } else {
                dateBreaker?.visibility = View.GONE
                breakerText?.text = ""
                breaker = false
            }


            // The message is drawn on the sender's side when its creator's userId equals the
            // signed-in user's; userManager must be set. A message with no creator goes to neither
            // branch.
            if (message.creator != null && message.creator?.userId == context.userManager!!.user.userId) {

                youCell?.visibility = View.GONE
                meCell?.visibility = View.VISIBLE
                meMessage?.text = openMessage
                // minWidth and the link card are reset first because only the link type raises
                // them.
                meMessage?.minWidth = 0
                meHyperlinkContainer?.visibility = View.GONE

                // Empty text hides the bubble, so attachment-only messages show no empty bubble.
                if (openMessage != "") {
                     meMessage?.visibility = View.VISIBLE
                  } else {
                     meMessage?.visibility = View.GONE
                  }

                // ME ATTACHMENTS
                when (message.attachments.size) {
                    0 -> {
                        mePhotoContainer?.visibility = View.GONE
                        meSingleImage?.visibility = View.GONE
                        mePhotoRoll?.visibility = View.GONE
                        meVideoOverlay?.visibility = View.GONE
                    }
                    1 -> {
                        mePhotoContainer?.visibility = View.VISIBLE

                        // Single attachment types: 1 a photo from url, 2 to 4 a thumbnail with a
                        // badge in the overlay, 5 a PDF icon on a deep_teal fill, 6 a link card
                        // that widens the bubble to 300dp.
                        when (message.attachments[0].typeId) {
                            1 -> {
                                meVideoOverlay?.visibility = View.GONE
                                meMessage?.minWidth = 0
                                Glide.with(context)
                                        .load(message.attachments[0].url)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(meSingleImage!!)
                                meSingleImage?.visibility = View.VISIBLE
                                mePhotoRoll?.visibility = View.GONE
                            }
                            2 -> {
                                meVideoOverlay?.visibility = View.VISIBLE
                                meMessage?.minWidth = 0
                                Glide.with(context)
                                        .load(R.drawable.lyf_logo_white)
                                        .into(meVideoSource!!)
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(meSingleImage!!)
                                meSingleImage?.visibility = View.VISIBLE
                                mePhotoRoll?.visibility = View.GONE
                            }
                            3 -> {
                                meVideoOverlay?.visibility = View.VISIBLE
                                meMessage?.minWidth = 0
                                Glide.with(context)
                                        .load(R.drawable.youtube)
                                        .into(meVideoSource!!)
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(meSingleImage!!)
                                meSingleImage?.visibility = View.VISIBLE
                                mePhotoRoll?.visibility = View.GONE
                            }
                            4 -> {
                                meVideoOverlay?.visibility = View.VISIBLE
                                meMessage?.minWidth = 0
                                Glide.with(context)
                                        .load(R.drawable.vimeo)
                                        .into(meVideoSource!!)
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(meSingleImage!!)
                                meSingleImage?.visibility = View.VISIBLE
                                mePhotoRoll?.visibility = View.GONE
                            }
                            5 -> {
                                meVideoOverlay?.visibility = View.VISIBLE
                                meHyperlinkContainer?.visibility = View.GONE
                                mePdf?.visibility = View.VISIBLE
                                meMessage?.minWidth = 0

                                // Type 5 clears the badge by loading a transparent colour into it
                                // and fills the image with deep_teal behind the PDF icon.
                                Glide.with(context)
                                        .load(R.color.transparent)
                                        .into(meVideoSource!!)
                                meSingleImage?.setImageResource(R.color.deep_teal)
                                meSingleImage?.visibility = View.VISIBLE
                                mePhotoRoll?.visibility = View.GONE
                            }
                            6 -> {
                                meVideoOverlay?.visibility = View.GONE
                                mePdf?.visibility = View.GONE
                                // The link card shows only for a non-empty name, but the 300dp
                                // minimum width applies regardless.
                                if (message.attachments[0].name.isNullOrEmpty() == false) {
                                    meHyperlinkContainer?.visibility = View.VISIBLE
                                }
                                meMessage?.minWidth = Util.convertDpToPixel(300F, context)
                                meHyperlinkTitle?.text = message.attachments[0].name
                                meHyperlinkDesc?.text = message.attachments[0].description
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .into(meHyperlinkImage!!)
                                meSingleImage?.visibility = View.GONE
                                mePhotoRoll?.visibility = View.GONE
                                meHyperlinkContainer?.setOnClickListener(
                                        OpenAttachmentListener(message, context)
                                )
                           }
                        }

                        // Both listeners are attached for every single-attachment type, each
                        // holding the message.
                        meSingleImage?.setOnClickListener(ImageClickListener(message, context))
                        meVideoOverlay?.setOnClickListener(TypedAttachmentClickListener(message, context))

                    }
                    else -> {
                        val photoWidth = Util.convertDpToPixel(160F, context)
                        val margin = Util.convertDpToPixel(8F, context)
                        meSingleImage?.visibility = View.GONE
                        mePhotoContainer?.visibility = View.VISIBLE
                        meVideoOverlay?.visibility = View.GONE
                        mePhotoRoll?.isNestedScrollingEnabled = false
                        mePhotoRoll?.visibility = View.VISIBLE
                        // Cleared before adding previews, so a recycled row does not keep earlier
                        // attachments.
                        mePhotoHolder?.removeAllViews()
                        for (a in message.attachments) {
                            val at = PhotoRollAttachment(context)
                            at.setAttachment(a)
                            mePhotoHolder?.addView(at)
                            at.setOnClickListener(AttachmentClickListener(context, a, message))
                        }
                    }
                }


                // Consecutive messages from the same author sit closer: a 2dp top margin when next
                // has the same creator, 4dp otherwise. The margin is applied by reassigning the
                // cell's RecyclerView.LayoutParams, which must be that type or the cast throws.
                if (next != null && next.creator != null && (next.creator?.userId == message.creator?.userId)) {
                    youAvatar?.visibility = View.INVISIBLE
                    var params = cell?.layoutParams as RecyclerView.LayoutParams
                    params.setMargins(0, Util.convertDpToPixel(2F, context), 0, 0)
                    cell?.layoutParams = params
                } else {
                    var params = cell?.layoutParams as RecyclerView.LayoutParams
                    params.setMargins(0, Util.convertDpToPixel(4F, context), 0, 0)
                    cell?.layoutParams = params
                }

            } else if (message.creator != null) {

              youCell?.visibility = View.VISIBLE
               meCell?.visibility = View.GONE
                // The incoming text uses the same openMessage as the sender's side.
                youMessage?.text = openMessage


                // Avatar rules, first match wins: an anonymous author hides it, a typeId 2 thread
                // whose first user has not shared identity hides it, a typeId 3 thread hides it,
                // otherwise it shows the author's avatar.
                if (message.creator?.anonymousFlag == 1) {
                    youAvatar?.visibility = View.GONE
                } else if (thread.users[0].identity_shared_flag != 1 && thread.typeId != null && thread.typeId == 2) {
                    youAvatar?.visibility = View.GONE
                } else if (thread.typeId != null && thread.typeId == 3) {
                    youAvatar?.visibility = View.GONE
                } else {
                    youAvatar?.visibility = View.VISIBLE
                    youAvatar?.loadImage(message.creator?.avatarUrl)
                }
                if (openMessage != "") {
                  youMessage?.visibility = View.VISIBLE
                } else {
                  youMessage?.visibility = View.GONE
                }
                // In a run of messages by the same author with no breaker, the avatar becomes
                // INVISIBLE so it keeps its space and the bubbles stay aligned; anonymous authors
                // and typeId 3 threads use GONE, matching the rules above.
                if (next != null && next.creator != null && (next.creator?.userId == message.creator?.userId) && !breaker) {
                    youAvatar?.visibility = if (message.creator?.anonymousFlag == 1 || thread.typeId != null && thread.typeId == 3) View.GONE else View.INVISIBLE
                    var params = cell?.layoutParams as RecyclerView.LayoutParams
                    params.setMargins(0, Util.convertDpToPixel(2F, context), 0, 0)
                    cell?.layoutParams = params
                } else {
                    var params = cell?.layoutParams as RecyclerView.LayoutParams
                    params.setMargins(0, Util.convertDpToPixel(4F, context), 0, 0)
                    cell?.layoutParams = params
                }

                // Reset before the attachment switch, since only the link type widens the bubble
                // or shows the card.
                youMessage?.minWidth = 0
                uHyperlinkContainer?.visibility = View.GONE
                // YOU ATTACHMENTS
                when (message.attachments.size) {
                    0 -> {
                        uPhotoContainer?.visibility = View.GONE
                        uSingleImage?.visibility = View.GONE
                        uPhotoRoll?.visibility = View.GONE
                        uVideoOverlay?.visibility = View.GONE
                        uHyperlinkContainer?.visibility = View.GONE
                    }
                    1 -> {
                        uPhotoContainer?.visibility = View.VISIBLE
                        when (message.attachments[0].typeId) {
                            1 -> {
                                uVideoOverlay?.visibility = View.GONE
                                uHyperlinkContainer?.visibility = View.GONE
                                uPdf?.visibility = View.GONE
                                Glide.with(context)
                                        .load(message.attachments[0].url)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(uSingleImage!!)
                                uSingleImage?.visibility = View.VISIBLE
                                uPhotoRoll?.visibility = View.GONE
                            }
                            2 -> {
                                uVideoOverlay?.visibility = View.VISIBLE
                                uHyperlinkContainer?.visibility = View.GONE
                                uPdf?.visibility = View.GONE
                                Glide.with(context)
                                        .load(R.drawable.lyf_logo_white)
                                        .into(uVideoSource!!)
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(uSingleImage!!)
                                uSingleImage?.visibility = View.VISIBLE
                                uPhotoRoll?.visibility = View.GONE
                            }
                            3 -> {
                                uVideoOverlay?.visibility = View.VISIBLE
                                uHyperlinkContainer?.visibility = View.GONE
                                uPdf?.visibility = View.GONE
                                Glide.with(context)
                                        .load(R.drawable.youtube)
                                        .into(uVideoSource!!)
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(uSingleImage!!)
                                uSingleImage?.visibility = View.VISIBLE
                                uPhotoRoll?.visibility = View.GONE
                            }
                            4 -> {
                                uVideoOverlay?.visibility = View.VISIBLE
                                uHyperlinkContainer?.visibility = View.GONE
                                uPdf?.visibility = View.GONE
                                Glide.with(context)
                                        .load(R.drawable.vimeo)
                                        .into(uVideoSource!!)
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(uSingleImage!!)
                                uSingleImage?.visibility = View.VISIBLE
                                uPhotoRoll?.visibility = View.GONE
                            }
                            5 -> {
                                uVideoOverlay?.visibility = View.VISIBLE
                                uHyperlinkContainer?.visibility = View.GONE
                                uPdf?.visibility = View.VISIBLE
                                Glide.with(context)
                                        .load(R.color.transparent)
                                        .into(uVideoSource!!)
                                uSingleImage?.setImageResource(R.color.deep_teal)
                                uSingleImage?.visibility = View.VISIBLE
                                uPhotoRoll?.visibility = View.GONE
                            }
                            // Unlike the sender's side, the incoming link card shows even when the
                            // name is empty.
                            6-> {
                                uVideoOverlay?.visibility = View.GONE
                                uPdf?.visibility = View.GONE
                                uHyperlinkContainer?.visibility = View.VISIBLE
                                youMessage?.minWidth = Util.convertDpToPixel(300F, context)
                                uHyperlinkTitle?.text = message.attachments[0].name
                                uHyperlinkDesc?.text = message.attachments[0].description
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .into(uHyperlinkImage!!)
                                uSingleImage?.visibility = View.GONE
                                uPhotoRoll?.visibility = View.GONE
                                uHyperlinkContainer?.setOnClickListener(
                                    OpenAttachmentAltListener(message, context)
                                )
                            }
                        }

                        // Both listeners hold the message and are attached for every
                        // single-attachment type.
                        uSingleImage?.setOnClickListener(ImageClickAltListener(message, context))
                        uVideoOverlay?.setOnClickListener(TypedAttachmentAltListener(message, context))
                    }
                    else -> {
                        val photoWidth = Util.convertDpToPixel(160F, context)
                        val margin = Util.convertDpToPixel(8F, context)

                        uHyperlinkContainer?.visibility = View.GONE
                        uPhotoContainer?.visibility = View.VISIBLE
                        uSingleImage?.visibility = View.GONE
                        uVideoOverlay?.visibility = View.GONE
                        uPhotoRoll?.isNestedScrollingEnabled = false
                        uPhotoRoll?.visibility = View.VISIBLE
                        // Cleared before adding previews for the same reuse reason.
                        uPhotoHolder?.removeAllViews()
                        for (a in message.attachments) {
                            val at = PhotoRollAttachment(context)
                            at.setAttachment(a)
                            uPhotoHolder?.addView(at)
                            at.setOnClickListener(AttachmentAltClickListener(context, a, message))
                        }
                    }
                }
            }

            // BLANK CLICK LISTENER
            itemView.setOnClickListener(NoOpClickListener)
        }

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
             * Date pattern: full month name, day and year in the default locale.
             */
            val sdf = SimpleDateFormat("MMMM d, yyyy") // set date format
            /**
             * h:mma gives hour, minutes and an AM/PM marker with no space; bind lowercases it.
             */
            val timeSDF = SimpleDateFormat("h:mma") // set date format

            /**
             * A tap opens the draft in EditPostActivity with editPost on, else in
             * CreatePostActivity; a long press offers to delete it.
             */
            fun bind(draft: DraftEntity, beat : Beat, context : BaseActivity, editPost: Boolean){
                dateText?.text = sdf.format(draft.date).orEmpty()
                draftText?.text = draft.text.orEmpty()
                // lowercase follows the default locale's rules, turning the marker into am or pm.
                time?.text = timeSDF.format(draft.date).lowercase(Locale.getDefault())
                // Both listeners are rebuilt on each bind with the current draft, so a recycled
                // row acts on what it shows.
                cell?.setOnClickListener(DraftEditClickListener(draft, editPost, context, beat))
                cell?.setOnLongClickListener(DraftDeleteLongClickListener(context, draft))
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

            // The medium thumbnail's URL is loaded, so thumbnails.medium must be present in the
            // snippet.
            Glide.with(context)
                .load(beat.thumbnails.medium.url)
                .into(thumbnail!!)


            // Decodes HTML entities in the title, e.g. "&amp;" becomes "&". toString() keeps only
            // the plain text.
            videoTitle?.text = Html.fromHtml(beat.title).toString()

            // The tap reports adapterPosition as read at tap time.
            itemView.setOnClickListener {
                iface.itemWasClicked(adapterPosition)
            }
        }
    }

    /**
     * Rectangular beat card: name, author, description, banner, privacy icon, unread dot and
     * status tint.
     */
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
            // beat is nullable in the signature but read with !! here, so a null beat throws. An
            // empty-state beat blanks the name and hides author and preview; the tap, privacy and
            // tint steps below still run for it.
            if (beat?.emptyState!!){
                headline?.text = ""
                author?.visibility = View.GONE
                preview?.visibility = View.GONE
            } else{
                headline?.text = beat?.name
                // A beat without a creator asks the activity to refreshData and leaves the author
                // text as it was.
                if (beat?.creator == null){
                    context.refreshData()
                } else {
                    author?.text = beat.creator.publicFacingName
                    author?.setOnClickListener(RectBeatProfileClickListener(beat, context))
                }

                // A missing description shows the beat_has_no_desc placeholder in italics; a
                // present one is set in normal style, so a recycled card loses the italics.
                preview?.text = if (beat?.display_description.isNullOrEmpty()) {
                    context.getString(R.string.beat_has_no_desc)
                }   else beat?.display_description
                if (beat?.display_description.isNullOrEmpty()){
                    preview?.setTypeface(preview.typeface, Typeface.ITALIC);
                } else {
                    preview?.setTypeface(preview.typeface, Typeface.NORMAL);
                }
                // Glide is scoped to the ImageView here rather than to the activity as elsewhere.
                Glide.with(image!!).load(beat?.bannerUrl).into(image)

            }


            itemView.setOnLongClickListener(RectBeatOptionsLongClickListener(context, beat!!))


            // Only has_unread_flag 1 shows the dot; null and other values hide it.
            if (beat?.has_unread_flag != null && beat.has_unread_flag == 1){
                postNotification?.visibility = View.VISIBLE
            } else {
                postNotification?.visibility = View.GONE
            }


            itemView.setOnClickListener(RectBeatDetailClickListener(context, beat!!))
            // Same privacy mapping as the feed's beat bar: 1 with anonymousAvatarId 0 is public, 1
            // otherwise anonymous, 2 private.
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
            // Status tint: 1, 3 and 4 lay black at 20% opacity and tint the privacy icon white; 2
            // lays deep_teal at 60%, replaces the privacy icon with a green check and clears its
            // tint. Since Glide cancels the earlier request on the same view, status 2 ends up
            // showing the check.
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

    /**
     * Friend request row with add and decline buttons, plus three navigation helpers.
     */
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
            // actions is hidden and then shown again, so every bind ends with the buttons visible
            // and the response image hidden.
            actions?.visibility = View.GONE
            val thing = SpannableStringBuilder()
            responseImage?.visibility = View.GONE
            actions?.visibility = View.VISIBLE

                avatar?.loadImage(beat?.avatarUrl)


            // Decline swaps the buttons for a delete icon on the date-circle background, clears
            // its tint, then calls declineFriend.
            delete?.setOnClickListener {
                responseImage?.visibility = View.VISIBLE
                actions?.visibility = View.GONE
                responseImage?.background = context.getDrawable(R.drawable.rect_date_circle)
                responseImage?.setImageResource(R.drawable.delete_icon_white)
                responseImage?.imageTintList = null
                iface.declineFriend(beat)


            }


            // Add swaps the buttons for the green check, clears the tint and calls addFriend. The
            // swap is only visual; a rebind shows the buttons again.
            add?.setOnClickListener {
                Glide.with(context)
                    .load(R.drawable.green_circle_check)
                    .into(responseImage!!)
                responseImage?.visibility = View.VISIBLE
                actions?.visibility = View.GONE
                responseImage?.imageTintList = null
                iface?.addFriend(beat)

            }


            // The name is written in mint followed by a space.
            val span = SpannableString("${beat?.displayName} ")
            span.setSpan(ForegroundColorSpan(context.getColor(R.color.bright_mint)), 0, span.length, 0)
            thing.append(span)


            // A tap on the row gets FriendRequestProfileClickListener holding the Creator.
            itemView.setOnClickListener(FriendRequestProfileClickListener(context, beat))
            content?.text = thing
        }


        /**
         * loadBeat, loadThread and loadPost each play the notification tap sound and then start
         * their activity with the object as an extra: BEAT, THREAD_KEY, or BEAT and POST.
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

    /**
     * Notification row: avatar, the actor's name in mint followed by the message, a timestamp, and
     * a tap action chosen by type_id.
     */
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
        /**
         * Timestamp pattern: weekday name, the literal word at, then hour, minutes and AM/PM with
         * no space, in the default locale.
         */
        private val sdf = SimpleDateFormat("EEEE 'at' h:mma")


        fun bind(beat: Notification, context: BaseActivity, iface: Interfaces.FriendRequestInterface) {
            actions?.visibility = View.GONE
            val builder = SpannableStringBuilder()
            responseImage?.visibility = View.GONE
            // Unviewed notifications get the footer_grey background; viewed_flag 1 sets
            // background_color, which also clears the grey from a recycled row.
            if(beat.viewed_flag != 1) {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.footer_grey))
            }
            else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.background_color))
            }
            // type_id picks avatar and tap action: 1 is the friend request with buttons, 2, 5 and
            // 11 open the beat, 3 the post, 4, 6 and 12 to 14 a comment, 7 does nothing, 8 to 10 a
            // thread, 15 a profile, 16 and 17 the beat; 7, 9, 16 and 17 show no name prefix.
            when(beat.type_id) {
                //Lyf Request
                1 -> {
                    actions?.visibility = View.VISIBLE
                    avatar?.loadImage(beat.user.avatarUrl)
                    // friendStatus 1 replaces the buttons with a check and 3 with a red cross; any
                    // other status keeps the buttons.
                    when(beat.user.friendStatus) {
                        1 -> {
                            actions?.visibility = View.GONE
                            responseImage?.visibility = View.VISIBLE
                            responseImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.green_circle_check))
                        }
                        3 -> {
                            actions?.visibility = View.GONE
                            responseImage?.visibility = View.VISIBLE
                            responseImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.red_x))
                        }

                    }
                    //DELETE
                    delete?.setOnClickListener(NotificationDeclineClick(context, iface, beat))
                    //ADD
                    add?.setOnClickListener(NotificationAddFriendClick(context, iface, beat))
                    var str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    // Friend-request rows open the profile without marking the notification read.
                    itemView.setOnClickListener {
                        loadProfile(beat.user, beat.user.userId, context)
                    }
                }
                2 -> {
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    avatar?.loadImage(beat.user.avatarUrl)
                    itemView.setOnClickListener {
                        // The notification is marked read before the screen opens.
                        context.setNotificationRead(beat)
                        loadBeat(beat.beat, context)
                    }
                }
                3 -> {
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    avatar?.loadImage(beat.user.avatarUrl)
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadPost(beat.beat, beat.post, context)
                    }
                }
                4 -> {
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    avatar?.loadImage(beat.user.avatarUrl)
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadComment(beat.beat, beat.post, beat.comment, context)
                    }
                }
                5 -> {
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    avatar?.loadImage(beat.user.avatarUrl)
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadBeat(beat.beat, context)
                    }
                }
                6, 12, 13, 14 -> {
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    avatar?.loadImage(beat.user.avatarUrl)
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadComment(beat.beat, beat.post, beat.comment, context)
                    }
                }
                7 -> {
                    // System notifications show the system avatar and no actor name.
                    avatar?.loadDrawable(ContextCompat.getDrawable(context, R.drawable.system_avatar))
                    // Clicking does nothing for this type
                    itemView.setOnClickListener(NotificationNoOpClick)
                }
                8 -> {
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    avatar?.loadImage(beat.user.avatarUrl)
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadThread(beat.thread, context)
                    }
                }
                9 -> {
                    // Type 9 shows the link drawable as its avatar and no name.
                    avatar?.loadDrawable(ContextCompat.getDrawable(context, R.drawable.lyf_link))
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadThread(beat.thread, context)
                    }
                }
                10 -> {
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    avatar?.loadImage(beat.user.avatarUrl)
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadThread(beat.thread, context)
                    }
                }
                11 -> {
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    avatar?.loadImage(beat.user.avatarUrl)
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadBeat(beat.beat, context)
                    }
                }
                // Type 15 shows a check in place of the buttons and, on tap, opens the profile and
                // then marks the notification read.
                15 -> {
                    avatar?.loadImage(beat.user.avatarUrl)
                    actions?.visibility = View.GONE
                    responseImage?.visibility = View.VISIBLE
                    responseImage?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.green_circle_check))
                    val str = SpannableString(beat.user.displayName + " ")
                    val mintColor = context.getColor(R.color.bright_mint)
                    str.setSpan(ForegroundColorSpan(mintColor),0, str.length, 0)
                    builder.append(str)
                    itemView.setOnClickListener {
                        loadProfile(beat.user, beat.user.userId, context)
                        context.setNotificationRead(beat)
                    }
                }
                16, 17 -> {
                    avatar?.loadDrawable(ContextCompat.getDrawable(context, R.drawable.system_avatar))
                    itemView.setOnClickListener {
                        context.setNotificationRead(beat)
                        loadBeat(beat.beat, context)
                    }
                }
            }
            // The message follows the optional name, so for types 7, 9, 16 and 17 it stands alone.
            builder.append(SpannableString(beat.message))
            this.content?.text = builder
            timestamp?.text = sdf.format(beat.created_date)
        }

        fun loadBeat(beat: Beat, context: BaseActivity) {
            AudioManager.getInstance(context)
                ?.playSound(R.raw.ui_tappingnotification)

            val intent = Intent(context, BeatDetailActivity::class.java)
            // The cast to Serializable? selects Intent.putExtra(String, Serializable), so Beat
            // must implement Serializable.
            intent.putExtra("BEAT", beat as Serializable?)
            context.startActivity(intent)
        }

        fun loadThread(thread: ChatThread, context: BaseActivity) {
            AudioManager.getInstance(context)
                ?.playSound(R.raw.ui_tappingnotification)

            val intent = Intent(context, ChatDetailActivity::class.java)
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
            // The comment travels only as its id under COMMENT_ID, alongside the beat and post.
            intent.putExtra("COMMENT_ID", comment.commentId)
            context.startActivity(intent)
        }

        fun loadProfile(user: User, userId: Int, context: BaseActivity) {
            AudioManager.getInstance(context)
                ?.playSound(R.raw.ui_tappingnotification)

            val intent = Intent(context, ProfileActivityRework::class.java)
            // Both the User object and its id are passed under separate keys.
            intent.putExtra("USER", user as Serializable?)
            intent.putExtra("USER_ID", userId)
            context.startActivity(intent)
        }
    }

    /**
     * Square beat card; hideAuthor hides the author box once, when the holder is created.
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

        /**
         * An empty-state beat blanks the name and hides the author; the listener, unread, privacy
         * and tint steps run for every beat.
         */
        fun bind(beat: Beat, context: BaseActivity) {
            if (beat.emptyState) {
                headline?.text = ""
                author?.visibility = View.GONE
            } else {
                headline?.text = beat.name
                // beat.creator must be non-null for a beat that is not in the empty state.
                author?.text = beat.creator.publicFacingName
                Glide.with(image!!)
                    .load(beat.getBannerUrl())
                    .into(image!!)
            }

            // Long press and tap get new listener objects holding this beat on every bind.
            itemView.setOnLongClickListener(SquareBeatOptionsLongClickListener(context, beat))
            itemView.setOnClickListener(SquareBeatDetailClickListener(context, beat))

            // Only has_unread_flag 1 shows the dot.
            if (beat.has_unread_flag != null && beat.has_unread_flag == 1) {
                postNotification?.visibility = View.VISIBLE
            } else {
                postNotification?.visibility = View.GONE
            }

            author?.setOnClickListener(SquareBeatProfileClickListener(beat, context))

            // Set privacy icon
            val permissionTypeId = beat.getPermissionTypeId()
            // permissionTypeId 1 shows public_post only when anonymousAvatarId is 0, else
            // anonymous_post; 2 shows private_post; null or other values start no load.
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
            // Status tint as in the rectangular card: 1, 3 and 4 black at 20% with a white-tinted
            // privacy icon, 2 deep_teal at 60% with the green check replacing the privacy icon.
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
                Glide.with(context)
                    .load(R.drawable.green_circle_check)
                    .into(postPrivacyView!!)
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

    /**
     * Grid square card with the same bind rules as SquareBeatViewHolder, its own layout and its
     * own listener classes.
     */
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

            // Hiding the author also hides the spacer; otherwise the spacer is shown explicitly.
            if (hideAuthor) {
                itemView.findViewById<LinearLayout>(R.id.author_box).visibility = View.GONE
                itemView.findViewById<View>(R.id.spacer).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.spacer).visibility = View.VISIBLE
            }
        }

        /**
         * Same empty-state handling as the square card: the name is blanked and the author hidden.
         */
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

            itemView.setOnLongClickListener(GridSquareBeatOptionsLongClickListener(context, beat))

            if (beat.has_unread_flag != null && beat.has_unread_flag == 1) {
                postNotification?.visibility = View.VISIBLE
            } else {
                postNotification?.visibility = View.GONE
            }

            itemView.setOnClickListener(GridSquareBeatDetailClickListener(context, beat))
            author?.setOnClickListener(GridSquareCreatorProfileClickListener(beat, context))

            // Set privacy icon
            val permissionTypeId = beat.getPermissionTypeId()
            // Same privacy mapping as the square card.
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
            // Same status tint as the square card; status 2 replaces the privacy icon with the
            // green check.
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
                Glide.with(context)
                    .load(R.drawable.green_circle_check)
                    .into(postPrivacyView!!)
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
