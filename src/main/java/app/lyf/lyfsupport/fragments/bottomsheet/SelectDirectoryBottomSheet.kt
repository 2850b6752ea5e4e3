/*
 * Shows a list of Bucket entries in a bottom sheet that opens fully expanded to the display
 * height, and passes the tapped entry to a DirectoriesActionListener before closing. The secondary
 * constructor keeps the list and listener in fields and also copies the list into the fragment
 * arguments. onCreateView fills whichever of the two is still null, taking the list from the
 * arguments and the listener from the host activity. onCreateDialog adds a show listener, so
 * setupFullHeight runs only after the dialog has been shown.
 */
package app.lyf.lyfsupport.fragments.bottomsheet

import android.app.Dialog
import android.content.res.Resources
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.DataModels.gallery.Bucket
import com.velredex.android.R
import com.velredex.android.Utility.Views.adapters.DirectoriesAdapter
import com.velredex.android.Utility.Views.interfaces.DirectoriesActionListener

class SelectDirectoryBottomSheet() : BottomSheetDialogFragment() {

    /**
     * Null until the secondary constructor sets it or onCreateView restores it; it is handed to
     * DirectoriesAdapter exactly as it is.
     */
    private var directories: List<Bucket>? = null
    /**
     * Not saved in the arguments, so after recreation it stays null unless the host activity
     * implements DirectoriesActionListener; in that case a tap only dismisses the sheet.
     */
    private var directoryActionListener: DirectoriesActionListener? = null

    /**
     * The list is also kept in the arguments. When the sheet is recreated (through the no-arg
     * constructor), onCreateView takes the list from the arguments and the listener from the host
     * activity.
     */
    constructor(directories: List<Bucket>?, directoryActionListener: DirectoriesActionListener) : this() {
        this.directories = directories
        this.directoryActionListener = directoryActionListener
        // Wrapped in an ArrayList so the value passed to putSerializable is Serializable; a null
        // list is stored as null.
        arguments = Bundle().apply { putSerializable("DIRECTORIES_KEY", directories?.let { ArrayList(it) }) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The resize waits for the show event so that the sheet container can be found inside the
        // dialog being shown.
        dialog.setOnShowListener {
            val d = it as BottomSheetDialog
            setupFullHeight(d)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.bottom_sheet_select_directory, container, false)
        // Each value is filled only when it is null, so values passed to the constructor take
        // priority over the activity and the arguments.
        if (directoryActionListener == null) directoryActionListener = activity as? DirectoriesActionListener
        if (directories == null) directories = arguments?.getSerializable("DIRECTORIES_KEY") as List<Bucket>?
        val rvDirectories: RecyclerView = view.findViewById(R.id.rvDirectories)
        val close: ImageButton = view.findViewById(R.id.close)
        close.setOnClickListener {
            dialog?.dismiss()
        }
        rvDirectories.layoutManager = LinearLayoutManager(requireContext())
        // A tap reports the bucket first and then dismisses, so the listener runs while the sheet
        // is still attached.
        rvDirectories.adapter = DirectoriesAdapter(directories, object : DirectoriesAdapter.OnSelectDirectoryListener{
            override fun onItemSelect(bucket: Bucket) {
                directoryActionListener?.onDirectorySelected(bucket)
                dialog?.dismiss()
            }
        })
        return view
    }


    private fun setupFullHeight(bottomSheetDialog: BottomSheetDialog) {
        // The container is looked up by R.id.swipeable; the !! on the next line throws if the
        // dialog has no view with that id.
        val bottomSheet = dialog?.findViewById<FrameLayout>(R.id.swipeable)
        val behavior = BottomSheetBehavior.from(bottomSheet!!)
        val layoutParams = bottomSheet.layoutParams
        // Uses the full physical display height in pixels from the system resources, not the
        // height of the activity window.
        layoutParams.height = Resources.getSystem().displayMetrics.heightPixels
        bottomSheet.layoutParams = layoutParams
        // A peek height of 0 together with skipCollapsed leaves no collapsed position, so the
        // sheet opens expanded and dragging down does not stop halfway.
        behavior.peekHeight = 0
        bottomSheetDialog.behavior.peekHeight = 0
        bottomSheetDialog.behavior.skipCollapsed = true
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog?.show()
    }

    private fun getWindowHeight(): Int {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

}
