/*
 * Shows the help center. It binds the back button and title, then asks userManager for help
 * content. When the content arrives, it fills a vertical RecyclerView with a HelpAdapter over the
 * returned categories. The subscription is tracked in the base activity's compositeDisposable.
 */
package com.velredex.android.Activities

import android.annotation.SuppressLint
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle
import com.velredex.android.DataModels.HelpCategory
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent

class HelpActivity : BaseActivity(){
    lateinit var back : ImageView
    var dataSet: List<HelpCategory> = mutableListOf()
    lateinit var documentFeed : RecyclerView
    // Renamed getter avoids clashing with Activity.getTitle()
    @get:JvmName("getTitle_2")
    lateinit var title : TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_legal_documents)
        // Runs before setupDetails because the success callback reads documentFeed, a lateinit
        // that throws if it is not yet set.
        bindViews()
        setupDetails()
    }

    @SuppressLint("CheckResult")
    fun setupDetails(){
        // If compositeDisposable is null, the safe call skips evaluating its argument, so no
        // request is made at all. userManager is force-unwrapped and must already be set.
        compositeDisposable?.add(userManager!!.getHelpContent()
            .subscribe({
                this@HelpActivity.dataSet = it
                // The layout manager and adapter are set only on success, so the list shows
                // nothing until content arrives. An error is only printed.
                this.documentFeed.layoutManager = LinearLayoutManager(this)
                this.documentFeed.adapter = Adapters.HelpAdapter(dataSet, this)
            },{
                it.printStackTrace()
            })
        )
    }

    fun bindViews(){
        documentFeed = findViewById(R.id.document_feed)
        back = findViewById(R.id.back)
        back.setOnClickListener {
            AudioManager.getInstance(this)?.playSound(R.raw.ui_back)
            finish()
        }
        title = findViewById(R.id.title)
        title.text = getString(R.string.help_center)
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {}
}
