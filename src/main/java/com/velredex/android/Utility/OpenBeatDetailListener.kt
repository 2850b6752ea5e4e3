package com.velredex.android.Utility

import android.content.Intent
import android.view.View
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.DataModels.Post
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

/**
 * Plays the experience-tap sound on click and opens the post's experience: its beat goes under the
 * BEAT extra.
 */
internal class OpenBeatDetailListener(private val context: BaseActivity, private val post: Post) : View.OnClickListener{
    override fun onClick(view: View?) {
        AudioManager.getInstance(context)?.playSound(R.raw.ui_tappingintoexperience)
        // Opens the beat detail screen
        val intent = Intent(context, BeatDetailActivity::class.java)
        intent.putExtra("BEAT", post.beat)
        context.startActivity(intent)
    }
}
