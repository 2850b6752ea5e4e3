/*
 * Shows a bottom sheet offering a photo from the gallery or a Google photo search, and forwards
 * the tapped option to an Interfaces.CoverPhotoInterface callback, then closes. newInstance
 * supplies the host BaseActivity and the callback. onCreateView fills in any still-missing one
 * from the host activity before binding the rows and playing the slide-in sound.
 */
package com.velredex.android.Fragments.BottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Interfaces

class CoverPhotoPickerBottomSheet: BottomSheetDialogFragment() {
    /**
     * Read only to obtain AudioManager; null until newInstance assigns it or onCreateView falls
     * back to the hosting activity.
     */
    private var sentContext : BaseActivity? = null
    lateinit var iface : Interfaces.CoverPhotoInterface
    lateinit var gallery : LinearLayout
    lateinit var google : LinearLayout

    companion object {
        /**
         * Sets iface; a recreated sheet takes it, and sentContext, from the host activity.
         */
        fun newInstance(context: BaseActivity, iface: Interfaces.CoverPhotoInterface): CoverPhotoPickerBottomSheet {
            val sheet = CoverPhotoPickerBottomSheet()
            sheet.sentContext = context
            sheet.iface = iface
            return sheet
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_cover_photo_picker, container, false)
        if (sentContext == null) sentContext = activity as? BaseActivity
        // Skips the activity lookup when newInstance already set the callback; otherwise the host
        // activity must implement the interface.
        if (!this::iface.isInitialized) iface = activity as Interfaces.CoverPhotoInterface

        gallery = view.findViewById(R.id.select_from_gallery)
        google = view.findViewById(R.id.search_google_photos)

        // The callback runs first and dismiss follows, so the selection reaches the callback
        // before the sheet closes.
        gallery.setOnClickListener {
            iface!!.pickFromGallery()
            dismiss()
        }

        google.setOnClickListener {
            iface!!.pickFromGoogle()
            dismiss()
        }

        // Plays each time onCreateView runs, including when the view is recreated.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        return view
    }
}
