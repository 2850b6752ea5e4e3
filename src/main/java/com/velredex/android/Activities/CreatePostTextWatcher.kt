/*
 * Watches the post text and, after an edit, schedules a check 300 ms later for a web address in
 * the text. This happens only while there is no link preview and no other attachment. The first
 * URL-like word is fetched in the background with Jsoup, and its title, description and image feed
 * a link-preview attachment that the UI thread adds to the activity. That sets hyperlinkAttatched,
 * which stops further previews and also blocks the photo and file buttons. Clearing the text also
 * detaches the current draft.
 */
package com.velredex.android.Activities

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.View
import android.webkit.URLUtil
import com.bumptech.glide.Glide
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.Util.Util
import org.jsoup.Jsoup
import java.util.UUID

class CreatePostTextWatcher(private val activity: CreatePostActivity) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

    override fun afterTextChanged(editable: Editable) {
        activity.clearRunner()
        // Previews are only looked for while the post has neither a link nor any media.
        if (!activity.hyperlinkAttatched && activity.attachmentUris.size == 0) {
            activity.runner = Runnable {
                // The delay means the activity may have been destroyed before this runs.
                if (activity.isDestroyed) return@Runnable
                // Media may have been attached during the 300 ms delay.
                if(activity.attachmentUris.size!=0) return@Runnable
                // Words are split only on single spaces, so "see example.com now" gives three
                // tokens, but text joined by newlines stays one token.
                val stringWorks = activity.postText.text.toString().split(" ")

                for (s in stringWorks) {
                    Log.e("INFO", "STRING: $s")
                    Log.e("INFO", "CONTAINS @ " + s.contains("@"))
                    // Tokens containing "@" are skipped. Each matching token starts its own fetch,
                    // and the check on the UI thread keeps only the first result that finishes.
                    if ((URLUtil.isValidUrl(s) || Patterns.WEB_URL.matcher(s).matches()) && !s.contains("@")) {
                        // Fetch the page in the background and attach a link preview
                        ChatDetailActivity.doAsync {
                            Log.e("INFO", "MAKING A LINK OUT OF $s")
                            try {
                                var url = s
                                if(!url.contains("http")){
                                    url = "https://$url"
                                }
                                // This network fetch runs inside doAsync, and any connection or
                                // HTTP error jumps to the catch below.
                                val doc = Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36").get()
                                var description: String? = Util.getMetaTag(doc, "description")
                                // Falls back to the Open Graph description, and it may still be
                                // null if neither tag exists.
                                if (description == null) description = Util.getMetaTag(doc, "og:description")
                                var image: String? = Util.getMetaTag(doc, "og:image")
                                if (image == null) {
                                    image = String.format("%s/favicon.ico", url)
                                }


                                // These are read-only copies handed to the UI-thread lambda.
                                val finalImage = image
                                val finalDescription = description
                                val finalTitle = doc.title()
                                val finalUrl = url
                                activity.runOnUiThread {
                                    // Another fetch or a media attachment may have won the race
                                    // while this page loaded.
                                    if (activity.hyperlinkAttatched || activity.attachmentUris.size != 0) return@runOnUiThread
                                    val localAttachmentHolder = LocalAttachmentHolder()
                                    localAttachmentHolder.remoteUri = finalUrl.toString()
                                    localAttachmentHolder.attachment_id = UUID.randomUUID().toString()
                                    localAttachmentHolder.type_id = 6
                                    localAttachmentHolder.isUploadedSuccessfully = true
                                    localAttachmentHolder.thumbnailUri = finalImage
                                    localAttachmentHolder.description = finalDescription
                                    localAttachmentHolder.title = finalTitle

                                    // Setting this flag stops later previews and makes the photo
                                    // and file-pick listeners return early.
                                    activity.hyperlinkAttatched = true
                                    activity.attachmentUris.add(localAttachmentHolder)
                                    activity.hyperlinkAttachment.visibility = View.VISIBLE
                                    activity.hyperlinkTitle.text = finalTitle
                                    activity.hyperlinkDesc.text = finalDescription
                                    // Glide.with throws on a destroyed activity, so the image load
                                    // is skipped in that case.
                                    if (!activity.isDestroyed) {
                                        Glide.with(activity).load(finalImage).into(activity.hyperlinkImage)
                                    }
                                }
                            } catch (anIo: Exception) {
                                // Any failure just logs, and the post continues with no preview.
                                anIo.printStackTrace()
                            }
                        }
                    }
                }
            }
            // With no handler, no check is scheduled for this edit.
            if(activity.handler != null)
                activity.handler!!.postDelayed(activity.runner!!, 300)
        }
        // Emptying the text detaches the loaded draft, and -1 marks the absence of a draft id.
        if (activity.postText.length() == 0) {
            if (activity.draft != null) {
                activity.draft = null
                activity.draftId = -1
            }
        }
    }
}
