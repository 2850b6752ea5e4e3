package com.velredex.android.Util

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.velredex.android.R

/**
 * Notes when the whole app leaves the screen: once no activity is started any more (a rotation
 * aside), it sets R.string.sent_to_background, which BaseActivity.onResume reads to lock the app
 * again behind the fingerprint prompt.
 */
class AppLifecycleListener(app: Application) : Application.ActivityLifecycleCallbacks {
    private val prefs = AppPreferences.getInstance(app)
    private var startedActivities = 0

    init {
        app.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        if (--startedActivities == 0 && !activity.isChangingConfigurations) {
            prefs.setBoolean(R.string.sent_to_background, true)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
