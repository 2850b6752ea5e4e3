package com.velredex.android.Utility

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.makeramen.roundedimageview.RoundedImageView
import java.text.SimpleDateFormat

class Adapters {

    // MARK: Users Chats
    class ChatThreadViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the item view itself.
     * Attaching it to the parent here would make the view already have a parent when RecyclerView
     * adds it.
     */
    class ChatMessageViewHolder(inflater: LayoutInflater, parent: ViewGroup, context: BaseActivity) : RecyclerView.ViewHolder(inflater.inflate(R.layout.cell_chat_message, parent, false)) {
        // Views
        private val cell = itemView
        /**
         * findViewById returns null when an id is missing from cell_chat_message, so every view
         * reference is nullable and callers must null-check before use.
         */
        private val mCellBlurb : TextView? = itemView.findViewById(R.id.me_message)
        private val mToCellBlurb : TextView? = itemView.findViewById(R.id.you_message)
        private val mMeCell: ConstraintLayout? = itemView.findViewById(R.id.me_cell)
        private val mYouCell: ConstraintLayout? = itemView.findViewById(R.id.you_cell)
        private val mToAvatar : LyfAvatar? = itemView.findViewById(R.id.you_avatar)
        private val mTimeBreaker: ConstraintLayout? = itemView.findViewById(R.id.date_breaker)
        private val mBreakerText : TextView? = itemView.findViewById(R.id.breaker_text)

        // MARK: Photo & Video
        private val mMePhotosContainer: ConstraintLayout? = itemView.findViewById(R.id.me_photo_container)
        private val mMePhotosHor: HorizontalScrollView? = itemView.findViewById(R.id.photo_roll)
        private val mMePhotos : LinearLayout? = itemView.findViewById(R.id.me_photo_holder)
        private val mMeSingleImage : RoundedImageView? = itemView.findViewById(R.id.me_single_photo)
        private val mMeVideoOverlay : ConstraintLayout? = itemView.findViewById(R.id.me_video_overlay)
        private val mMeVideo : ImageView? = itemView.findViewById(R.id.you_video_source)
        private val mMePdf : ImageView? = itemView.findViewById(R.id.me_pdf)
        private val mMeHyperlinkContainer: ConstraintLayout? = itemView.findViewById(R.id.me_hyperlink_attachment)
        private val mMeHyperlink_VideoImage : ImageView? = itemView.findViewById(R.id.me_hyperlink_image)
        private val mMeHyperlink_VideoTitle : TextView? = itemView.findViewById(R.id.me_hyperlink_title)
        private val mMeHyperlink_VideoDesc : TextView? = itemView.findViewById(R.id.me_hyperlink_desc)

        private val mUserPhotosContainer: ConstraintLayout? = itemView.findViewById(R.id.you_photo_container)
        private val mUserPhotosHor: HorizontalScrollView? = itemView.findViewById(R.id.you_photo_roll)
        private val mUserPhotos : LinearLayout? = itemView.findViewById(R.id.you_photo_holder)
        private val mUserSingleImage : RoundedImageView? = itemView.findViewById(R.id.you_single_photo)
        private val mUserVideoOverlay : ConstraintLayout? = itemView.findViewById(R.id.you_video_overlay)
        private val mUserVideo : ImageView? = itemView.findViewById(R.id.you_video_source)
        private val mUserPdf : ImageView? = itemView.findViewById(R.id.u_pdf)
        private val mUserHyperlinkContainer: ConstraintLayout? = itemView.findViewById(R.id.you_hyperlink_attachment)
        private val mUserHyperlink_VideoImage : ImageView? = itemView.findViewById(R.id.you_hyperlink_image)
        private val mUserHyperlink_VideoTitle : TextView? = itemView.findViewById(R.id.you_hyperlink_title)
        private val mUserHyperlink_VideoDesc : TextView? = itemView.findViewById(R.id.you_hyperlink_desc)

        // Properties
        var breaker : Boolean = false
        /**
         * Pattern prints month, day and hour without leading zeros, a two-digit year and a 12-hour
         * clock with an AM/PM marker, using the default locale. SimpleDateFormat is not
         * thread-safe; each holder gets its own instance, so it should be used only on the thread
         * that binds this holder.
         */
        var breakerFormat : SimpleDateFormat = SimpleDateFormat("M/d/yy, h:mm a")
    }
}
