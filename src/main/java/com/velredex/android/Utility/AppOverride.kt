/*
 * Application subclass that prepares process-wide services when the app process starts and offers
 * a static logout that any caller can reach. onCreate starts the sync layer, builds the dependency
 * component, sets up analytics and Branch, makes sure a device push id exists, attaches a
 * lifecycle listener, gets Firebase auth and registers three notification channels that share one
 * sound. The companion keeps the component and preferences in static fields, so logOut only works
 * after initDI has run. logOut flushes synced data, resets preference flags, clears the user token
 * and evicts the cache, then closes the user session whether or not those steps failed.
 */
package com.velredex.android.Utility

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.velredex.android.R
import com.velredex.android.Util.AppLifecycleListener
import com.velredex.android.Util.AppPreferences
import com.velredex.android.di.AppComponent
import com.velredex.android.di.AppModule
import com.velredex.android.di.DaggerAppComponent
import com.velredex.android.networking.Synk
import com.velredex.android.networking.SynkKeys

import io.branch.referral.Branch
import io.reactivex.Completable
import io.reactivex.disposables.Disposable

import java.io.IOException
import java.util.UUID

/**
 * Override default application class to write code that
 * is ran before activity instances, etc.
 */
class AppOverride : Application() {
    /**
     * Process-wide state: appComponent is assigned in initDI, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var appComponent: AppComponent
        lateinit var prefs: AppPreferences
        /**
         * Holds the running logout subscription so it can be referenced or disposed while logout
         * is in progress.
         */
        var logoutDisposable: Disposable? = null
        /**
         * Logout User with saved UserManager class
         */
        @JvmStatic
        fun logOut() {
            // No scheduler is set, so the action runs synchronously on the thread that calls
            // logOut.
            logoutDisposable = Completable
                .fromAction {
                    Synk.flushSynk(SynkKeys.toList())
                    // Replaces the companion prefs with a new instance built on the component's
                    // context; the instance field prefs in this class is a separate reference.
                    prefs = AppPreferences(appComponent.context())
                    prefs.setBoolean(R.string.passed_first_launch, false)
                    prefs.setBoolean(R.string.skip_more_details, false)
                    appComponent.userManager().clearUserToken()
                    try {
                        appComponent.cache().evictAll()
                    } catch (exeption: IOException) {
                        Log.e("UserLogOut", exeption.localizedMessage)
                        exeption.printStackTrace()
                        // Rethrowing turns a cache failure into a Completable error, which goes to
                        // the error callback instead of the success callback.
                        throw exeption
                    }
                }
                .subscribe(
                    {
                        appComponent.userManager().closeUserSession()
                        logoutDisposable = null
                    },
                    {
                        // The error path also closes the session, so a failure in any step of the
                        // action still ends the user session.
                        appComponent.userManager().closeUserSession()
                        logoutDisposable = null
                    }
                )

        }
    }


    lateinit var auth: FirebaseAuth
    lateinit var analytics: FirebaseAnalytics
    lateinit var lifecycle: AppLifecycleListener
    var fingerprintThisSession = false
    /**
     * Filled in onCreate with the shared preferences instance; it is null before that.
     */
    var prefs: AppPreferences? = null

    override fun onCreate() {
        super.onCreate()
        // initSynk and initDI come first because the later steps and logOut depend on the sync
        // layer and on appComponent.
        this.initSynk()
        this.initDI()
        this.initStetho()
        this.initCrashAnalytics()
        this.initBranch()
        prefs = AppPreferences.getInstance(this)
        // A new random id is written only when the stored one is empty, so once an id is saved it
        // stays the same across launches.
        if (prefs?.getString(R.string.device_push_id) == "") prefs?.setString(
            R.string.device_push_id,
            UUID.randomUUID().toString()
        )
        lifecycle = AppLifecycleListener(this)

        auth = FirebaseAuth.getInstance()
        createNotificationChannel()
    }

    private fun initBranch() {
        Branch.enableLogging()
        Branch.getAutoInstance(this)
    }

    private fun createNotificationChannel() {
        // NotificationChannel only exists on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name1)
            val name2 = getString(R.string.channel_name2)
            val name3 = getString(R.string.channel_name3)
            val descriptionText = getString(R.string.channel_description1)
            val descriptionText2 = getString(R.string.channel_description2)
            val descriptionText3 = getString(R.string.channel_description3)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Each channel has a fixed id; posted notifications must use one of these ids to show
            // on API 26 and above.
            val channel = NotificationChannel("LYF_PUSH_GENERAL", name, importance).apply {
                description = descriptionText
            }
            val channel2 = NotificationChannel("LYF_PUSH_CHAT", name2, importance).apply {
                description = descriptionText2
            }
            val channel3 = NotificationChannel("LYF_PUSH_SYSTEM", name3, importance).apply {
                description = descriptionText3
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Builds an android.resource URI from the package name and the raw resource id, so the
            // channels play a sound bundled with the app.
            val soundUri = Uri.parse("android.resource://" + applicationContext.packageName + "/" + R.raw.getintoit)
            val att = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            // The sound has to be set before the channel is registered, because the app cannot
            // change a channel's sound after it has been created.
            channel.setSound(soundUri, att)
            channel2.setSound(soundUri, att)
            channel3.setSound(soundUri, att)
            // Registering an id that already exists does not create a duplicate, so this can run
            // on every launch.
            notificationManager.createNotificationChannel(channel)
            notificationManager.createNotificationChannel(channel2)
            notificationManager.createNotificationChannel(channel3)

        }
    }

    private fun initCrashAnalytics() {
        analytics = FirebaseAnalytics.getInstance(this)
        // Turns analytics collection on explicitly at every start.
        analytics.setAnalyticsCollectionEnabled(true)
    }

// region One Time Use Initialization Methods
    private fun initStetho() {
    }
    private fun initDI() {
        appComponent = DaggerAppComponent
            .builder()
            .appModule(AppModule(this))
            .build()
    }

    private fun initSynk() {
        Synk.init(this)
    }

    //endregion
}
