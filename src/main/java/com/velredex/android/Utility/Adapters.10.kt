package com.velredex.android.Utility

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Date

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks

// View holders for the chat thread lists.
class Adapters {

    /**
     * Holds one support-thread cell. Call bind on every reuse so no state from an earlier thread
     * is left behind.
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
         * Gives month/day with no padding or year, such as "3/5".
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

            // Cells are reused, so every visibility is set in both branches. Otherwise a recycled
            // cell would keep the previous thread's state. An equal read date counts as read.
            if (thread.lastReadDate < thread.lastMessage.date) {
                unread?.visibility = View.VISIBLE
            } else {
                unread?.visibility = View.GONE
            }



            // The preview is decrypted with the thread's own key pair, both stored Base64 without
            // line breaks. An empty result falls through to the placeholder texts below.
            val key = Base64.decode(thread.encodedKey, Base64.NO_WRAP)
            val publicKey = Base64.decode(thread.publicKey, Base64.NO_WRAP)
            val encryption = AESEncryption(key, publicKey)
            var previewText = encryption.decrypt(thread.lastMessage.text)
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
                // Buckets run from coarse to fine and use absolute gaps, so past and future times
                // read alike. For example, 45 days gives "3/5" style M/d, 20 days gives "2w", 10
                // days gives "10d", 3 hours gives "3h", 7 minutes gives "7m", and under 5 minutes
                // gives "Just Now".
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


            // Only expired_flag 1 shows the inactive icon. Null and any other value show the
            // active one.
            if (thread.expired_flag != null && thread.expired_flag == 1){
                lyfLinkActive?.visibility = View.GONE
                lyfLinkInctive?.visibility = View.VISIBLE
            }
            else {
                lyfLinkActive?.visibility = View.VISIBLE
                lyfLinkInctive?.visibility = View.GONE
            }

            // This check and the next one run after the date block, so they can hide the date it
            // just made visible. Here that happens for a past expiration date while expired_flag
            // is 0.
            if (thread.expirationDate < Date().time) {
                if (thread.expired_flag != null && thread.expired_flag == 0) {
                    date?.visibility = View.GONE
                }
            }


            // A zero date or an empty messageId means there is no real last message to date.
            if (thread.lastMessage.date == 0L || thread.lastMessage.messageId == "") {
                date?.visibility = View.GONE
            }

            singleAvatar?.visibility = View.GONE
            lyfLinkCover?.visibility = View.VISIBLE

            chatPreview?.text = previewText

            cell?.setOnLongClickListener {

                MaterialAlertDialogBuilder(context)
                    .setTitle("Delete Lyf Support")
                    .setMessage("Are you sure you want to delete this Lyf Support?")
                    .setPositiveButton("Yes") { dialog, _ ->
                        dialog.dismiss()
                        if (thread != null) {
                            context.deleteLyfSupport(thread)

                        }
                    }
                    .setNegativeButton("Cancel") { _, _ ->

                    }
                    .show()
                // Returning true consumes the long press, so the click listener does not also open
                // the thread.
                true
            }
            cell?.setOnClickListener {
                if (thread != null) {
                    context.showChatMessages(thread)
                }
            }
        }
    }


    class ChatThreadViewHolder(inflater: LayoutInflater, parent: ViewGroup, context: BaseActivity) :
        RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_lyf_link_thread, parent, false)) {

        private var cell: View? = itemView
        private var chatDisplayName: TextView? = itemView.findViewById(R.id.display_name)
        private var chatPreview: TextView? = itemView.findViewById(R.id.message_preview)
        private var avatar: ConstraintLayout? = itemView.findViewById(R.id.avatar)
        private var coverImage: ImageView? = itemView.findViewById(R.id.cover_image)
        private var date: TextView? = itemView.findViewById(R.id.date)
        private var lyfLinkCover: ConstraintLayout? = itemView.findViewById(R.id.lyf_link_cover)
        private var lyfLinkActive: RoundedImageView? = itemView.findViewById(R.id.active_lyf_link)
        private var lyfLinkInctive: RoundedImageView? = itemView.findViewById(R.id.inactive_lyf_link)
        private var singleAvatar: LyfAvatar? = itemView.findViewById(R.id.single_avatar)
        private var dualAvatarOne: LyfAvatar? = itemView.findViewById(R.id.dual_one)
        private var dualAvatarTwo: LyfAvatar? = itemView.findViewById(R.id.dual_two)
        private var dualAvatarContainer: ConstraintLayout? = itemView.findViewById(R.id.dual_avatars)
        private var unread: ImageView? = itemView.findViewById(R.id.unread)


        var simpleDateFormat = SimpleDateFormat("M/d")




    }


}
