package com.velredex.android.Utility.Views

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.ChatThreadActivity
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import io.reactivex.functions.Consumer

/**
 * The top bar's chat button: the chat icon with a count of conversations that have unread
 * messages ("9+" above nine). A tap opens the conversation list; a screen can replace that with
 * its own click listener and turn the badge off (another user's profile does). The host context
 * must be a BaseActivity.
 */
class NavChatWithBadge : FrameLayout {

    private var controllerActivity: BaseActivity? = null
    private var icon: ImageView? = null
    private var badge: TextView? = null
    private var badgeEnabled = true

    constructor(context: Context) : super(context) {
        controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        controllerActivity = context as BaseActivity
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        controllerActivity = context as BaseActivity
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.view_nav_chat_with_badge, this)
        icon = findViewById(R.id.nav_chat_icon)
        badge = findViewById(R.id.nav_chat_badge)

        setOnClickListener {
            AudioManager.getInstance(controllerActivity)?.playSound(R.raw.ui_chaticon)
            controllerActivity?.startActivity(Intent(controllerActivity, ChatThreadActivity::class.java))
        }

        updateBadgeCount()
    }

    fun setImageDrawable(drawable: Drawable?) {
        icon?.setImageDrawable(drawable)
    }

    fun setColorFilter(color: Int, mode: PorterDuff.Mode) {
        icon?.setColorFilter(color, mode)
    }

    fun setBadgeEnabled(enabled: Boolean) {
        badgeEnabled = enabled
        updateBadgeCount()
    }

    /**
     * Counts the conversations on the first page of threads whose last message is newer than the
     * last read time, or that were never read (0) — the rule the thread list uses for its dots.
     */
    fun updateBadgeCount() {
        val activity = controllerActivity
        if (!badgeEnabled || activity?.userManager == null || activity.userManager!!.user == null) {
            badge?.visibility = View.GONE
            return
        }
        activity.compositeDisposable?.add(activity.userManager!!.getThreads(1)
            .subscribe(Consumer<List<ChatThread>> { threads ->
                var unread = 0
                for (thread in threads) {
                    val lastMessageDate = thread.lastMessage?.date ?: continue
                    val lastReadDate = thread.lastReadDate ?: 0L
                    if (lastReadDate == 0L || lastReadDate < lastMessageDate) {
                        unread++
                    }
                }
                if (unread > 0 && badgeEnabled) {
                    badge?.visibility = View.VISIBLE
                    badge?.text = if (unread > 9) "9+" else String.format("%d", unread)
                } else {
                    badge?.visibility = View.GONE
                }
            }, Consumer<Throwable> { it.printStackTrace() }))
    }
}
