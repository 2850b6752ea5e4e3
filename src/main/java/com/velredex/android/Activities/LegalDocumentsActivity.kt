/*
 * Shows the user's documents in a scrolling list. onCreate inflates the layout, binds the views,
 * then subscribes to userManager.getDocuments(), and the callback attaches a vertical adapter once
 * data arrives. The back arrow plays a sound and closes the screen.
 */
package com.velredex.android.Activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.DataModels.Document
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent

class LegalDocumentsActivity : BaseActivity() {

    lateinit var back: ImageView;

    var dataSet: List<Document> = ArrayList()
    lateinit var documentFeed: RecyclerView;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_legal_documents);

        bindViews();
        // This must run after bindViews, because the success callback writes to documentFeed,
        // which is a lateinit and throws if read before it is set.
        setupDetails();

    }

    public fun setupDetails() {

        // If compositeDisposable is null, Kotlin's safe call skips evaluating the argument, so no
        // fetch happens at all. On error the trace is printed and the list stays empty.
        compositeDisposable?.add(userManager!!.getDocuments().subscribe(
            {data ->
                dataSet = data;

                documentFeed.layoutManager = LinearLayoutManager(this)
                documentFeed.adapter = Adapters.DocumentAdapter(dataSet, this);


            },
            { error ->
                error.printStackTrace();

            }
        ))

    }

    public fun bindViews() {

        documentFeed = findViewById<RecyclerView>(R.id.document_feed)

        back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(View.OnClickListener {
            val player: AudioManager? = AudioManager.getInstance(this)
            player?.playSound(R.raw.ui_back)
            finish()
        })

    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

}
