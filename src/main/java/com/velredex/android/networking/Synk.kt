package com.velredex.android.networking

import android.content.Context
import android.content.SharedPreferences

/**
 * Sync marks, one per key, kept across launches in their own preferences file. Logging out
 * flushes them, so the next session starts unsynced.
 */
object Synk {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("synk", Context.MODE_PRIVATE)
    }

    fun flushSynk(keys: List<String>) {
        val editor = prefs.edit()
        keys.forEach { editor.remove(it) }
        editor.apply()
    }

    internal fun keys(): List<String> = prefs.all.keys.toList()
}

/**
 * The keys Synk holds.
 */
object SynkKeys {
    fun toList(): List<String> = Synk.keys()
}
