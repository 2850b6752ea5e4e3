/*
 * Takes a ChatThread from the launching intent, shows it through Adapters.MultiUserChatAdapter in
 * a vertical RecyclerView, and closes with a sound when the back icon is tapped. onCreate must set
 * thread before bindViews runs, since the adapter is built from it.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Creator
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent

import java.util.ArrayList

class MultiUserChatDetailList : BaseActivity() {

    var fullFollowers: List<Creator> = ArrayList()

    lateinit var save: Button
    lateinit var friendsList: RecyclerView
    lateinit var back: ImageView

    var thread: ChatThread? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives null, and the screen then finishes before any layout is set, so
        // bindViews never runs without a thread.
        thread = intent.getSerializableExtra("THREAD_KEY") as ChatThread?
        if (thread == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_multi_user_chat)

        bindViews()
    }

    fun bindViews() {
        friendsList = findViewById(R.id.friend_list)

        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }

        friendsList.layoutManager = LinearLayoutManager(this)
        // The non-null assertion holds because onCreate returns early whenever thread is null.
        friendsList.adapter = Adapters.MultiUserChatAdapter(thread!!, this)
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
    }

}
