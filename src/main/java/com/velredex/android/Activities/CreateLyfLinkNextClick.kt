/*
 * Creates a Lyf Link thread for the activity's selectedIds and, once it is made, logs an analytics
 * event and opens the detail screen with the result. Half a second later it shows the list of
 * links in place of the setup view.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import io.reactivex.functions.Consumer
import java.io.Serializable

internal class CreateLyfLinkNextClick(private val activity: ChatThreadActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        AudioManager.getInstance(activity).playSound(R.raw.ui_popup_v2)
        activity.compositeDisposable?.add(activity.userManager!!.createLyfLinkThread(activity.selectedIds)
            .subscribe(Consumer { data ->
                val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity.applicationContext)
                analytics.logEvent("Lyf_Link", null)
                val lyfLinkIntent = Intent(activity, LyfLinkDetailActivity::class.java)
                lyfLinkIntent.putExtra("DATING_POPUP", true)
                // The server result is passed as THREAD_KEY, so it must be Serializable or this
                // cast throws.
                lyfLinkIntent.putExtra("THREAD_KEY", data as Serializable)
                activity.startActivity(lyfLinkIntent)
                // The runner is kept in the activity's shared runner field and posted to its
                // handler 500 ms after the detail screen starts.
                activity.runner = Runnable { run() }
                activity.handler?.postDelayed(activity.runner!!, 500)
            }, Consumer { error -> error.printStackTrace() }))
    }

    /**
     * Returns early if the activity was destroyed during the delay, so its views are not touched.
     */
    private fun run(){
        if (activity.isDestroyed) {
            return
        }
        activity.lyfLinkRecyclerView?.setVisibility(View.VISIBLE)
        activity.setupNewLink.visibility=View.GONE
    }
}
