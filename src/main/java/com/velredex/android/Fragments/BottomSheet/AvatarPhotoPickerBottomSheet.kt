/*
 * Shows a bottom sheet with two choices, gallery or camera, and passes the tapped choice to an
 * Interfaces.AvatarPhotoInterface callback before closing itself. newInstance hands in the host
 * BaseActivity and the callback. onCreateView fills in whichever of the two is still unset from
 * the host activity, wires both rows, then plays a slide-in sound through AudioManager.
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

class AvatarPhotoPickerBottomSheet: BottomSheetDialogFragment() {
    /**
     * Used here only to look up AudioManager; it stays null until newInstance sets it or
     * onCreateView takes it from the host activity.
     */
    private var sentContext : BaseActivity? = null
    lateinit var iface : Interfaces.AvatarPhotoInterface
    lateinit var gallery : LinearLayout
    lateinit var camera : LinearLayout

    companion object {
        /**
         * Sets iface; a recreated sheet takes it, and sentContext, from the host activity.
         */
        fun newInstance(context: BaseActivity, iface: Interfaces.AvatarPhotoInterface): AvatarPhotoPickerBottomSheet {
            val sheet = AvatarPhotoPickerBottomSheet()
            sheet.sentContext = context
            sheet.iface = iface
            return sheet
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bottom_sheet_avatar_photo_picker, container, false)
        if (sentContext == null) sentContext = activity as? BaseActivity
        // The isInitialized check keeps a callback given to newInstance from being overwritten;
        // without one, the host activity itself must implement the interface.
        if (!this::iface.isInitialized) iface = activity as Interfaces.AvatarPhotoInterface

        gallery = view.findViewById(R.id.select_from_gallery)
        camera = view.findViewById(R.id.capture_from_camera)

        // Each row calls the callback before dismissing, so the choice is delivered before the
        // sheet closes.
        gallery.setOnClickListener {
            iface!!.pickFromGallery()
            dismiss()
        }

        camera.setOnClickListener {
            iface!!.captureFromCamera()
            dismiss()
        }

        // Runs on every view creation, so the sound plays again whenever the view is rebuilt.
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        return view
    }
}
