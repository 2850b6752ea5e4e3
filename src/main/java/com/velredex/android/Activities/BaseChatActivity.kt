package com.velredex.android.Activities

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velredex.android.DataModels.ChatMessage
import com.velredex.android.DataModels.ChatThread
import com.velredex.android.DataModels.Creator
import com.velredex.android.DataModels.Socketing.ChatSubscribe
import com.velredex.android.DataModels.Socketing.MessageAction
import com.velredex.android.DataModels.Socketing.TypingAction
import com.velredex.android.DataModels.Socketing.UserListResponse
import com.velredex.android.di.UserComponent
import de.hdodenhof.circleimageview.CircleImageView
import java.net.URI
import java.net.URISyntaxException
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

open class BaseChatActivity : BaseActivity() {

    var activeUsers: MutableList<Creator> = mutableListOf()
    var typingUsers: MutableList<Creator> = mutableListOf()
    var thread: ChatThread? = null

    var activeNow: CircleImageView? = null
    var mWebSocketClient: WebSocketClient? = null

    lateinit var title: TextView
    lateinit var typingIndicator: ImageView

    override fun onDestroy() {
        super.onDestroy()
        // Blocks until the close handshake finishes; nothing happens if no socket was ever
        // created.
        mWebSocketClient?.closeBlocking()
    }

    override fun onUserComponentSetup(userComponent: UserComponent?) {
        // no-op
    }

    fun connectWebSocket() {
        var uri: URI?

        uri = try {
            URI(System.getProperty("velredex.backend")?.replaceFirst("http", "ws")?.plus("/production") ?: "wss://chat.example/production")
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            return
        }

        // These callbacks run on the client's own thread, not the main thread, so view work goes
        // through runOnUiThread.
        mWebSocketClient = object : WebSocketClient(uri) {
            override fun onOpen(serverHandshake: ServerHandshake?) {
                Log.i("Websocket", "Opened")
                val subscribe = ChatSubscribe()
                subscribe.action = "subscribe"
                // Runs after connect() returns, so userManager and thread must already be set
                // before connectWebSocket is called, or this throws on the socket thread.
                subscribe.user = userManager!!.user.toCreator()
                subscribe.thread_id = thread!!.threadId
                Log.e("INFO", "SUBBING WITH: " + subscribe.jsonStringBody())
                // The subscribe frame is the first thing sent, so the server knows which thread
                // and user this socket belongs to.
                mWebSocketClient?.send(subscribe.jsonStringBody())
            }

            override fun onMessage(s: String) {
                // Socket messages arrive off the main thread; views are updated on the UI thread
                runOnUiThread {
                    Log.e("INFO", "SOCKET RECEIVED: $s")
                    var userId: Int? = null
                    // Empty frames are dropped before parsing.
                    if (s.isEmpty()) {
                        return@runOnUiThread
                    }

                    val jsonString: JsonElement = JsonParser.parseString(s)
                    val `object`: JsonObject = jsonString.asJsonObject
                    if (`object`?.get("action") == null) {
                        return@runOnUiThread
                    }

                    val action = `object`.get("action").asString ?: return@runOnUiThread
                    // Frames with any other action are ignored.
                    when (action) {
                        "sendmessage" -> {
                            val response = Gson().fromJson(s, MessageAction::class.java)
                            // The server echoes our own sends back, so only messages from other
                            // users trigger a reload.
                            if (response?.user?.userId != userManager!!.user.userId) {
                                loadMessages()
                            }
                        }
                        "typing" -> {
                            val typing = Gson().fromJson(s, TypingAction::class.java)
                            // Typing events are handled only by these three subclasses; any other
                            // subclass ignores them.
                            if (this@BaseChatActivity is ChatDetailActivity) {
                                userId = typing?.user?.userId
                                // Our own typing echo is skipped so the title never reports the
                                // local user.
                                if (userId != userManager!!.user.userId) {
                                    if (typing.typing) {
                                        typingUsers.add(typing.user!!)
                                        typingIndicator.visibility = View.VISIBLE
                                        val fmt: String = java.lang.String.format(
                                            "@%s is typing",
                                            typing.user?.displayName
                                        )
                                        title.text = fmt
                                    } else {
                                        typingUsers.remove(typing.user!!)
                                        typingIndicator.visibility = View.GONE
                                        val builder = SpannableStringBuilder()
                                        var i = 0

                                        // When typing stops, the title goes back to the
                                        // participant list, e.g. users "ann" and "bo" give "@ann,
                                        // @bo".
                                        for (creator in thread!!.users) {
                                            if (i > 0) {
                                                builder.append(", ")
                                            }
                                            val displayName: String = creator.displayName
                                            val str = '@'.toString() + displayName
                                            builder.append(SpannableString(str))
                                            ++i
                                        }

                                        title.text = builder
                                    }
                                }
                            } else if (this@BaseChatActivity is LyfLinkDetailActivity) {
                                userId = typing?.user?.userId
                                if (userId != userManager!!.user.userId) {
                                    if (typing.typing) {
                                        typingUsers.add(typing.user!!)
                                        typingIndicator.visibility = View.VISIBLE
                                        title.text = "Lyfer is typing"
                                    } else {
                                        typingUsers.remove(typing.user!!)
                                        typingIndicator.visibility = View.GONE
                                        title.text = "Lyf Link"
                                    }
                                }
                            } else if (this@BaseChatActivity is LyfSupportDetailActivity) {
                                userId = typing?.user?.userId
                                if (userId != userManager!!.user.userId) {
                                    if (typing.typing) {
                                        typingUsers.add(typing.user!!)
                                        typingIndicator.visibility = View.VISIBLE
                                        title.text = "Support is typing"
                                    } else {
                                        typingUsers.remove(typing.user!!)
                                        typingIndicator.visibility = View.GONE
                                        title.text = "Lyf Support"
                                    }
                                }
                            }
                        }
                        "userlist" -> {
                            val list = Gson().fromJson(s, UserListResponse::class.java)
                            // A userlist frame replaces the whole list; if it has no users field,
                            // the list stays empty and the indicator is hidden.
                            activeUsers.clear()
                            if (list!!.users != null) {
                                activeUsers.addAll(list.users)
                            }
                            if (activeUsers.size > 0) {
                                activeNow?.visibility = View.VISIBLE
                            } else {
                                activeNow?.visibility = View.GONE
                            }
                        }
                        "subscribe" -> {
                            val subscribe = Gson().fromJson(s, ChatSubscribe::class.java)
                            // Only other users are added, so the indicator reflects people besides
                            // us.
                            if (subscribe?.user?.userId != userManager!!.user.userId) {
                                activeUsers.add(subscribe?.user!!)
                                activeNow?.visibility = View.VISIBLE
                            }
                        }
                        "unsubscribe" -> {
                            val unsubscribe2 = Gson().fromJson(s, ChatSubscribe::class.java)
                            if (unsubscribe2?.user?.userId != userManager!!.user.userId) {
                                // Removes only the first entry with a matching userId.
                                for (item in activeUsers) {
                                    if (item.userId == unsubscribe2!!.user!!.userId) {
                                        activeUsers.remove(item)
                                        // The break stops iteration right after the removal;
                                        // continuing to iterate a modified MutableList would throw
                                        // ConcurrentModificationException.
                                        break
                                    }
                                }
                                // The indicator is hidden only once nobody else is left.
                                if (activeUsers.size == 0) {
                                    activeNow?.visibility = View.GONE
                                }
                            }
                        }
                    }


                }
            }

            override fun onClose(i: Int, s: String, b: Boolean) {
                Log.i("Websocket", "Closed $s")
            }

            override fun onError(e: Exception) {
                Log.i("Websocket", "Error " +e.message)
            }
        };
        // connect() returns at once; onOpen and the other callbacks fire later.
        mWebSocketClient?.connect()
    }

    var lastTyping: Boolean = false
    /**
     * Only the action is sent; receivers react by reloading messages rather than reading a
     * payload.
     */
    fun sendMessageAction(message: ChatMessage) {
        val action = MessageAction()
        action.action = "sendmessage"
        Log.e("INFO", "SEND MSG? " + action.jsonStringBody())
        mWebSocketClient?.send(action.jsonStringBody())
    }

    fun setTyping(typing : Boolean) {
        // A frame goes out only when the state changes. lastTyping starts false, so an initial
        // setTyping(false) sends nothing, and repeated setTyping(true) calls while typing send a
        // single frame.
        if (lastTyping == typing) {
            return
        } else lastTyping = typing

        val action = TypingAction()
        action.action = "typing"
        action.typing = typing
        Log.e("INFO", "TYPING? " + action.jsonStringBody())
        mWebSocketClient?.send(action.jsonStringBody())
    }

}
