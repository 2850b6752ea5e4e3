/*
 * Displays one page of a four-page onboarding sequence, made of an image, a headline and a subline
 * picked by a step index. newInstance stores the index in stepNumber. onCreateView binds the three
 * views and then calls updatePage with that index, so the views exist before updatePage writes to
 * them.
 */
package com.velredex.android.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velredex.android.R

class OnboardingFragment : Fragment() {
    lateinit var onboardingImage : ImageView
    lateinit var onboardingHeadline : TextView
    lateinit var onboardingSubline : TextView
    /**
     * Zero-based step index; it stays at 0, the first page, if the fragment is created without
     * newInstance.
     */
    var stepNumber : Int = 0

    companion object {
        fun newInstance(stepNo: Int): OnboardingFragment {
            val fragment = OnboardingFragment()
            fragment.stepNumber = stepNo
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_onboarding, container, false)

        onboardingImage = view.findViewById(R.id.content)
        onboardingHeadline = view.findViewById(R.id.header)
        onboardingSubline = view.findViewById(R.id.subline)

        // Must come after the three findViewById calls, because updatePage writes into the
        // lateinit views and would throw UninitializedPropertyAccessException if they were
        // unbound.
        updatePage(stepNumber)

        return view
    }

    /**
     * Maps a zero-based page number to its drawable and string pair; for example, 2 shows
     * onboard_3 with onboarding_headline_3 and onboarding_subline_3. Any value outside 0 to 3
     * matches no branch and leaves the views as inflated. It needs the fragment attached, since it
     * reads context and calls getString.
     */
    fun updatePage(pageNo: Int) {
        when(pageNo) {
            0 -> {
                onboardingImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.onboard_1))
                onboardingHeadline.text = getString(R.string.onboarding_headline_1)
                onboardingSubline.text = getString(R.string.onboarding_subline_1)
            }
            1 -> {
                onboardingImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.onboard_2))
                onboardingHeadline.text = getString(R.string.onboarding_headline_2)
                onboardingSubline.text = getString(R.string.onboarding_subline_2)
            }
            2 -> {
                onboardingImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.onboard_3))
                onboardingHeadline.text = getString(R.string.onboarding_headline_3)
                onboardingSubline.text = getString(R.string.onboarding_subline_3)
            }
            3 -> {
                onboardingImage.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.onboard_4))
                onboardingHeadline.text = getString(R.string.onboarding_headline_4)
                onboardingSubline.text = getString(R.string.onboarding_subline_4)
            }
        }
    }
}
