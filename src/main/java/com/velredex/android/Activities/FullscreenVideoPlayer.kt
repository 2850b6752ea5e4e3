/*
 * Plays one video full screen from a URI passed in the launching intent, using an ExoPlayer built
 * in onCreate and attached to the layout's PlayerView. Playback starts on its own and stops when
 * the activity pauses or the close button is tapped. onDestroy detaches the player from the view
 * and then releases it.
 */
package com.velredex.android.Activities

import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.velredex.android.R
import com.velredex.android.di.UserComponent

class FullscreenVideoPlayer : BaseActivity(){
    var videoView : PlayerView? = null
    var resourceUri : String = ""
    var player : SimpleExoPlayer? = null
    var close : ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fullscreen_video_activity)
        // The cast throws if the extra is missing or is not a String, so the launching intent must
        // carry ATTACHMENT_URL_KEY.
        resourceUri = intent?.extras?.get("ATTACHMENT_URL_KEY") as String
        // Must run before the player is attached; otherwise videoView is still null and the safe
        // call quietly skips attaching it.
        bindViews()
        player = SimpleExoPlayer.Builder(this).build()
        videoView?.player = player
        val dataSourceFactory = DefaultDataSourceFactory(this, "Android/Vela-Mobile")
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(resourceUri))
        player?.prepare(videoSource)
        player?.playWhenReady = true
    }

    fun bindViews(){
        videoView = findViewById(R.id.video_view)
        close = findViewById(R.id.close)
        close?.setOnClickListener{
            player?.playWhenReady = false
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        // The view is detached before release so that it never holds a released player.
        videoView?.player = null
        player?.release()
        player = null
        super.onDestroy()
    }
    override fun onUserComponentSetup(userComponent: UserComponent?) {}
}
