/*
 * Shows one home-screen card in one of three states, chosen by type: a beat's banner, title and
 * author, an intro screen with a first-launch image, or a loading screen. newInstance stores type
 * and beat in fields, and onCreateView reads them after inflating the layout and looking up each
 * view. onCreateView then switches each section's visibility to match the state. Only the beat
 * state fills in content and sets click handlers, which open the beat's detail screen or its
 * creator's profile.
 */
package com.velredex.android.Fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.Activities.BeatDetailActivity
import com.velredex.android.Activities.ProfileActivityRework
import com.velredex.android.DataModels.Beat
import com.velredex.android.R
import com.velredex.android.Util.AudioManager

import java.io.Serializable

class HomeBeatFragment : Fragment() {
    /**
     * Selects the state: 0 is beat, 1 is intro, 2 is loading; any other value keeps the layout's
     * default visibility.
     */
    var type: Int = 0
    /**
     * Read only in state 0, where a null beat leaves the title and author text empty.
     */
    var beat: Beat? = null

    lateinit var introView: ConstraintLayout
    lateinit var loadingView: ConstraintLayout
    lateinit var beatView: ConstraintLayout

    lateinit var button: TextView
    lateinit var image: ImageView
    lateinit var title: TextView
    lateinit var cutout: ImageView
    lateinit var author: TextView
    lateinit var firstLaunchImage: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home_beat, container, false)

        introView = view.findViewById(R.id.intro)
        loadingView = view.findViewById(R.id.loading)
        beatView = view.findViewById(R.id.beat)

        button = view.findViewById(R.id.post_button)
        image = view.findViewById(R.id.post_image)
        title = view.findViewById(R.id.post_title)
        cutout = view.findViewById(R.id.cutout)
        author = view.findViewById(R.id.author_name)
        firstLaunchImage = view.findViewById(R.id.first_launch_image)

        // Each branch hides or shows the intro, beat, first-launch and loading sections; state 2
        // leaves the cutout at its layout default.
        when(type){
            0 -> {
                cutout.setVisibility(View.GONE)
                introView.setVisibility(View.GONE)
                beatView.setVisibility(View.VISIBLE)
                firstLaunchImage.setVisibility(View.GONE)
                loadingView.setVisibility(View.GONE)
                title.setText(beat?.name)
                author.setText(beat?.creator?.publicFacingName)
                Glide.with(image).load(beat?.bannerUrl).into(image)

                button.setOnClickListener {
                    // Casts the hosting context to BaseActivity to get the sound player; a host of
                    // another type makes the cast throw.
                    AudioManager.getInstance(context as BaseActivity)?.playSound(R.raw.ui_tappingintoexperience)
                    val intent = Intent(context, BeatDetailActivity::class.java)
                    // Sends the beat as a Serializable extra under the key BEAT.
                    intent.putExtra("BEAT", beat as Serializable?)
                    context?.startActivity(intent)
                }

                author.setOnClickListener {
                    // Opens the profile only when the anonymous flag is zero or below, so a tap on
                    // an anonymous creator does nothing.
                    if(beat!!.creator.anonymousFlag.toInt() <= 0){
                        val intent = Intent(context, ProfileActivityRework::class.java)
                        intent.putExtra("USER_ID", beat!!.creator.userId.toInt())
                        context?.startActivity(intent)
                    }
                }
            }

            1 -> {
                cutout.setVisibility(View.VISIBLE)
                introView.setVisibility(View.VISIBLE)
                beatView.setVisibility(View.GONE)
                firstLaunchImage.setVisibility(View.VISIBLE)
                loadingView.setVisibility(View.GONE)
            }

            // Loading state: no beat content or click handlers are set.
            2 -> {
                introView.setVisibility(View.GONE)
                beatView.setVisibility(View.GONE)
                firstLaunchImage.setVisibility(View.GONE)
                loadingView.setVisibility(View.VISIBLE)
            }
        }

        return view
    }

    companion object {
        /**
         * Both values must be set before the view is created, because onCreateView reads them
         * directly from the fields.
         */
        fun newInstance(type: Int, beat: Beat?): HomeBeatFragment {
            val fragment = HomeBeatFragment()
            fragment.type = type
            fragment.beat = beat

            return fragment
        }
    }
}
