package com.velredex.android.Utility

import android.app.Dialog
import android.content.Intent
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ChatSupportActivity
import com.velredex.android.Activities.GroupChatActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes
import org.joda.time.Weeks

/**
 * Container class only; the view holder below is nested so callers refer to it as
 * Adapters.ChatThreadViewHolder.
 */
class Adapters {
    class ChatThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * One formatter per holder. Binding runs on the UI thread, so the non-thread-safe
         * SimpleDateFormat is not shared across threads. It uses the default locale and time zone,
         * so March 5 renders as "3/5".
         */
        private var simpleDateFormat = SimpleDateFormat("M/d")
        /**
         * findViewById returns null when the row layout lacks an id, so every view is nullable and
         * every use goes through ?. to let one holder bind layouts that omit some views.
         */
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
            // The unread dot shows when the last message is newer than the last read time, or when
            // nothing was ever read (0). Both !! throw if either value is null, so every thread
            // type needs lastReadDate and lastMessage set.
            if(thread.lastReadDate!! < thread.lastMessage!!.date || thread.lastReadDate == 0L) {
                Log.e("INFO", "MAKE UNREAD VISIBLE")
                unread?.visibility = View.VISIBLE
            }
            else {
                Log.e("INFO", "MAKE UNREAD INVISIBLE")
                unread?.visibility = View.GONE
            }

            // typeId picks the row style: 1 group chat, 2 Lyf Link, 3 Lyf Support. Any other value
            // binds nothing, so a recycled holder keeps the previous row's text and visibility.
            if(thread.typeId == 1) {
                lyf_link_cover?.visibility = View.GONE
                var spannableStringBuilder = SpannableStringBuilder()
                // Joins members as "@a, @b"; an empty users list yields an empty name.
                for (i in thread.users.indices) {
                    if (i > 0) spannableStringBuilder.append(", ")
                    val spannableString = SpannableString("@${thread.users[i].displayName}")
                    spannableStringBuilder.append(spannableString)
                }
                if(thread.lastMessage != null) {
                    // Visibility is set back to VISIBLE on every bind because a recycled holder
                    // may have hidden the date for an earlier row.
                    date?.visibility = View.VISIBLE
                    val start = DateTime(thread.lastMessage!!.date)
                    val now = DateTime.now()
                    // The arguments are (now, start), so a past message gives a negative count.
                    // abs() makes the ladder work for past times and for timestamps slightly in
                    // the future.
                    val days = Days.daysBetween(now, start).days
                    // Ladder of whole, truncated units: 45 days ago shows "M/d"; 20 days shows
                    // "2w"; 14 days shows "2w"; 3 days 5 hours shows "3d"; 90 minutes shows "1h";
                    // 7 minutes shows "7m"; under 5 minutes shows "Just Now".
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
                // Must run after the ladder, which sets the date VISIBLE. A zero timestamp or
                // empty messageId marks a placeholder message whose date should stay hidden.
                if(thread.lastMessage!!.date == 0L || thread.lastMessage!!.messageId == "") {
                    date?.visibility = View.GONE
                }
                // Two or more members show the first two avatars only. Otherwise users[0] is read,
                // so an empty users list throws IndexOutOfBoundsException.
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
                // Keys arrive as single-line Base64. Base64.decode throws IllegalArgumentException
                // on malformed input, which aborts the whole bind.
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
                // Passing the thread as an extra requires ChatThread to be Parcelable or
                // Serializable. The keyboard is closed before the new activity starts.
                itemView?.setOnClickListener {
                    context.runOnUiThread {
                        val i = Intent(context, GroupChatActivity::class.java)
                        i.putExtra("thread", thread)
                        closeKeyboard(context)
                        context.startActivity(i)
                        // (0, 0) turns off the activity transition animation.
                        context.overridePendingTransition(0, 0)
                    }
                }
                // Returning true consumes the long press so the click listener does not also open
                // the chat.
                itemView?.setOnLongClickListener {
                    context.runOnUiThread {
                        val dialog = Dialog(context, R.style.DialogSlideAnim)
                        dialog.setContentView(R.layout.transaction_dates)
                        val leave = dialog.findViewById(R.id.leave) as ImageView?
                        val normal = dialog.findViewById(R.id.normal_date) as LinearLayout?
                        val red = dialog.findViewById(R.id.red_date) as LinearLayout?
                        val leaveText = dialog.findViewById(R.id.leave_text) as TextView?
                        leaveText?.let {
                            it.text = "LEAVE CHAT"
                        }
                        leave?.setOnClickListener {
                            dialog.dismiss()
                            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                            val content = "Are you sure you want to delete this chat?"
                            builder.setTitle(R.string.app_name)
                            // show() builds a fresh dialog from the builder, so the message set
                            // after this create() still appears.
                            builder.create()
                            builder.setMessage(content)
                            builder.setPositiveButton("Yes") { dialog2, _ ->
                                dialog2.dismiss()
                                dialog.dismiss()
                            }
                            builder.setNegativeButton("No") { dialog2, _ ->
                                dialog2.dismiss()
                            }
                            builder.show()
                        }
                        red?.setOnClickListener {
                            dialog.dismiss()
                        }
                        normal?.setOnClickListener {
                            dialog.dismiss()
                        }
                        val window = dialog.window
                        if (window != null) {
                            val wlp: WindowManager.LayoutParams = window.attributes
                            // Pins the dialog to the bottom edge at full width, matching the
                            // slide-in style.
                            wlp.gravity = Gravity.BOTTOM
                            wlp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                            window.attributes = wlp
                        }
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    }
                    // Consumes the long press.
                    true
                }
            }
            else if(thread.typeId == 2) {
                coverImage?.let {
                    it.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lyf_link))
                }
                // A Lyf Link row always uses one avatar or the cover, never the pair.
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
                // Placed after the ladder for the same reason as the group branch: it must
                // override the VISIBLE set there.
                if(thread.lastMessage!!.date == 0L || thread.lastMessage!!.messageId == "") {
                    date?.visibility = View.GONE
                }
                val encryption = AESEncryption(secKey, publicKey)
                var lastMessage = encryption.decrypt(thread.lastMessage!!.text)
                // An empty decrypted text falls back to "(Attachment)" when attachments is
                // non-null, else to a prompt to start the conversation.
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
                // cover.
                val thisuser = thread.users[0]
                // Identity shared: show the user; otherwise display Lyf Link
                if(thisuser.identity_shared_flag == 1) {
                    chatDisplayName?.let {
                        // Produces e.g. "@a - Lyf Link (Career)". category!! throws here when
                        // category is null, unlike the anonymous branch, which handles null.
                        it.text = String.format("%s - Lyf Link (%s)", spannableStringBuilder, thread.category!!.name)
                    }
                    single_avatar?.visibility = View.VISIBLE
                    lyf_link_cover?.visibility = View.GONE
                    single_avatar?.let {
                        it.loadImage(thread.users[0].avatarUrl)
                    }
                }
                else {
                    // expirationDate is compared against epoch milliseconds. A link expiring
                    // exactly now already counts as inactive.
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
                    // Without a category the title is plain "Lyf Link".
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
                itemView?.setOnClickListener {
                    context.runOnUiThread {
                        val i = Intent(context, GroupChatActivity::class.java)
                        i.putExtra("thread", thread)
                        closeKeyboard(context)
                        context.startActivity(i)
                        context.overridePendingTransition(0, 0)
                    }
                }
                itemView?.setOnLongClickListener {
                    context.runOnUiThread {
                        val dialog = Dialog(context, R.style.DialogSlideAnim)
                        dialog.setContentView(R.layout.transaction_dates)
                        val leave = dialog.findViewById(R.id.leave) as ImageView?
                        val normal = dialog.findViewById(R.id.normal_date) as LinearLayout?
                        val red = dialog.findViewById(R.id.red_date) as LinearLayout?
                        val leaveText = dialog.findViewById(R.id.leave_text) as TextView?
                        leaveText?.let {
                            it.text = "LEAVE CHAT"
                        }
                        leave?.setOnClickListener {
                            dialog.dismiss()
                            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                            val content = "Are you sure you want to delete this chat?"
                            builder.setTitle(R.string.app_name)
                            builder.create()
                            builder.setMessage(content)
                            builder.setPositiveButton("Yes") { dialog2, _ ->
                                dialog2.dismiss()
                                dialog.dismiss()
                            }
                            builder.setNegativeButton("No") { dialog2, _ ->
                                dialog2.dismiss()
                            }
                            builder.show()
                        }
                        red?.setOnClickListener {
                            dialog.dismiss()
                        }
                        normal?.setOnClickListener {
                            dialog.dismiss()
                        }
                        val window = dialog.window
                        if (window != null) {
                            val wlp: WindowManager.LayoutParams = window.attributes
                            wlp.gravity = Gravity.BOTTOM
                            wlp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                            window.attributes = wlp
                        }
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    }
                    true
                }
            }
            else if(thread.typeId == 3) {
                // Display Lyf Support
                coverImage?.let {
                    // Support rows always show the cover and never an avatar, whatever the member
                    // count.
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
                // For an empty preview, statusId 1 invites the user to write. Any other status
                // says a professional is still being matched.
                if(lastMessage == "") {
                    if(thread.lastMessage!!.attachments != null) {
                        lastMessage = "(Attachment)"
                    }
                    else {
                        if(thread.statusId == 1) {
                            lastMessage = "Get started by sending a message to your Lyf Support!"
                        }
                        else {
                            lastMessage = "We are matching you to a Lyf Support professional."
                        }
                    }
                }
                // This hide is undone when the date is set VISIBLE a few lines below whenever
                // lastMessage is present.
                if (thread.lastMessage!!.date < 60000L) {
                    date?.visibility = View.GONE
                }
                chatDisplayName?.let {
                    // The title is fixed; member names built above do not appear in support rows.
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
                // Support rows take the active/inactive badge from expired_flag, not from
                // expirationDate as Lyf Link rows do.
                if(thread.expired_flag == 1) {
                    inactive_lyf_link?.visibility = View.VISIBLE
                    active_lyf_link?.visibility = View.GONE
                }
                else {
                    inactive_lyf_link?.visibility = View.GONE
                    active_lyf_link?.visibility = View.VISIBLE
                }
                // Hides the date when the expiry time has passed but expired_flag is still 0. Must
                // follow the ladder, which sets the date VISIBLE.
                if(thread.expirationDate < Date().time && thread.expired_flag == 0) {
                    date?.visibility = View.GONE
                }
                // Hides the date for a placeholder message (zero timestamp or empty messageId).
                // Last of the date checks, so it wins over every earlier one.
                if(thread.lastMessage!!.date == 0L || thread.lastMessage!!.messageId == "") {
                    date?.visibility = View.GONE
                }
                single_avatar?.visibility = View.GONE
                lyf_link_cover?.visibility = View.VISIBLE
                chatPreview?.let {
                    it.text = lastMessage
                }
                itemView?.setOnLongClickListener {
                    context.runOnUiThread {
                        val dialog = Dialog(context, R.style.DialogSlideAnim)
                        dialog.setContentView(R.layout.transaction_dates)
                        val leave = dialog.findViewById(R.id.leave) as ImageView?
                        val normal = dialog.findViewById(R.id.normal_date) as LinearLayout?
                        val red = dialog.findViewById(R.id.red_date) as LinearLayout?
                        val leaveText = dialog.findViewById(R.id.leave_text) as TextView?
                        leaveText?.let {
                            it.text = "LEAVE CHAT"
                        }
                        leave?.setOnClickListener {
                            dialog.dismiss()
                            val builder = AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
                            val content = "Are you sure you want to delete this chat?"
                            builder.setTitle(R.string.app_name)
                            builder.create()
                            builder.setMessage(content)
                            builder.setPositiveButton("Yes") { dialog2, _ ->
                                dialog2.dismiss()
                                dialog.dismiss()
                            }
                            builder.setNegativeButton("No") { dialog2, _ ->
                                dialog2.dismiss()
                            }
                            builder.show()
                        }
                        red?.setOnClickListener {
                            dialog.dismiss()
                        }
                        normal?.setOnClickListener {
                            dialog.dismiss()
                        }
                        val window = dialog.window
                        if (window != null) {
                            val wlp: WindowManager.LayoutParams = window.attributes
                            wlp.gravity = Gravity.BOTTOM
                            wlp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                            window.attributes = wlp
                        }
                        dialog.setCancelable(true)
                        dialog.setCanceledOnTouchOutside(true)
                        dialog.show()
                    }
                    true
                }
                // Opens the support screen directly, without runOnUiThread or closing the
                // keyboard; click listeners already run on the UI thread.
                itemView?.setOnClickListener {
                    val i = Intent(context, ChatSupportActivity::class.java)
                    i.putExtra("thread", thread)
                    context.startActivity(i)
                    context.overridePendingTransition(0, 0)
                }
            }
        }
    }
}
