package com.velredex.android.Utility

import android.app.Activity
import android.text.Html
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velredex.android.R
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Category
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.CommentExpansionContainer
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.GIMGItem
import com.velredex.android.DataModels.ReactionBreakdown
import com.velredex.android.DataModels.YTSnippet
import com.velredex.android.Util.Interfaces
import com.vimeo.networking.model.Video

/**
 * Holds no state. The adapters and holders are nested, not inner, classes, so they keep no
 * reference to an Adapters instance.
 */
class Adapters {
    class NotificationUserAdapter(private val byList:List<Creator>, private val iface:Interfaces.NotificationInterface,  private val context: BaseActivity) : RecyclerView.Adapter<NotificationUserViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): NotificationUserViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            // iface is fixed per holder at creation, while the creator and context are supplied on
            // each bind.
            return NotificationUserViewHolder(inflater,parent, iface)
        }

        override fun onBindViewHolder(holder: NotificationUserViewHolder, position: Int) {
            var creator = byList[position]
            holder.bind(creator, context)
        }

        override fun getItemCount(): Int {
            // The size is read from the list on every call. If the caller changes the list behind
            // this adapter, it must notify the adapter itself, as nothing here does.
            return byList.size
        }

    }

    class PostCommentAdapter(private val list:List<Comment>,
                             private val expanded:MutableList<CommentExpansionContainer>,
                             private val beat:Beat,
                             private val context: CommentDetailActivity,
                             private val callback:Interfaces.CommentReplyInterface) : RecyclerView.Adapter<PostCommentViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostCommentViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            return PostCommentViewHolder(inflater, parent, context, callback)
        }

        /**
         * The full list, the shared mutable expansion list and this adapter are handed to the
         * holder on every bind. A one-item list gets null for both neighbours.
         */
        override fun onBindViewHolder(holder: PostCommentViewHolder, position: Int) {
            var comment = list[position]
            // previous and next comments are null at the ends of the list
            holder.bind(comment, if (position == 0) null else list[position-1], if (position >= list.size-1) null else list[position+1], list, beat, context, expanded, this)
        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    /**
     * Receives the adapter position of the clicked cell, which may be NO_POSITION.
     */
    interface ViewHolderCallback {
        fun itemWasClicked(position: Int)
    }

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
     * Reuses the cell_youtube_result layout, so it depends on that layout having video_title and
     * thumbnail ids.
     */
    class VimeoResultViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_youtube_result, parent, false)) {
        private var cell = itemView
        private var videoTitle: TextView? = itemView.findViewById<TextView>(R.id.video_title)
        private var thumbnail: ImageView? = itemView.findViewById<ImageView>(R.id.thumbnail)

        fun bind(beat:Video, context: Activity, iface:ViewHolderCallback) {
            // Videos without pictures show the broken_link drawable instead, so a recycled cell
            // never keeps an older thumbnail.
            if (beat.pictures != null) {
                // Asks for the picture suited to a 720 pixel width and loads its link.
                var thumbLink = beat.pictures.pictureForWidth(720).link
                var rb = Glide.with(context).load(thumbLink)
                // thumbnail is only null if the layout lacks R.id.thumbnail, and the !! then
                // throws here.
                rb.into(thumbnail!!)
            } else {
                var rb = Glide.with(context).load(R.drawable.broken_link)
                rb.into(thumbnail!!)
            }
            // fromHtml turns entities and tags in the name into plain text, and toString drops the
            // styling spans.
            videoTitle?.text = Html.fromHtml(beat.name).toString()
            // The listener is replaced on each bind, so rebinding never stacks listeners.
            // adapterPosition is read at click time, not bind time, so the index stays current
            // after the list shifts. It is NO_POSITION (-1) if the holder has already been
            // removed.
            itemView.setOnClickListener {
                iface.itemWasClicked(adapterPosition)
            }
        }

    }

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
            // link goes straight to Glide, and nothing here checks it for null or for a failed
            // load.
            var rb = Glide.with(context).load(beat.link)
            rb.into(thumbnail!!)
            itemView.setOnClickListener {
                iface.itemWasClicked(adapterPosition)
            }
        }

    }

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

    class RectBeatViewHolder(inflater: LayoutInflater, parent : ViewGroup) : RecyclerView.ViewHolder(
        inflater.inflate(R.layout.beat_cell7, parent, false)) {
        var cell = itemView
        var thumbnail = itemView.findViewById<ImageView>(R.id.thumbnail)

        fun bind(beat: Beat, context: Activity) {
            // Glide.with(context) ties the request to the Activity lifecycle. into() on a recycled
            // ImageView cancels that view's earlier request.
            var ir = Glide.with(context).load(beat.shareImageLink)

            // The placeholder must be set before into(), which starts the load. It stays visible
            // until the image arrives, or for good if shareImageLink fails to load.
            ir.placeholder(R.drawable.picture)
            ir.into(thumbnail)
        }
    }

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

    class ChatFriendAdapter(private val list:List<Creator>,
                            private val selected:List<Creator>,
                            private val context: BaseActivity,
                            private val iface:Interfaces.UserSelectionInterface) : RecyclerView.Adapter<ChatFriendViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ChatFriendViewHolder {
            var inflater = LayoutInflater.from(parent.context)
            // selected is given to each holder once, when the holder is created, not on every
            // bind.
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
            // codes is read at the same position as list, but getItemCount only counts list. A
            // codes list shorter than list throws IndexOutOfBoundsException on bind.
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



}
