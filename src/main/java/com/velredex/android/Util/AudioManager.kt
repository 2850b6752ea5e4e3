package com.velredex.android.Util

import android.content.Context
import android.media.MediaPlayer

import androidx.annotation.RawRes

import com.velredex.android.R

/**
 * Plays the app's sounds (res/raw), each in its own MediaPlayer that is released when the sound
 * ends. Silent while the user has turned in-app sounds off (R.string.inapp_sounds_disabled).
 */
class AudioManager private constructor() {
    private var context: Context? = null

    fun playSound(@RawRes resId: Int) {
        val context = context ?: return
        if (AppPreferences.getInstance(context).getBoolean(R.string.inapp_sounds_disabled)) return
        // create returns null when the resource cannot be played
        val player = MediaPlayer.create(context, resId) ?: return
        player.setOnCompletionListener { it.release() }
        player.start()
    }

    companion object {
        private val instance = AudioManager()

        /**
         * The one instance, which keeps the application context of the first non-null context.
         */
        fun getInstance(context: Context?): AudioManager {
            if (instance.context == null) instance.context = context?.applicationContext
            return instance
        }
    }
}
