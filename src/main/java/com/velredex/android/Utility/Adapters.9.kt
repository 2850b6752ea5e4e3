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

// The Lyf Link thread view holder fills a chat thread's list cell with its names, dates, preview and avatars.
class Adapters {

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
         * Can be replaced to change how dates thirty days or older are shown.
         */
        var simpleDateFormat = SimpleDateFormat("M/d")
            set(value) {
                field = value
            }

        fun bind(thread: ChatThread, context: BaseActivity) {
            val userString = SpannableStringBuilder()
            // Users are joined as "@a, @b" in list order.
            for ((index, user) in thread.users.withIndex()) {
                if (index > 0) {
                    userString.append(", ")
                }
                val ssb = SpannableString("@" + user.displayName!!)
                userString.append(ssb)
            }

            if (thread.lastReadDate < thread.lastMessage!!.date) unread?.visibility =
                View.VISIBLE else unread?.visibility = View.GONE


            // Both values are Base64 without line wraps and together build the decryptor for the
            // preview.
            val key = Base64.decode(thread.encodedKey, Base64.NO_WRAP)
            val theirPublic = Base64.decode(thread.publicKey, Base64.NO_WRAP)


            if (thread.lastMessage != null) {
                date?.visibility = View.VISIBLE
                // Show how long ago the last message was posted
                val postDate = DateTime(thread.lastMessage!!.date)
                val now = DateTime.now()
                // Math.abs makes past and future times alike. Thirty days or more shows the month
                // and day; 14 to 29 days shows whole weeks, so 20 days gives "2w".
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

            // A zero date or empty message id hides the date even after it was made visible above.
            if (thread.lastMessage!!.date == 0L || thread.lastMessage!!.messageId == "") {
                date?.visibility = View.GONE
            }

            val myCrypt = AESEncryption(key, theirPublic)
            val decryptedBody = myCrypt.decrypt(thread.lastMessage!!.text)
            var chatPreviewText: String?
            if (decryptedBody == "") {
                chatPreviewText = if (thread.lastMessage!!.attachments != null) {
                    "(Attachment)"
                } else "Get started by sending a message to your Lyf Link!"
            }
            else {
                chatPreviewText = decryptedBody
            }

            chatPreview?.text = chatPreviewText

           // Only the first user's flag decides between the named view and the anonymous cover.
           val identity_shared_flag = thread.users[0].identity_shared_flag
           if(identity_shared_flag != null && identity_shared_flag.toInt() == 1){
                // With identity shared, the title lists the users and the first user's avatar
                // replaces the cover.
                chatDisplayName?.text = String.format("%s - Lyf Link (%s)", userString, thread.category.name)
                singleAvatar?.visibility = View.VISIBLE
                lyfLinkCover?.visibility = View.GONE
                singleAvatar?.loadImage(thread.users[0].avatarUrl)
            } else {
                // An expiration time equal to now already counts as inactive.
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

            // Listeners are set on every bind so a recycled cell acts on its current thread.
            itemView.setOnClickListener(BindClickListener(context, thread))

            itemView.setOnLongClickListener(BindLongClickListener(context, thread))
    }
    }
}
