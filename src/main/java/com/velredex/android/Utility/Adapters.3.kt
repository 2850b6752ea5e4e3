package com.velredex.android.Utility

import android.annotation.SuppressLint
import android.app.Activity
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
import com.velredex.android.DataModels.AnonymousAvatar
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Document
import com.velredex.android.DataModels.HelpCategory
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.DataModels.Notification
import com.velredex.android.DataModels.Requests.UserPurchaseModel
import com.velredex.android.R
import com.velredex.android.Util.Interfaces
import java.text.SimpleDateFormat

class Adapters {

    interface ViewHolderCallback {
        fun itemWasClicked(position: Int)
    }

    /**
     * Binds one Beat per row. hideAuthor is handed to each new holder, and the click behaviour
     * comes from the shared activity.
     */
    class SquareFormatBeatAdapter(private val list: List<Beat>, private val hideAuthor: Boolean, private val context: BaseActivity): RecyclerView.Adapter<SquareBeatViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SquareBeatViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return SquareBeatViewHolder(inflater, parent, hideAuthor)
        }

        override fun onBindViewHolder(holder: SquareBeatViewHolder, position: Int) {
            holder?.bind(list.get(position), context)
        }

        override fun getItemCount(): Int { return list.count() }

    }

    /**
     * Rows are Creator entries from the list. Button taps report the holder's adapter position to
     * iface, not the Creator itself.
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
     * Holds the views of one friend-request row. The cell's state is drawn entirely from the bound
     * Creator, so a recycled holder can be rebound without reset.
     */
    class FriendRequestViewHolder(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_friend_request, parent, false)) {
    
        var cell: View? = itemView
        var image: ImageView? = itemView?.findViewById(R.id.image)
        var title: TextView? = itemView?.findViewById(R.id.title)
        var subtitle: TextView? = itemView?.findViewById(R.id.subtitle)
        var confirm: LinearLayout? = itemView?.findViewById(R.id.confirm)
        var cancel: LinearLayout? = itemView?.findViewById(R.id.cancel)
        var delete: LinearLayout? = itemView?.findViewById(R.id.delete)
        var request_sent: LinearLayout? = itemView?.findViewById(R.id.request_sent)
    
        @SuppressLint("SetTextI18n")
        fun bind(obj: Creator, context: BaseActivity, iface: Interfaces.FriendRequestInterface) {
            // image!! throws if the inflated layout has no R.id.image view. Glide.with(context)
            // ties the load to the activity's lifecycle.
            Glide.with(context).load(obj?.profile_image).into(image!!)
            title?.text = obj.name
            // Three states. An unconfirmed request shows confirm and cancel. A confirmed one that
            // is_mine shows delete and request_sent. Any other confirmed one shows only delete.
            if (!obj.confirmed) {
                subtitle?.text = "Would like to be your friend"
                // Each branch sets all four buttons, because a recycled cell would otherwise keep
                // the buttons of the row it showed before.
                confirm?.visibility = View.VISIBLE
                cancel?.visibility = View.VISIBLE
                delete?.visibility = View.GONE
                request_sent?.visibility = View.GONE
            } else {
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
     * Reuses the friend-request layout. The subtitle view is never looked up, so it keeps whatever
     * the layout defines.
     */
    class NotificationViewHolder(inflater: LayoutInflater, parent: ViewGroup?) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_friend_request, parent, false)) {
    
        var cell: View? = itemView
        var image: ImageView? = itemView?.findViewById(R.id.image)
        var title: TextView? = itemView?.findViewById(R.id.title)
        var confirm: LinearLayout? = itemView?.findViewById(R.id.confirm)
        var cancel: LinearLayout? = itemView?.findViewById(R.id.cancel)
        var delete: LinearLayout? = itemView?.findViewById(R.id.delete)
        var request_sent: LinearLayout? = itemView?.findViewById(R.id.request_sent)
    
        @SuppressLint("SetTextI18n")
        fun bind(obj: Notification, context: BaseActivity, iface: Interfaces.FriendRequestInterface) {
            Glide.with(context).load(obj?.user_from?.profile_image).into(image!!)
            title?.text = obj.notification_text
            // Notifications show no actions, so all four buttons are hidden on every bind.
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

    /**
     * Both beat holders bind the same way and differ only in the layout they inflate.
     */
    class SquareBeatViewHolder(inflater: LayoutInflater, parent: ViewGroup?, hideAuthor: Boolean) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_streaming_square, parent, false)) {

        var cell: View? = itemView
        var image: ImageView? = itemView?.findViewById(R.id.image)
        var title: TextView? = itemView?.findViewById(R.id.title)
        var author: TextView? = itemView?.findViewById(R.id.author)

        @SuppressLint("SetTextI18n")
        fun bind(obj: Beat, context: BaseActivity) {
            // Every image with imageTypeId 1 is loaded into the same view. A later Glide load into
            // an ImageView replaces an earlier one, so the last matching image is the one shown.
            // If nothing matches, no load starts.
            obj.images.forEach {
                if ((1 == it.imageTypeId) && !it.imageUrl?.isNullOrEmpty()!!) {
                    Glide.with(context).load(it.imageUrl).into(image!!)
                }
            }
            title?.text = obj?.title
            // The poster's name is preferred, and the producer's is used only when the poster or
            // its name is null.
            if (obj.poster?.name != null)
                author?.text = obj?.poster?.name.toString()
            else
                author?.text = obj?.producer?.name.toString()
            cell?.setOnClickListener {View.OnClickListener {
                context.goToBeatPlayer(obj)
            }}
        }
    }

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

    class GridSquareBeatViewHolder(inflater: LayoutInflater, parent: ViewGroup?, hideAuthor: Boolean) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_streaming_square_grid, parent, false)) {

        var cell: View? = itemView
        var image: ImageView? = itemView?.findViewById(R.id.image)
        var title: TextView? = itemView?.findViewById(R.id.title)
        var author: TextView? = itemView?.findViewById(R.id.author)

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

    /**
     * Shows one purchase as a date, a time and a signed session count.
     */
    class PurchaseViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_purchase_history, parent, false)) {

        /**
         * Both patterns follow the default locale. For example, "h:mm a" renders an afternoon time
         * as "3:07 PM".
         */
        var dateFormat = SimpleDateFormat("d MMMM yyyy")
        var timeFormat = SimpleDateFormat("h:mm a")
        private var cell: View? = itemView
        private var date: TextView? = itemView?.findViewById(R.id.date)
        private var time: TextView? = itemView?.findViewById(R.id.time)
        private var value: TextView? = itemView?.findViewById(R.id.value)

        @SuppressLint("SetTextI18n")
        fun bind(purchase: UserPurchaseModel, context: BaseActivity) {
            date?.text = dateFormat.format(purchase?.created_date)
            time?.text = timeFormat.format(purchase?.created_date)
            // Credit takes priority over cost. When both are zero, the value text and colour are
            // left unchanged.
            if (0 != purchase.credit) {
                // The plural suffix follows credit, while the printed number is session_credit.
                // For example, credit 2 and session_credit 1200 give "1,200 Sessions", with
                // grouping from the default locale.
                var plural: String = if(purchase.credit > 1) {"s"} else ""
                value?.text = String.format("%,d Session%s", purchase.session_credit, plural)
                value?.setTextColor(ContextCompat.getColor(context, R.color.deep_teal))
            } else if (0 != purchase.cost) {
                var plural: String = if(purchase.cost > 1) {"s"} else ""
                // Cost is shown with a leading minus and in the error colour. For example, cost 1
                // and session_cost 5 give "-5 Session".
                value?.text = String.format("-%,d Session%s", purchase.session_cost, plural)
                value?.setTextColor(ContextCompat.getColor(context, R.color.error_red))
            }
            cell?.setOnClickListener { }
        }
    }

    class DocumentViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_legal_document, parent, false)) {

        private var cell: View? = itemView
        private var title: TextView? = itemView?.findViewById(R.id.document_title)

        @SuppressLint("SetTextI18n")
        fun bind(value: Document, context: BaseActivity) {
            title?.text = value?.name
            cell?.setOnClickListener {
                context.goToDocument(value)
            }
        }
    }

    class HelpCategoryViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_help_centre, parent, false)) {

        private var cell: View? = itemView
        private var title: TextView? = itemView?.findViewById(R.id.document_title)
        private var expanderHolder: LinearLayout? = itemView?.findViewById(R.id.expander_holder)

        @SuppressLint("SetTextI18n")
        fun bind(value: HelpCategory, context: BaseActivity) {
            title?.text = value?.name
            // Clearing first is required, because a recycled holder would otherwise add this
            // category's expanders on top of the previous category's.
            expanderHolder?.removeAllViews()
            // One ExpanderView per topic, in list order. An empty topics list leaves the holder
            // empty.
            value.topics.forEach { helpTopic ->
                val expanderView = ExpanderView(context, helpTopic.question, helpTopic.answer)
                expanderHolder?.addView(expanderView)
                expanderHolder?.invalidate()
            }
            cell?.setOnClickListener { }
        }
    }

    class AnonymousAvatarViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_anonymous_mask, parent, false)) {

        private var cell: View? = itemView
        private var mask: ImageView? = itemView?.findViewById(R.id.mask)
        private var maskSelected: ImageView? = itemView?.findViewById(R.id.mask_selected)

        /**
         * A tap hands the bound AnonymousAvatar itself to iface, not a position.
         */
        @SuppressLint("SetTextI18n")
        fun bind(value: AnonymousAvatar, context: BaseActivity, iface: Interfaces.MaskSelectionInterface) {
            Glide.with(context).load(value?.image_url).into(mask!!)
            cell?.setOnClickListener {
                iface.maskSelected(value)
            }
        }
    }

    /**
     * Shows a pending attachment, with a source badge for video links.
     */
    class LocalAttachmentViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_attachment_local, parent, false)) {

        private var cell: View? = itemView
        private var image: ImageView? = itemView?.findViewById(R.id.image)
        private var source: ImageView? = itemView?.findViewById(R.id.source)

    @SuppressLint("SetTextI18n")
    fun bind(value: LocalAttachmentHolder, context: Activity, callback: ViewHolderCallback, editing: Boolean) {
        if (value.type_id == 1) {
            Glide.with(context).load(value?.localUri).into(image!!)
            source?.visibility = View.GONE
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // adapterPosition is read at tap time, so it reflects moves since binding. It
                    // is RecyclerView.NO_POSITION (-1) if the row has been removed.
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

        // In editing mode the image always ends on thumbnailUri, whatever the type. This load is
        // started last, so it replaces the one started above.
        if (editing) {
            Glide.with(context).load(value?.thumbnailUri).into(image!!)
        }
    }
    }
}
