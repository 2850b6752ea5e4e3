/*
 * Filters fullFriendsList by the search box text into searchFriendsList and refreshes the friend
 * list adapter. It runs only while the activity lives and tab 3 is selected.
 */
package com.velredex.android.Activities

import com.velredex.android.R
import com.velredex.android.Util.AudioManager
import java.util.Locale

class FriendSearchRunnable(val watcher : FriendSearchWatcher) : Runnable{
    override fun run() {
        val rework = watcher.rework
        if(!rework.isDestroyed && rework.cTab == 3){
            AudioManager.getInstance(rework)?.playSound(R.raw.ui_search)
            // Clearing and notifying first keeps stale results off screen while the list is
            // rebuilt.
            rework.searchFriendsList.clear()
            rework.friendList.adapter?.notifyDataSetChanged()
            val searchString = rework.friendSearchBox.text.toString().lowercase(Locale.getDefault())
            fullFriendsLoop@for(user in rework.fullFriendsList){
                var matchesString = false
                val searchStrings = searchString.split("\\s+")
                // Every friend needs a non-null name, or this throws.
                val userWords = user.name!!.split("\\s+")
                // Check if any of the search words are entire user name words
                searchStringLoop@for(string in searchStrings){
                    if(userWords.contains(string)){
                        matchesString = true
                    }
                }
                // Check for partial matches between the search words and the name or display name
                for(string in searchStrings){
                    if(userWords.contains(string)){
                        matchesString = true
                    }
                    // Names are compared in lowercase, so "ann" matches "Annie". An empty search
                    // matches every friend with a non-empty name.
                    if(user.name?.isNotEmpty() == true && user.name!!.lowercase(Locale.getDefault()).contains(string)){
                        matchesString = true
                    }else if(user.displayName?.isNotEmpty() == true && user.displayName!!.lowercase(Locale.getDefault()).contains(string)){
                        matchesString = true
                    }else if(user.displayName?.lowercase(Locale.getDefault())?.let { string.contains(it) } == true){
                        matchesString = true
                    }
                }
                if(matchesString){
                    // The adapter is notified after each match, so results appear incrementally.
                    rework.searchFriendsList.add(user)
                    rework.friendList.adapter?.notifyDataSetChanged()
                }
            }
        }
    }
}
