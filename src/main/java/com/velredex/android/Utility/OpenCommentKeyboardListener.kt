/*
 * On click, plays the comment-tap sound and opens comment detail for the post and optional beat,
 * like the plain comment listener, but also adds a KEYBOARD_KEY flag.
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

internal class OpenCommentKeyboardListener(private val context: BaseActivity, private val post: Post, private val beat: Beat?) : View.OnClickListener{
    override fun onClick(view: View?) {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_tappingcomment)
        val intent = Intent(context, CommentDetailActivity::class.java)
        intent.putExtra("POST", post)
        intent.putExtra("BEAT", beat)
        // Among these comment-opening listeners, only this one sets KEYBOARD_KEY, and it always
        // sets it to true.
        intent.putExtra("KEYBOARD_KEY", true)
        context.startActivity(intent)
    }
}
