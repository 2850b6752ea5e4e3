package com.velredex.android.Util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import androidx.annotation.StringRes

/**
 * The app's settings, each stored under the text of a string resource. Unset values read as
 * false, 0 or "".
 */
class AppPreferences(context: Context) {
    private val context: Context = context.applicationContext ?: context
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context)

    fun getBoolean(@StringRes key: Int): Boolean = prefs.getBoolean(context.getString(key), false)

    fun setBoolean(@StringRes key: Int, value: Boolean) = prefs.edit().putBoolean(context.getString(key), value).apply()

    fun getLong(@StringRes key: Int): Long = prefs.getLong(context.getString(key), 0L)

    fun setLong(@StringRes key: Int, value: Long) = prefs.edit().putLong(context.getString(key), value).apply()

    fun getInt(@StringRes key: Int): Int = prefs.getInt(context.getString(key), 0)

    fun getString(@StringRes key: Int): String = prefs.getString(context.getString(key), "") ?: ""

    fun setString(@StringRes key: Int, value: String) = prefs.edit().putString(context.getString(key), value).apply()

    companion object {
        /** Settings of the application the context belongs to (no copy is kept, so a new Application reads its own). */
        @JvmStatic
        fun getInstance(context: Context): AppPreferences = AppPreferences(context)
    }
}
