/*
 * Shows a bottom sheet that lets the user report an item and, for comments, delete it. newInstance
 * sets the fields and mirrors them into the arguments. onCreateView fills any still-null field
 * from those arguments, looks up the views, picks the prompts from the report type and wires both
 * rows. A report click hands the type and id to the host activity's generateReport and closes the
 * sheet. A delete click asks the host's userManager to delete the comment and, once that succeeds,
 * refreshes the host and closes the sheet.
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
import com.velredex.android.DataModels.Comment
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Util.Constants

class ReportDeleteBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set by newInstance, which also keeps type, reportId and comment in the arguments. When the
     * sheet is recreated, onCreateView takes them from the arguments and sentContext from the
     * host activity.
     */
    internal var sentContext: BaseActivity? = null

    var comment: Comment? = null
    var createBeatButton: TextView? = null
    var myBeats: RecyclerView? = null

    /**
     * Read with !! in onCreateView to pick the prompts, once it has been taken from the arguments.
     */
    var type: Constants.ReportType? = null
    var reportId: String? = null

    /**
     * Set in onCreateView from the inflated layout, so reading any of these four views before then
     * throws.
     */
    lateinit var report: LinearLayout
    lateinit var reportPrompt: TextView

    lateinit var delete: LinearLayout
    lateinit var deletePrompt: TextView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.bottom_sheet_report_delete, container, false)
        if (sentContext == null) sentContext = activity as? BaseActivity
        // Each field is filled only while it is null, so values set by newInstance win. After
        // recreation the fields start null and are read back from the arguments under the keys
        // newInstance wrote.
        if (type == null) type = arguments?.getSerializable("TYPE_KEY") as Constants.ReportType?
        if (reportId == null) reportId = arguments?.getString("REPORT_ID_KEY")
        if (comment == null) comment = arguments?.getSerializable("COMMENT_KEY") as Comment?
        AudioManager.getInstance(sentContext)?.playSound(R.raw.ui_menuslidefrombottom)

        report = view.findViewById(R.id.report)
        reportPrompt = view.findViewById(R.id.report_prompt)

        delete = view.findViewById(R.id.delete)
        deletePrompt = view.findViewById(R.id.delete_prompt)


        // Prompts are chosen by the report type's position; only comments can be deleted
        when (Constants.ReportType.valueOf(type!!.name).ordinal) {
            0 -> {
                reportPrompt.text = "Report Experience"
                delete.visibility = View.GONE
            }

            1 -> {
                reportPrompt.text = "Report Post"
                delete.visibility = View.GONE
            }

            2 -> {
                reportPrompt.text = "Report User"
                delete.visibility = View.GONE
            }

            3 -> {
                reportPrompt.text = "Report Thread"
                delete.visibility = View.GONE
            }

            4 -> {
                reportPrompt.text = "Report Comment"
                deletePrompt.text = "Delete Comment"
            }
        }

        report.setOnClickListener {
            if (type != null && reportId != null) {
                sentContext?.generateReport(type!!, reportId!!)
            }
            // Closes the sheet whether or not the report was sent, so with a null reportId the
            // click only dismisses.
            dismiss()
        }

        // The row is hidden for ordinals 0 to 3, and this handler acts only for ordinal 4.
        delete.setOnClickListener {
            if (type != null) {
                when (Constants.ReportType.valueOf(type!!.name).ordinal) {
                    4 -> {
                        // The subscription goes into the host's compositeDisposable, not into one
                        // owned by this sheet. On error the stack trace is printed and the sheet
                        // stays open, because dismiss runs only in the success callback.
                        sentContext!!.compositeDisposable?.add(sentContext!!.userManager!!.deleteComment(comment).subscribe(
                            {
                                sentContext?.refreshData()
                                dismiss()
                                },
                            {it.printStackTrace()}
                        ))
                    }
                }
            }
        }

        return view
    }




    companion object {
        fun newInstance(context: BaseActivity, type: Constants.ReportType, id: String, comment: Comment): ReportDeleteBottomSheet {

            val newFragment = ReportDeleteBottomSheet()
            newFragment.sentContext = context
            newFragment.type = type
            newFragment.reportId = id
            newFragment.comment = comment
            // These keys must match the ones onCreateView reads, or a recreated sheet gets null
            // fields.
            newFragment.arguments = Bundle().apply {
                putSerializable("TYPE_KEY", type)
                putString("REPORT_ID_KEY", id)
                putSerializable("COMMENT_KEY", comment)
            }
            return newFragment
        }
    }

}
