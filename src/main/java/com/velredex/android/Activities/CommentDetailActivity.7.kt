package com.velredex.android.Activities

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.DataModels.Creator
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent
import java.io.File

class CommentDetailActivity : BaseActivity(), Interfaces.UserSelectionInterface, Interfaces.CommentReplyInterface, Adapters.ViewHolderCallback, Interfaces.UploadInterface, Interfaces.VideoEditInterface {

    private var commentText: EditText? = null
    private var commentPost: TextView? = null
    private var commentID: String = ""

    private var quickAttachComment: ImageView? = null
    private var attachmentOptionsExpanded: Boolean = false
    private var expandCommentMediaOptions: ImageView? = null
    private var attachGalleryIcon: ImageView? = null
    private var attachYoutubeIcon: ImageView? = null
    private var attachVimeoIcon: ImageView? = null
    private var attachCameraIcon: ImageView? = null

    lateinit var attachmentRecyclerView: RecyclerView


    fun updateAttachmentView() {
        attachmentRecyclerView.adapter?.notifyDataSetChanged()
        if (getAttachmentUris().size > 0) {
            commentPost?.alpha = 1f
            commentPost?.isEnabled = true
            attachmentRecyclerView.visibility = View.VISIBLE
        } else {
            // Requires commentText to be set, or this throws. When text remains, the post button
            // is left enabled so a text-only comment can still be sent.
            if (commentText!!.text!!.trim().isEmpty()) {
                commentPost?.alpha = .5f
                commentPost?.isEnabled = false
            }
            attachmentRecyclerView.visibility = View.GONE
        }
        // A fresh adapter is built on every call so it reflects the current attachment list.
        attachmentRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        attachmentRecyclerView.adapter = Adapters.LocalAttachmentsAdapter(getAttachmentUris(), this, this, false)

    }


    internal fun setMediaOptionsOpen(open: Boolean) {
        if (!open) {
            attachmentOptionsExpanded = false
            expandCommentMediaOptions?.rotation = 0f
            quickAttachComment?.visibility = View.VISIBLE

            attachGalleryIcon?.visibility = View.GONE
            attachYoutubeIcon?.visibility = View.GONE
            attachVimeoIcon?.visibility = View.GONE
            attachCameraIcon?.visibility = View.GONE
        } else {
            // The sound plays only when opening. The arrow rotates 180° and the single
            // quick-attach icon is swapped for the four source icons.
            AudioManager.getInstance(this)
                    ?.playSound(R.raw.ui_arrowtomedia)
            attachmentOptionsExpanded = true
            expandCommentMediaOptions?.rotation = 180f
            quickAttachComment?.visibility = View.GONE
            attachGalleryIcon?.visibility = View.VISIBLE
            attachYoutubeIcon?.visibility = View.VISIBLE
            attachVimeoIcon?.visibility = View.VISIBLE
            attachCameraIcon?.visibility = View.VISIBLE
        }
    }

    override fun itemWasClicked(position: Int) {
        // The position indexes the same list the adapter was built from. Removing an item re-runs
        // updateAttachmentView so the visibility and post state follow the new count.
        getAttachmentUris().removeAt(position)
        attachmentRecyclerView.adapter?.notifyDataSetChanged()
        updateAttachmentView()
    }





    override fun uploadSuccess(url: String, fileName: String) {
        var allUploadedSuccessfully = true
        // Only the first attachment whose id appears in the uploaded file name is updated
        for (attachmentHolder in getAttachmentUris()) {
            if (fileName.contains(attachmentHolder.attachment_id!!)) {
                when (attachmentHolder.type_id) {
                    1 -> {
                        attachmentHolder.isUploadedSuccessfully = true
                        attachmentHolder.remoteUri = url
                        // Type 1 has a single upload, so its remote URL also serves as its
                        // thumbnail.
                        attachmentHolder.thumbnailUri = attachmentHolder.remoteUri
                    }
                    2 -> {
                        if (fileName.contains("-thumb")) {
                            attachmentHolder.thumbnailUri = url
                        }else if (!fileName.contains("-thumb")){
                            attachmentHolder.remoteUri = url
                        }

                        // Both the file and its thumbnail must be uploaded
                        if (!attachmentHolder.remoteUri.isNullOrBlank() && !attachmentHolder.thumbnailUri.isNullOrBlank()){
                            attachmentHolder.isUploadedSuccessfully = true
                        }
                    }
                }
                break
            }
        }

        // Every upload callback re-checks the whole list, so the comment is sent from whichever
        // callback completes the last attachment. With an empty list it is sent at once.
        for (attachmentHolder in getAttachmentUris()) {
            if (!attachmentHolder.isUploadedSuccessfully) {
                allUploadedSuccessfully = false
            }
        }
        if (allUploadedSuccessfully) {
            sendComment(commentID)
        } else {
            return
        }
    }

    override fun uploadFailed() {
        Toast.makeText(
            this,
            "An error occured uploading your media. Please try again later.",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun userDeselected(user: Creator) {

    }

    override fun onUserComponentSetup(userComponent: UserComponent) {
    }

    override fun trimFinished(output: File) {
    }
}
