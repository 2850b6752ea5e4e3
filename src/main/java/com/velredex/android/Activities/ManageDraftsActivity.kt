/*
 * Lists the saved drafts for the beat passed in the intent's BEAT extra. Drafts are read from the
 * Room database named "drafts" on a background thread, then handed to the UI thread, which fills
 * the RecyclerView and the header count. bindViews does the first load and refreshData repeats the
 * same query. editPost is true when the intent carries a POST extra and is passed to each
 * DraftAdapter, so the rows know which mode they serve.
 */
package com.velredex.android.Activities

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.velredex.android.DataModels.Beat
import com.velredex.android.DataModels.Requests.CreatePostRequest
import com.velredex.android.R
import com.velredex.android.Room.AppDatabase
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.Adapters
import com.velredex.android.di.UserComponent

class ManageDraftsActivity : BaseActivity() {

    lateinit var back: ImageView;
    lateinit var beatTitle: TextView;
    lateinit var draftsFeed: RecyclerView;

    lateinit var manageDrafts: TextView

    // The next button
    lateinit var next: Button;

    // The post being edited
    public var post: CreatePostRequest? = null;

    // Are we editing a post or using a beat
    public var editPost: Boolean = false;

    // The beat which we are creating a post for
    public var beat: Beat? = null;

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_drafts)

        beat = intent.extras?.get("BEAT") as Beat;
        // Only the presence of the POST extra matters here; its value is not read into post.
        editPost = intent.extras?.get("POST") != null;

        if (beat == null) {
            finish();
        }

        // bindViews reads beat for the title and the query, so beat must be assigned before this
        // call.
        bindViews();
        setupListViews();

    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }

    public fun setupListViews() {

    }

    override fun refreshData() {
        super.refreshData()

        // Room rejects queries on the main thread by default, so the load runs through AsyncTask
        // and only the view updates go back through runOnUiThread.
        AsyncTask.execute(Runnable {

            val db = Room.databaseBuilder(
                applicationContext,
                AppDatabase::class.java, "drafts"
            ).build();

            val drafts = db.draftDao().getAllForBeat (beat!!.beatId)
            // The database is closed straight after the query, so each load builds a new instance.
            db.close()

            if (manageDrafts != null) {
                runOnUiThread {

                    // filterNotNull drops null rows before display, and the adapter also receives
                    // the beat and the editPost flag.
                    this.draftsFeed.adapter = Adapters.DraftAdapter(
                        drafts.filterNotNull(),
                        this.beat!!,
                        this
                        , editPost
                    );
                    this.draftsFeed.layoutManager = LinearLayoutManager(this)
                    // The count uses drafts.size before filtering. For example, 3 rows with one
                    // null show "Manage Drafts (3)" while the list holds 2.
                    this.manageDrafts.text = String.format("Manage Drafts (%s)", drafts.size);

                    this.manageDrafts.setOnClickListener(View.OnClickListener {v ->

                        AsyncTask.execute {

                        }

                    })


                }
            }


        });

    }

    public fun bindViews() {

        back = findViewById<ImageView>(R.id.back)
        back.setOnClickListener(View.OnClickListener {
            val player: AudioManager? = AudioManager.getInstance(this)
            player?.playSound(R.raw.ui_back)
            finish()
        })

        draftsFeed = findViewById<RecyclerView>(R.id.drafts_feed);

        beatTitle = findViewById<TextView>(R.id.beat_title);
        // The title comes from the beat assigned in onCreate and is left unset when beat is null.
        beatTitle.setText(beat?.name);

        manageDrafts = findViewById<TextView>(R.id.drafts);

        AsyncTask.execute(Runnable {

            // Only the background part is guarded: a null beat or a failed query prints the trace
            // and leaves the list empty. Exceptions inside the runOnUiThread block run later and
            // are not caught here.
            try {

                val db = Room.databaseBuilder(
                    applicationContext,
                    AppDatabase::class.java, "drafts"
                ).build();

                val drafts = db.draftDao().getAllForBeat (beat!!.beatId)
                db.close()
                runOnUiThread {

                    this.draftsFeed.adapter = Adapters.DraftAdapter(
                        drafts.filterNotNull(),
                        this.beat!!,
                        this
                        , editPost
                    );
                    this.draftsFeed.layoutManager = LinearLayoutManager(this)
                    this.manageDrafts.text = String.format("Manage Drafts (%s)", drafts.size, editPost);

                    this.manageDrafts.setOnClickListener(View.OnClickListener {v ->

                        AsyncTask.execute {

                        }

                    })


                }


            } catch (err: Exception) {

                err.printStackTrace ();

            }



        });



    }
}
