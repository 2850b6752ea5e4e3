/*
 * Plays the reply sound, then opens the comment detail screen with the post, the beat and the
 * comment being replied to.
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
import java.io.Serializable
import kotlin.jvm.internal.Ref

class CommentReplyClickListener (
    private val context: BaseActivity,
    private val post: Post,
    private val beat: Beat,
    private val comment2: Ref.ObjectRef<Comment>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val manager: AudioManager? = AudioManager.getInstance(context)
        // getInstance can return null; then the sound is skipped and the screen still opens.
        manager?.playSound(R.raw.ui_reply)
        val intent = Intent(context, CommentDetailActivity::class.java)
        // Each cast needs the model to implement Serializable or it throws; the receiving activity
        // must read the same "POST", "BEAT" and "REPLY_COMMENT" keys.
        intent.putExtra("POST", post as Serializable)
        intent.putExtra("BEAT", beat as Serializable)
        // The nullable cast lets an empty holder pass a null reply comment, read at click time.
        intent.putExtra("REPLY_COMMENT", comment2.element as Serializable?)
        context.startActivity(intent)
    }
}
