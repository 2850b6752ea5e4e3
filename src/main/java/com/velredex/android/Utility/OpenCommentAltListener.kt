/*
 * On click, plays the comment-tap sound and opens the comment detail activity, passing the post
 * under POST and the optional beat under BEAT.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.CommentDetailActivity
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

internal class OpenCommentAltListener(private val context: BaseActivity, private val post: Post, private val beat: Beat?) : View.OnClickListener{
    override fun onClick(view: View?) {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_tappingcomment)
        val intent = Intent(context, CommentDetailActivity::class.java)
        intent.putExtra("POST", post)
        // The beat may be null and is put into the intent unchanged.
        intent.putExtra("BEAT", beat)
        context.startActivity(intent)
    }
}
