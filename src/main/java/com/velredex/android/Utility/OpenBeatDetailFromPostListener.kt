/*
 * On click, plays the experience-tap sound and starts the beat detail activity with the post's
 * beat under the BEAT extra.
 */
package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

internal class OpenBeatDetailFromPostListener(private val context: BaseActivity, private val post: Post) : View.OnClickListener{
    override fun onClick(view: View?) {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_tappingintoexperience)
        val intent = Intent(context, BeatDetailActivity::class.java)
        // The !! throws if the post has no beat, so this listener needs a post that carries one.
        intent.putExtra("BEAT", post.beat!!)
        context.startActivity(intent)
    }
}
