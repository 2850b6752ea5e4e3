/*
 * Runs a four-page onboarding carousel with a row of four step indicators, and sends the user on
 * to sign-up or login. onCreate loads the filled and outline circle drawables before bindViews
 * wires up the views, so updatePage can swap those drawables whenever the pager reports a selected
 * page. Swipes, indicator taps and back presses all act through the pager's current item.
 * currentPage mirrors the last selected position, so back steps one page back instead of leaving.
 * Both buttons play the same sound and start the next activity with an "ONBOARDING" extra set to
 * true.
 */
package com.velredex.android.Activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.velredex.android.Fragments.OnboardingFragment
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.di.UserComponent

class OnboardingActivity : BaseActivity() {

    lateinit var nextButton: Button
    lateinit var loginButton: TextView
    lateinit var step1Indicator: ImageView
    lateinit var step2Indicator: ImageView
    lateinit var step3Indicator: ImageView
    lateinit var step4Indicator: ImageView

    lateinit var filledCircle: Drawable
    lateinit var emptyCircle: Drawable

    lateinit var viewPager: ViewPager

    /**
     * Index of the last page reported through updatePage. It starts at 0 to match the pager's
     * first item, and onBackPressed reads it to choose between leaving and stepping back.
     * updatePage runs only from onPageSelected, so until the first page change the indicators show
     * whatever the layout sets.
     */
    var currentPage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        // The !! throws if either drawable comes back null. Both drawables must be set before any
        // page change reaches updatePage.
        filledCircle = ContextCompat.getDrawable(this, R.drawable.circle)!!
        emptyCircle = ContextCompat.getDrawable(this, R.drawable.circle_outline)!!

        bindViews()
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. The lateinit
     * view fields stay unset until this returns.
     */
    fun bindViews() {
        nextButton = this@OnboardingActivity.findViewById<Button>(R.id.get_started)
        loginButton = this@OnboardingActivity.findViewById<TextView>(R.id.login)

        step1Indicator = this@OnboardingActivity.findViewById<ImageView>(R.id.step_1_indicator)
        step2Indicator = this@OnboardingActivity.findViewById<ImageView>(R.id.step_2_indicator)
        step3Indicator = this@OnboardingActivity.findViewById<ImageView>(R.id.step_3_indicator)
        step4Indicator = this@OnboardingActivity.findViewById<ImageView>(R.id.step_4_indicator)

        viewPager = this@OnboardingActivity.findViewById<ViewPager>(R.id.pager)
        viewPager.setAdapter(OnboardingFragmentAdapter(this@OnboardingActivity.supportFragmentManager))
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Fires for swipes and for the currentItem changes made by indicator taps and back
            // presses, so all three routes refresh the indicators the same way.
            override fun onPageSelected(position: Int) {
                updatePage(position)
            }
        })

        nextButton.requestFocus()

        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val manager = AudioManager.getInstance(this@OnboardingActivity)
                // getInstance may return null. The safe call then skips the sound, but navigation
                // still happens.
                manager?.playSound(R.raw.ui_faceid)

                val nextActivity = Intent(this@OnboardingActivity, SignUpActivity::class.java)
                // The login button below attaches the same key and value, so both destinations
                // receive identical extras.
                nextActivity.putExtra("ONBOARDING", true)
                startActivity(nextActivity)
            }
        })

        loginButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val manager = AudioManager.getInstance(this@OnboardingActivity)
                manager?.playSound(R.raw.ui_faceid)

                val nextActivity = Intent(this@OnboardingActivity, LoginActivity::class.java)
                nextActivity.putExtra("ONBOARDING", true)
                startActivity(nextActivity)
            }
        })

        // Indicator n jumps to page n-1. The resulting onPageSelected call, not this listener,
        // refreshes the indicators and currentPage.
        step1Indicator.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                viewPager.currentItem = 0
            }
        })

        step2Indicator.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                viewPager.currentItem = 1
            }
        })

        step3Indicator.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                viewPager.currentItem = 2
            }
        })

        step4Indicator.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                viewPager.currentItem = 3
            }
        })
    }

    /**
     * Fills only the indicator at pageNo and empties the other three; for example, pageNo 2 fills
     * step3Indicator. A pageNo outside 0..3 still updates currentPage but leaves every indicator
     * unchanged.
     */
    fun updatePage(pageNo: Int) {
        currentPage = pageNo
        when(pageNo){
            0 -> {
                step1Indicator.setImageDrawable(filledCircle)
                step2Indicator.setImageDrawable(emptyCircle)
                step3Indicator.setImageDrawable(emptyCircle)
                step4Indicator.setImageDrawable(emptyCircle)
            }
            1 -> {
                step1Indicator.setImageDrawable(emptyCircle)
                step2Indicator.setImageDrawable(filledCircle)
                step3Indicator.setImageDrawable(emptyCircle)
                step4Indicator.setImageDrawable(emptyCircle)
            }
            2 -> {
                step1Indicator.setImageDrawable(emptyCircle)
                step2Indicator.setImageDrawable(emptyCircle)
                step3Indicator.setImageDrawable(filledCircle)
                step4Indicator.setImageDrawable(emptyCircle)
            }
            3 -> {
                step1Indicator.setImageDrawable(emptyCircle)
                step2Indicator.setImageDrawable(emptyCircle)
                step3Indicator.setImageDrawable(emptyCircle)
                step4Indicator.setImageDrawable(filledCircle)
            }
        }
    }

    /**
     * Creates a fresh OnboardingFragment for each position 0 to 3. The count of 4 must match the
     * four indicators and the four cases in updatePage. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed.
     */
    class OnboardingFragmentAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): OnboardingFragment {
            return OnboardingFragment.newInstance(position)
        }

        override fun getCount(): Int {
            return 4
        }
    }

    /**
     * On page 0, back leaves normally. From page 3, for example, it selects page 2, and
     * onPageSelected then sets currentPage to 2.
     */
    override fun onBackPressed() {

        if(currentPage == 0){
            super.onBackPressed()
        }else{
            viewPager.currentItem = currentPage - 1
        }

    }

    /**
     * Left empty, so this screen does no user component setup.
     */
    override fun onUserComponentSetup(userComponent: UserComponent?) {

    }
}
