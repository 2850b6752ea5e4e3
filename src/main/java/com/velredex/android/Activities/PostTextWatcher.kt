/*
 * Watches the post text and, while no attachment or hyperlink is present, schedules a scan 300 ms
 * after each edit. Each edit calls clearRunner before posting a new runner. The scan looks for
 * URL-like words and fetches each matching page with Jsoup off the UI thread to build a hyperlink
 * preview from its title, description and image. On the UI thread the first preview to arrive is
 * added to attachmentUris and shown in the activity's hyperlink views. When the text becomes
 * empty, the loaded draft is detached.
 */
package com.velredex.android.Activities

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.View
import android.webkit.URLUtil
import com.bumptech.glide.Glide
import com.velredex.android.DataModels.LocalAttachmentHolder
import com.velredex.android.Util.Util
import org.jsoup.Jsoup
import java.util.UUID

class PostTextWatcher(private val activity: EditPostActivity): TextWatcher {
    override fun afterTextChanged(editable: Editable?) {
        activity.clearRunner()
        if (!activity.hyperlinkAttatched && activity.attachmentUris.size == 0) {
            activity.runner = Runnable {
                // Checked again when the runner fires, because the activity may have been
                // destroyed or an attachment added during the delay.
                if (!activity.isDestroyed && activity.attachmentUris.size == 0) {
                    // The text is split on single spaces, and every word that matches starts its
                    // own fetch.
                    for (s in activity.postText.text.toString().split(" ".toRegex()).toTypedArray()) {
                        // Bare domains such as "example.com" pass by matching the web URL
                        // pattern.
                        if (URLUtil.isValidUrl(s) || Patterns.WEB_URL.matcher(s).matches()
                        ) {
                            if (!s.contains("@")) {
                                ChatDetailActivity.doAsync {
                                    try {
                                        var url = s
                                        if (!url.contains("http"))
                                            url = "https://$url"

                                        val doc =
                                            Jsoup.connect(url)
                                                .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36")
                                                .get()
                                        // The plain description meta tag is preferred, then
                                        // og:description; both may be missing, which leaves
                                        // description null.
                                        var description: String? = Util.getMetaTag(doc, "description")
                                        if (description == null)
                                            description = Util.getMetaTag(doc, "og:description")
                                        var image: String? = Util.getMetaTag(doc, "og:image")
                                        if (image == null)
                                            image = String.format("%s/favicon.ico", url)
                                        val title = doc.title()

                                        activity.runOnUiThread {
                                            // Several fetches can race, and the first to reach
                                            // this point attaches its preview; later ones return
                                            // here.
                                            if (activity.hyperlinkAttatched || activity.attachmentUris.size != 0)
                                                return@runOnUiThread
                                            val attachmentHolder = LocalAttachmentHolder()
                                            attachmentHolder.remoteUri = url
                                            attachmentHolder.attachment_id =
                                                UUID.randomUUID().toString()
                                            attachmentHolder.type_id = 6
                                            attachmentHolder.isUploadedSuccessfully = true
                                            attachmentHolder.thumbnailUri = image
                                            attachmentHolder.description = description
                                            attachmentHolder.title = title
                                            activity.hyperlinkAttatched = true
                                            activity.attachmentUris.add(attachmentHolder)
                                            activity.hyperlinkAttachment.visibility = View.VISIBLE
                                            activity.hyperlinkTitle.text = title
                                            activity.hyperlinkDesc.text = description
                                            // Glide.with throws for a destroyed activity, so the
                                            // image load is skipped in that case.
                                            if (!activity.isDestroyed)
                                                Glide.with(activity).load(image).into(activity.hyperlinkImage)
                                        }
                                    } catch (e: Exception) {
                                        // Network and parse errors are only logged, so no preview
                                        // appears for that word.
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // If handler is null, no scan is scheduled.
            activity.handler?.postDelayed(activity.runner!!, 300)
        }
        // Clearing all text detaches the current draft and resets draftId to -1.
        if (activity.postText.length() == 0 && activity.draft != null) {
            activity.draft = null
            activity.draftId = -1
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
