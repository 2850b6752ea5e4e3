package com.velredex.android.Util

import android.content.SharedPreferences

import com.google.gson.Gson
import com.velredex.android.DataModels.User

/**
 * Keeps the signed-in user, the API token and the session start across launches.
 */
class UserDataStore(private val prefs: SharedPreferences) {
    private val gson = Gson()

    /**
     * The value of the Authorization header: "Bearer " and the stored token, which may have been
     * stored with that prefix already. "Bearer " alone means no token is stored.
     */
    fun getAuthToken(): String {
        val token = prefs.getString(TOKEN, "") ?: ""
        return if (token.startsWith("Bearer")) token else "Bearer $token"
    }

    /**
     * The stored token without its "Bearer" prefix, "" when none is stored.
     */
    fun getBearerToken(): String = getAuthToken().removePrefix("Bearer").trim()

    fun setAuthToken(token: String?) = prefs.edit().putString(TOKEN, token).apply()

    fun clearUserToken() = prefs.edit().remove(TOKEN).apply()

    fun getUser(): User? = prefs.getString(USER, null)?.let { gson.fromJson(it, User::class.java) }

    fun updateUser(user: User?) = prefs.edit().putString(USER, gson.toJson(user)).apply()

    fun clearUser() = prefs.edit().remove(USER).apply()

    /**
     * Seconds since the epoch; null clears it.
     */
    fun setSessionStart(seconds: Long?) {
        if (seconds == null) prefs.edit().remove(SESSION_START).apply()
        else prefs.edit().putLong(SESSION_START, seconds).apply()
    }

    fun setLyfSupportDialogShown() = prefs.edit().putBoolean(LYF_SUPPORT_DIALOG_SHOWN, true).apply()

    private companion object {
        const val TOKEN = "auth_token"
        const val USER = "user"
        const val SESSION_START = "session_start"
        const val LYF_SUPPORT_DIALOG_SHOWN = "lyf_support_dialog_shown"
    }
}
