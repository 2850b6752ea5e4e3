/*
 * Shows a bottom sheet where the user picks how a beat is posted: code 2 for private, 1 for
 * public, or 0 for anonymous under a mask chosen from a horizontal avatar list. newInstance or the
 * host activity supplies the activity and the PrivacySelectionInterface callback. onCreateView
 * binds the views, subscribes to the user manager's avatars to fill the mask list, and highlights
 * the current choice. Private and public taps report through privacySelected only when the choice
 * changes. The anonymous tap opens the mask list, and a mask tap comes back through maskSelected,
 * which reports code 0 with that avatar id.
 */
package com.velredex.android.Fragments.BottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.AnonymousAvatar
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces
import com.velredex.android.Utility.Adapters
import com.makeramen.roundedimageview.RoundedImageView

/**
 * The fragment acts both as the sheet and as the mask list's selection listener, because the
 * adapter is given this fragment.
 */
class BeatPrivacyPickerBottomSheet : BottomSheetDialogFragment(), Interfaces.MaskSelectionInterface {

        /**
         * Receives privacySelected(code, avatarId), where the avatar id is 0 for the private and
         * public choices.
         */
        lateinit var iface : Interfaces.PrivacySelectionInterface
        /**
         * Set by newInstance, or taken from the host activity in onCreateView when null. It
         * supplies the disposable bag, the user manager, the Glide context and the privacy dialog.
         */
        private var sentContext: BaseActivity? = null
        lateinit var privacyExplanation: TextView
        /**
         * Avatar id to preview as already chosen. A value of 0 means none, so the lookup in the
         * avatar subscription is skipped.
         */
        var maskId = 0
        /**
         * Privacy code the sheet opened with (0 anonymous, 1 public, 2 private). The private and
         * public taps compare against it to skip reporting an unchanged choice.
         */
        var currentPrivacy = 0

        lateinit var privacyPicker: ConstraintLayout
        lateinit var privacyOptions: LinearLayout
        lateinit var privatePost: ConstraintLayout
        lateinit var publicPost: ConstraintLayout
        lateinit var anonymousPost: ConstraintLayout

        lateinit var privatePostSelected: RoundedImageView
        lateinit var publicPostSelected: RoundedImageView
        lateinit var anonymousPostSelected: RoundedImageView

        lateinit var privatePostIcon: ImageView
        lateinit var publicPostIcon: ImageView
        lateinit var anonymousPostIcon: ImageView
        lateinit var fullAnonIcon: ImageView

        lateinit var maskFeed: RecyclerView
        /**
         * The same list object is handed to the adapter, so each emission clears and refills it in
         * place rather than replacing it.
         */
        var avatars = mutableListOf<AnonymousAvatar>()
        var selectedMask: AnonymousAvatar? = null

        companion object {
            /**
             * Fields are set directly, and starting and maskId are also kept in the arguments. When
             * the sheet is recreated, onCreateView takes them from the arguments and sentContext
             * and iface from the host activity. onCreateView dereferences sentContext with !!.
             * starting is the privacy code 0, 1 or 2; a maskId of 0 means no mask is preselected.
             */
            fun newInstance(context: BaseActivity, iface: Interfaces.PrivacySelectionInterface, starting: Int, maskId: Int = 0): BeatPrivacyPickerBottomSheet {
                val frag = BeatPrivacyPickerBottomSheet()
                frag.sentContext = context
                frag.maskId = maskId
                frag.iface = iface
                frag.currentPrivacy = starting
                frag.arguments = Bundle().apply {
                    putInt("STARTING_KEY", starting)
                    putInt("MASK_ID_KEY", maskId)
                }
                return frag
            }
        }

        /**
         * Called by the avatar adapter when a mask is tapped. It previews the mask, restores the
         * option row, reports anonymous (code 0) with the mask's id and closes the sheet. Unlike
         * the private and public taps, it reports even when the sheet opened on anonymous.
         */
        override fun maskSelected(mask: AnonymousAvatar) {
            selectedMask = mask
            Glide.with(sentContext!!).load(mask.image_url).let {
                it.into(fullAnonIcon)
            }
            fullAnonIcon.visibility = View.VISIBLE
            anonymousPostIcon.clearColorFilter()
            maskFeed.visibility = View.GONE
            privacyOptions.visibility = View.VISIBLE
            iface.privacySelected(0, mask.anonymous_avatar_id!!)
            dismiss()
        }

       /**
        * The views are looked up on every call, so the lateinit view fields always refer to the
        * most recently inflated layout.
        */
       override fun onCreateView(
                inflater: LayoutInflater,
                container: ViewGroup?,
                savedInstanceState: Bundle?
        ): View? {
                // Inflate the layout for this fragment

                val root = inflater.inflate(R.layout.bottom_sheet_beat_privacy_picker, container, false)
                // After recreation the fields set by newInstance are gone, so the activity must be
                // a BaseActivity and must implement PrivacySelectionInterface. The as cast on the
                // next line throws if it does not.
                if (sentContext == null) sentContext = activity as? BaseActivity
                if (!this::iface.isInitialized) iface = activity as Interfaces.PrivacySelectionInterface
                // The arguments override the fields. For a freshly built sheet they hold the same
                // values that newInstance stored.
                arguments?.let { currentPrivacy = it.getInt("STARTING_KEY"); maskId = it.getInt("MASK_ID_KEY") }

                privacyExplanation = root.findViewById(R.id.privacy_explanation)
                privacyExplanation.setOnClickListener {
                        sentContext?.showPrivacyDialog()
                }

                privacyPicker = root.findViewById(R.id.privacy_picker)
                privacyOptions = root.findViewById(R.id.privacy_options)
                privatePost = root.findViewById(R.id.private_post)
                publicPost = root.findViewById(R.id.public_post)
                anonymousPost = root.findViewById(R.id.anonymous_post)

                privatePostSelected = root.findViewById(R.id.private_post_selected)
                publicPostSelected = root.findViewById(R.id.public_post_selected)
                anonymousPostSelected = root.findViewById(R.id.anonymous_post_selected)

                privatePostIcon = root.findViewById(R.id.private_icon)
                publicPostIcon = root.findViewById(R.id.public_icon)
                anonymousPostIcon = root.findViewById(R.id.anon_icon)
                fullAnonIcon = root.findViewById(R.id.full_anon_icon)

                maskFeed = root.findViewById(R.id.anonymous_mask_feed)

                // The subscription goes into the activity's compositeDisposable, not into one
                // owned by the sheet. Each emission rebuilds the layout manager and the adapter.
                // Errors are only printed, which leaves the list as it was.
                sentContext!!.compositeDisposable?.add(sentContext!!.userManager!!.avatars.subscribe({ avatars ->
                        this.avatars.clear()
                        this.avatars.addAll(avatars)
                        maskFeed.layoutManager = LinearLayoutManager(sentContext!!, RecyclerView.HORIZONTAL, false)
                        maskFeed.adapter = Adapters.AnonymousAvatarAdapter(this.avatars, sentContext!!, this)
                        // For a preselected mask only the preview image is set: selectedMask stays
                        // null and nothing is reported. Example: a maskId of 7 matches the avatar
                        // whose anonymous_avatar_id is 7, and the loop stops at the first match.
                        if (maskId != 0) {
                            for (mask in avatars) {
                                if (mask.anonymous_avatar_id != null && mask.anonymous_avatar_id == maskId) {
                                    fullAnonIcon.visibility = View.VISIBLE
                                    Glide.with(sentContext!!).load(mask.image_url).let { it.into(fullAnonIcon)}
                                    break
                                }
                            }
                        }
                }, { it.printStackTrace() }))

                privatePost.setOnClickListener {
                    // Tapping the option that is already current closes the sheet without a
                    // callback. For example, opening with starting 2 and tapping private reports
                    // nothing.
                    if(currentPrivacy != 2)
                            iface.privacySelected(2, 0)
                    dismiss()
                }

                publicPost.setOnClickListener {
                        if(currentPrivacy != 1)
                          iface.privacySelected(1, 0)
                        dismiss()
                }

                // This tap neither reports nor dismisses. INVISIBLE keeps the option row's space
                // while the mask list is shown.
                anonymousPost.setOnClickListener {
                        maskFeed.visibility = View.VISIBLE
                        privacyOptions.visibility = View.INVISIBLE
                }

                // The sound plays each time the view is created, so it also plays after
                // recreation.
                AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

                // Highlights the current option with a white tint on its icon and bright_mint
                // behind it, while the other options get grey and no tint. A code outside 0..2
                // leaves the layout's own styling.
                when (currentPrivacy) {
                        0 -> {
                                privatePostIcon.clearColorFilter()
                                publicPostIcon.clearColorFilter()
                                anonymousPostIcon.setColorFilter(ContextCompat.getColor(sentContext!!, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
                                privatePostSelected.setImageResource(R.color.button_grey)
                                publicPostSelected.setImageResource(R.color.button_grey)
                                anonymousPostSelected.setImageResource(R.color.bright_mint)
                        }
                        1 -> {
                                privatePostIcon.clearColorFilter()
                                publicPostIcon.setColorFilter(ContextCompat.getColor(sentContext!!, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
                                anonymousPostIcon.clearColorFilter()
                                privatePostSelected.setImageResource(R.color.button_grey)
                                publicPostSelected.setImageResource(R.color.bright_mint)
                                anonymousPostSelected.setImageResource(R.color.button_grey)
                        }
                        2 -> {
                                privatePostIcon.setColorFilter(ContextCompat.getColor(sentContext!!, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN)
                                publicPostIcon.clearColorFilter()
                                anonymousPostIcon.clearColorFilter()
                                privatePostSelected.setImageResource(R.color.bright_mint)
                                publicPostSelected.setImageResource(R.color.button_grey)
                                anonymousPostSelected.setImageResource(R.color.button_grey)
                        }
                }

                return root
        }
}
