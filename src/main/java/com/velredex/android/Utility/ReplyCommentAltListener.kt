/*
 * On click, plays the reply sound and opens comment detail for the post and its optional beat,
 * with the comment being replied to under REPLY_COMMENT.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Comment
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import kotlin.jvm.internal.Ref

internal class ReplyCommentAltListener(private val context: BaseActivity, private val post: Post, private val beat: Beat?, private val comment: Ref.ObjectRef<Comment>) : View.OnClickListener{
    override fun onClick(view: View?) {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_reply)
        val intent = Intent(context, CommentDetailActivity::class.java)
        intent.putExtra("POST", post)
        intent.putExtra("BEAT", beat)
        // element is read when the view is clicked, so the reply target is whatever comment the
        // shared Ref holds at that moment, not necessarily the one it held at construction.
        intent.putExtra("REPLY_COMMENT", comment.element)
        context.startActivity(intent)
    }
}
