/*
 * Confirms a report against one item, identified by a ReportType and an id, and forwards it to the
 * host activity's generateReport when the report row is tapped. Values set by newInstance are used
 * as they are. Any that are empty are refilled in onCreateView before the title is chosen from the
 * type's enum position. The tap handler always dismisses the sheet, whether or not a report was
 * sent.
 */
package com.velredex.android.Fragments.BottomSheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants.ReportType

/**
 * Sheet that confirms a report of one item. Create it through newInstance, which keeps type and
 * reportId in the arguments too; onCreateView takes them back (and the host activity) when the
 * sheet is recreated, then reads type with !!.
 */
class ReportBottomSheet : BottomSheetDialogFragment(){
    private var sentContext: BaseActivity? = null
    var myBeats: RecyclerView? = null
    var createBeatButton: TextView? = null

    var type: ReportType? = null
    var reportId: String? = null

    lateinit var reportPrompt: TextView
    lateinit var report: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.bottom_sheet_report, container, false)
        // Falls back to the attached activity; as? leaves it null when that activity is not a
        // BaseActivity.
        if (sentContext == null) sentContext = activity as? BaseActivity
        // Keys must match those written in newInstance; a missing bundle or key leaves type null.
        if (type == null) type = arguments?.getSerializable("TYPE_KEY") as ReportType?
        if (reportId == null) reportId = arguments?.getString("REPORT_ID_KEY")
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        report = v.findViewById(R.id.report)
        reportPrompt = v.findViewById(R.id.report_prompt)

        // Prompt text is picked by the position of the report type in its enum
        when(ReportType.valueOf(type!!.name).ordinal){
            // Mapping by enum position: the constant at ordinal 2 shows Report User, ordinal 0
            // Report Experience, and so on. Reordering ReportType changes these titles, and an
            // ordinal outside 0 to 4 matches no branch and keeps the layout's own text.
            2 -> {
                reportPrompt.text = "Report User"
            }
            0 -> {
                reportPrompt.text = "Report Experience"
            }
            1 -> {
                reportPrompt.text = "Report Post"
            }
            4 -> {
                reportPrompt.text = "Report Comment"
            }
            3 -> {
                reportPrompt.text = "Report Thread"
            }
        }

        report.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Both values are checked again here; with no host activity the report is skipped
                // without notice.
                if(type != null && reportId != null){
                    sentContext?.let{
                        it.generateReport(type!!, reportId!!)
                    }
                }
                // Dismisses on every tap, including when nothing was reported.
                dismiss()
            }

        })

        return v
    }

    companion object {
        /**
         * Keeps type and id both in fields and in the arguments bundle, under the keys read back
         * in onCreateView. The arguments bundle is what lets them outlive recreation. The activity
         * reference is kept only in the field.
         */
        fun newInstance(context: BaseActivity, type: ReportType, id: String): ReportBottomSheet {
            val bottomSheetFragment = ReportBottomSheet()
            bottomSheetFragment.sentContext = context
            bottomSheetFragment.type = type
            bottomSheetFragment.reportId = id
            bottomSheetFragment.arguments = Bundle().apply {
                putSerializable("TYPE_KEY", type)
                putString("REPORT_ID_KEY", id)
            }
            return bottomSheetFragment
        }
    }
}
