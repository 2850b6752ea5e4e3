/*
 * A failed cancel from the searching dialog only shows a long toast, and the dialog stays open
 * because nothing here dismisses lsDialog.
 */
package com.velredex.android.Activities

import android.widget.Toast
import io.reactivex.functions.Consumer

internal class SearchingDialogCancelError(
    click: SearchingDialogCancelClick
) : Consumer<Throwable> {

    internal val activity: ChatThreadActivity = click.activity

    @Throws(Exception::class)
    override fun accept(error: Throwable) {
        Toast.makeText(
            activity,
            "An error occurred cancelling your Lyf Support chat. Please try again later.",
            Toast.LENGTH_LONG
        ).show()
    }
}
