/*
 * Merges a loaded batch of chat messages into ChatDetailActivity: each text is decrypted, the
 * message and its plain text are prepended to parallel lists, then the view refreshes and the
 * loader clears.
 */
package com.velredex.android.Activities

import android.util.Base64
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import com.velredex.android.Utility.AESEncryption
import io.reactivex.functions.Consumer
import java.util.Date

internal class MessagesLoadConsumer constructor(internal val activity: ChatDetailActivity) : Consumer<List<ChatMessage>> {

    @Throws(Exception::class)
    override fun accept(data: List<ChatMessage>) {
        // Plays the sound at most once per second, even for empty batches: if the last sound
        // played at 5000 ms, a batch at 5800 is silent and one at 6200 plays and stores 6200.
        if (Date().getTime() - activity.timeSinceLastUpdated > 1000) {
            activity.timeSinceLastUpdated = Date().getTime()
            val manager = AudioManager.getInstance(activity)
            manager?.playSound(R.raw.action_receivemessage)
        }
        if (data.size != 0) {
            for (m in data) {
                val decryptedEncryptionKey = Base64.decode(activity.thread!!.encodedKey, Base64.NO_WRAP)
                val decryptedInitializationVector = Base64.decode(activity.thread!!.publicKey, Base64.NO_WRAP)
                var plain = ""
                if (m.text != null && m.text != "") {
                    plain = AESEncryption(decryptedEncryptionKey, decryptedInitializationVector).decrypt(m.text)
                }
                // Inserting at 0 reverses the batch: [a, b, c] becomes [c, b, a, older...], and
                // both lists stay index-aligned.
                activity.plainMessages.add(0, plain)
                activity.messages.add(0, m)
            }
            // Only for exactly 41 items, drops the tail of both lists together, keeping their
            // sizes equal.
            if (data.size == 41) {
                activity.messages.removeAt(activity.messages.size - 1)
                activity.plainMessages.removeAt(activity.plainMessages.size - 1)
            }
            activity.chatRecyclerView.getAdapter()?.notifyDataSetChanged()
            activity.chatRecyclerView.postDelayed(MessagesLoadRunnable(this), 200)
        }
        activity.setLoader(false)
    }
}
