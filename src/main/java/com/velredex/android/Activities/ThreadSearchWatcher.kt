/*
 * Filters the chat threads as the user types, running each search 500 ms after a text change. The
 * search fills searchRegularThreads from allThreads: it decrypts each thread's last message and
 * matches query words against message words and user names. It also lets the word "group" select
 * threads with more than one user.
 */
package com.velredex.android.Activities

import android.util.Base64
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.AESEncryption
import java.util.Locale

class ThreadSearchWatcher(private val activity: ChatThreadActivity) : android.text.TextWatcher {
    public override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }
    public override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        activity.clearRunner()
        // Each change posts a new runner through the activity's shared runner field, after
        // clearRunner is called.
        activity.runner = Runnable { run(s) }
        activity.handler?.postDelayed(activity.runner!!, 500)
    }
    private fun run(s: CharSequence) {
        if (activity.isDestroyed) {
            return
        }
        AudioManager.getInstance(activity)?.playSound(R.raw.ui_search)
        // The matches list is cleared and the adapter notified before any thread is tested.
        activity.searchRegularThreads.clear()
        val threads = activity.allThreads
        var bres: Boolean
        activity.chatRecyclerView.adapter?.notifyDataSetChanged()
        // The query is read from searchBox at run time rather than from s, and it is lowercased.
        val cons =  activity.searchBox.getText().toString().lowercase(Locale.getDefault())
        for (t in threads) {
            bres = false
            // A blank query splits into one empty string, and every message word contains it, so
            // every thread with a non-empty message word then matches.
            val splitCons = cons.trim().split(Regex("\\s+"))
            // Each thread's last message is decrypted with that thread's own key and IV before it
            // is searched.
            val key: ByteArray = Base64.decode(t!!.getEncodedKey(), Base64.NO_WRAP)
            val iv: ByteArray = Base64.decode(t.getPublicKey(), Base64.NO_WRAP)
            val enc = AESEncryption(key, iv)
            val lastMessageText: String = enc.decrypt(t.getLastMessage().getText()).lowercase(Locale.getDefault())
            val messageWords: Array<String> = lastMessageText.split("\\s+").toTypedArray()
            // Any query containing "group", such as "groups", matches every thread with more than
            // one user.
            if (cons.contains("group") && t.getUsers().size > 1) {
                bres = true
            }
            // A thread matches when a query word overlaps a message word or a user's name
            val queryWords: kotlin.Array<String> = splitCons.toTypedArray()
            for (queryWord in queryWords) {
                for (messageWord in messageWords) {
                    // Matching runs both ways: query "hel" matches message word "hello", and query
                    // "hello" matches message word "he". Empty message words are skipped because
                    // every query contains them.
                    if (messageWord != "" && (messageWord.contains(queryWord) || queryWord.contains(messageWord))) {
                        bres = true
                    }
                }
                for (user in t.getUsers()) {
                    val name = user.getName()
                    // getName is compared as stored, without lowercasing, while display names
                    // below are lowercased and matched both ways.
                    if (!name.isNullOrEmpty() && name.contains(queryWord)) {
                        bres = true
                        continue
                    }
                    val displayName: String = user.getDisplayName().lowercase(Locale.getDefault())
                    if (!displayName.contains(queryWord)) {
                        // An empty display name is contained in every query word, so it counts as
                        // a match.
                        if (!queryWord.contains(displayName)) {
                            continue
                        }
                    }
                    bres = true
                }
            }
            if (bres) {
                // Matches are added in allThreads order, and the adapter is notified after each
                // one.
                activity.searchRegularThreads.add(t)
                activity.chatRecyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
    public override fun afterTextChanged(s: android.text.Editable) {
    }
}
