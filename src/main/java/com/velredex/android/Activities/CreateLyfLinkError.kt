package com.velredex.android.Activities

import android.widget.Toast
import io.reactivex.functions.Consumer

/**
 * Error handler for the category fetch: loading ends and the user is told it failed.
 */
internal class CreateLyfLinkError(private val activity: ChatThreadActivity) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
        activity.setLoader(false)
        Toast.makeText(activity, "An error occurred. Please try again later.", Toast.LENGTH_LONG).show()
    }
}
