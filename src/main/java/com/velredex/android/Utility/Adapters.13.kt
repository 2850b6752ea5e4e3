package com.velredex.android.Utility

import android.util.Log
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.Util
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat
import org.joda.time.DateTime

class Adapters  {

    // Binds a chat message and its neighbours to the message row's views.
    class ChatMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var breaker = false
        private val meMessage: TextView? = itemView.findViewById(R.id.me_message)
        private val youMessage: TextView? = itemView.findViewById(R.id.you_message)
        private val meCell: ConstraintLayout? = itemView.findViewById(R.id.me_cell)
        private val youCell: ConstraintLayout? = itemView.findViewById(R.id.you_cell)
        private val youAvatar: LyfAvatar? = itemView.findViewById(R.id.you_avatar)
        private val dateBreaker: ConstraintLayout? = itemView.findViewById(R.id.date_breaker)
        private val breakerText: TextView? = itemView.findViewById(R.id.breaker_text)
        /**
         * Pattern gives month/day/two-digit year and 12-hour time with AM/PM, in the device's
         * default locale and time zone.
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


        fun bind(thread: ChatThread, message: ChatMessage, openMessage: String, anonymous: Boolean, previous: ChatMessage?, next: ChatMessage?, context: BaseActivity) {

            // BREAKING THE DATE/TIME
            if (next == null || next.date != null && message.date != null &&
                    (DateTime(next.date!!).dayOfMonth() != DateTime(message.date!!).dayOfMonth() ||
                    DateTime(next.date!!).monthOfYear() != DateTime(message.date!!).monthOfYear())) {
                dateBreaker?.visibility = View.VISIBLE
                Log.e("INFO", "MESSAGE: " + message.messageId)
                breakerText?.text = breakerFormat.format(message.date)
                // Read by the "you" branch to decide grouping. It is reset on every bind, so no
                // value carries over from the previous message this holder showed.
                breaker = true
            } else {
                dateBreaker?.visibility = View.GONE
                breakerText?.text = ""
                breaker = false
            }


            // The message is treated as the current user's only when it has a creator whose userId
            // matches. userManager must be non-null here or the !! throws.
            if (message.creator != null && message.creator?.userId == context.userManager!!.user.userId) {

                youCell?.visibility = View.GONE
                meCell?.visibility = View.VISIBLE
                meMessage?.text = openMessage
                meMessage?.minWidth = 0
                meHyperlinkContainer?.visibility = View.GONE

                // An empty text hides the bubble so that a message with only an attachment shows
                // no empty bubble.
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

                        // Attachment types: 1 is a photo loaded from url, 2 a video with the logo
                        // overlay, 3 YouTube, 4 Vimeo, 5 a PDF placeholder, 6 a link preview card.
                        // Any other typeId changes nothing but the container's visibility.
                        when (message.attachments[0].typeId) {
                            1 -> {
                                meVideoOverlay?.visibility = View.GONE
                                meMessage?.minWidth = 0
                                // The !! throws if the layout has no view with this id. ALL caches
                                // both the source image and the resized result on disk.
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

                                // Loading a transparent colour replaces a YouTube, Vimeo or logo
                                // icon left in this recycled view by an earlier bind.
                                Glide.with(context)
                                        .load(R.color.transparent)
                                        .into(meVideoSource!!)
                                // The PDF has no thumbnail, so a flat teal fill is drawn and the
                                // PDF icon is shown over it.
                                meSingleImage?.setImageResource(R.color.deep_teal)
                                meSingleImage?.visibility = View.VISIBLE
                                mePhotoRoll?.visibility = View.GONE
                            }
                            6 -> {
                                meVideoOverlay?.visibility = View.GONE
                                mePdf?.visibility = View.GONE
                                // The card was hidden above and is shown only when the link has a
                                // name. For the other side, the card is shown for every type-6
                                // attachment.
                                if (message.attachments[0].name.isNullOrEmpty() == false) {
                                    meHyperlinkContainer?.visibility = View.VISIBLE
                                }
                                // The 300dp minimum widens the bubble for a link preview. Every
                                // other path resets it to 0, so a recycled holder does not keep
                                // the wide bubble.
                                meMessage?.minWidth = Util.convertDpToPixel(300F, context)
                                meHyperlinkTitle?.text = message.attachments[0].name
                                meHyperlinkDesc?.text = message.attachments[0].description
                                Glide.with(context)
                                        .load(message.attachments[0].thumbnailUrl)
                                        .into(meHyperlinkImage!!)
                                meSingleImage?.visibility = View.GONE
                                mePhotoRoll?.visibility = View.GONE
                                meHyperlinkContainer?.setOnClickListener(
                                        MeHyperlinkClickListener(message, context)
                                )
                           }
                        }

                        // These listeners are attached whatever the attachment type, including
                        // link cards where the image is hidden.
                        meSingleImage?.setOnClickListener(MeSingleClickListener(message, context))
                        meVideoOverlay?.setOnClickListener(MeVideoClickListener(message, context))

                    }
                    else -> {
                        val photoWidth = Util.convertDpToPixel(160F, context)
                        val margin = Util.convertDpToPixel(8F, context)
                        meSingleImage?.visibility = View.GONE
                        mePhotoContainer?.visibility = View.VISIBLE
                        meVideoOverlay?.visibility = View.GONE
                        // Disabled so the horizontal roll does not pass its scrolls to the
                        // enclosing list as nested scrolls.
                        mePhotoRoll?.isNestedScrollingEnabled = false
                        mePhotoRoll?.visibility = View.VISIBLE
                        // Holders are recycled, so thumbnails from the previously bound message
                        // must be cleared before adding new ones, or they would pile up.
                        mePhotoHolder?.removeAllViews()
                        for (a in message.attachments) {
                            // Every attachment gets a roll item regardless of its type, each with
                            // its own click listener.
                            val at = PhotoRollAttachment(context)
                            at.setAttachment(a)
                            mePhotoHolder?.addView(at)
                            at.setOnClickListener(MePhotoClickListener(context, a, message))
                        }
                    }
                }



                // A run of messages from the same sender is spaced 2dp apart, and 4dp at the end
                // of a run or before a different sender.
                if (next != null && next.creator != null && (next.creator?.userId == message.creator?.userId)) {
                    youAvatar?.visibility = View.INVISIBLE
                    // The cast throws if the layout params are null or not
                    // RecyclerView.LayoutParams. Changed params only take effect once assigned
                    // back to the view.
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
                youMessage?.text = openMessage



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
                // Grouping applies only when no date breaker was shown, so the message next to a
                // breaker keeps its avatar and the 4dp margin. INVISIBLE keeps the avatar's space
                // so grouped bubbles stay aligned. GONE is used where the avatar never shows:
                // anonymous creators or thread type 3. In a type-2 thread without shared identity,
                // this turns the GONE set above into INVISIBLE.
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
                                    UHyperlinkClickListener(message, context)
                                )
                            }
                        }

                        uSingleImage?.setOnClickListener(USingleClickListener(message, context))
                        uVideoOverlay?.setOnClickListener(UVideoClickListener(message, context))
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
                        uPhotoHolder?.removeAllViews()
                        for (a in message.attachments) {
                            val at = PhotoRollAttachment(context)
                            at.setAttachment(a)
                            uPhotoHolder?.addView(at)
                            at.setOnClickListener(UPhotoClickListener(context, a, message))
                        }
                    }
                }
            }

            // BLANK CLICK LISTENER
            itemView.setOnClickListener(NoOpClickListener)
        }

    }

}
