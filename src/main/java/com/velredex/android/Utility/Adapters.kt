package com.velredex.android.Utility

import android.app.Activity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.AnonymousAvatar
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Document
import com.velredex.android.DataModels.HelpCategory
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Post
import com.velredex.android.DataModels.ReactionBreakdown
import com.velredex.android.DataModels.Requests.UserPurchaseModel
import com.velredex.android.Room.DraftEntity
import com.velredex.android.Util.Interfaces

/**
 * This class only groups the adapters. They are nested classes, not inner ones, so none of them
 * holds an Adapters instance.
 */
class Adapters {


    /**
     * Each adapter stores the list reference it is given and binds from it by position. Changing
     * the list's contents afterwards needs a matching notify call, or the counts and rows go
     * stale.
     */
    class LocalAttachmentsAdapter(private val list: List<LocalAttachmentHolder>,
                                  private val context: Activity,
                                  private val iface: ViewHolderCallback,
                                  private var editing: Boolean = false) : RecyclerView.Adapter<LocalAttachmentViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalAttachmentViewHolder {
            // Inflating from the parent's context keeps the RecyclerView's theme, rather than the
            // theme of the activity passed in.
            val inflater = LayoutInflater.from(parent.context)
            return LocalAttachmentViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: LocalAttachmentViewHolder, position: Int) {
            holder.bind(list[position], context, iface, editing)
        }

        override fun getItemCount(): Int = list.size
    }
    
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
     * The Int is the adapter position of the clicked row.
     */
    interface ViewHolderCallback {
        fun itemWasClicked(position: Int)
    }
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
     * The beat may be null here, unlike in DraftAdapter, and it is handed to every row as is.
     */
    class BeatPostAdapter(private val list: List<Post>, private val beat: Beat?,
                          private val context: BaseActivity, private val isOwner: Boolean) : RecyclerView.Adapter<BeatPostViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeatPostViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // The activity must implement Interfaces.ReactionInterface. The cast runs each time a
            // holder is created, not when the adapter is built, so a wrong activity only fails
            // once the first row is laid out.
            return BeatPostViewHolder(inflater, parent, (context as Interfaces.ReactionInterface), isOwner)
        }

        override fun onBindViewHolder(holder: BeatPostViewHolder, position: Int) {
            holder.bind(list[position], beat, context)
        }

        override fun getItemCount(): Int = list.size

        fun sendReactionTouch(e: MotionEvent){

        }
    }

    class ChatThreadAdapter(private val list: List<ChatThread>,
                     private val context: BaseActivity) : RecyclerView.Adapter<ChatThreadViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatThreadViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // The activity is given to the holder once at creation, as well as on every bind.
            return ChatThreadViewHolder(inflater, parent, context)
        }

        override fun onBindViewHolder(holder: ChatThreadViewHolder, position: Int) {
            holder.bind(list[position], context)
        }

        override fun getItemCount(): Int = list.size
    }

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

    class ChatMessageAdapter(private val list: List<ChatMessage>, private val openMessage: List<String>, private val anonymous: Boolean,
                          private val context: BaseActivity, private val thread: ChatThread) : RecyclerView.Adapter<ChatMessageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatMessageViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ChatMessageViewHolder(inflater, parent, context)
        }

        override fun onBindViewHolder(holder: ChatMessageViewHolder, position: Int) {
            val message = list[position]
            // openMessage is read at the same index as list, so it must hold at least as many
            // entries as list; a shorter list throws IndexOutOfBoundsException on bind.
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
            // The first row gets a null previous and the last row a null next. A single-message
            // list gets null for both, because list.size - 1 is 0.
            val previous = if(position > 0) list[position-1] else null
            val next = if(position < list.size-1) list[position+1] else null
            // The holder sees both neighbours, so inserting or removing a message also changes how
            // the rows beside it bind. Those rows need rebinding as well, not only the changed
            // index.
            holder.bind(thread, message, openMsg, anonymous, previous, next, context)
        }

        override fun getItemCount(): Int = list.size
    }

    class MultiUserChatAdapter(private val thread: ChatThread,
                               private val context: BaseActivity) : RecyclerView.Adapter<MultiUserChatViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiUserChatViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return MultiUserChatViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: MultiUserChatViewHolder, position: Int) {
            // The count and each row are read from thread.users on every call, so the thread's
            // current users are shown. Any change to that list still needs a notify call before
            // the view redraws.
            val obj = thread.users.get(position)
            holder.bind(obj, context)
        }

        override fun getItemCount(): Int = thread.users.size
    }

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

}
