/*
 * On click, opens the document's url in a Custom Tab whose toolbar is tinted with the app's mint
 * colour.
 */
package com.velredex.android.Utility

import android.net.Uri
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.velredex.android.Activities.BaseActivity
import com.velredex.android.DataModels.Document
import com.velredex.android.R

class DocumentLinkClickListener(private val context: BaseActivity, private val value: Document) : View.OnClickListener {

    override fun onClick(view: View?) {
        with(CustomTabsIntent.Builder()) {
            setToolbarColor(ContextCompat.getColor(context, R.color.mint))
            build().apply {
                // The toolbar colour is set on the builder before build(), so it is already part
                // of the intent launched here.
                launchUrl(context, Uri.parse(value.url))
            }
        }
    }
}
