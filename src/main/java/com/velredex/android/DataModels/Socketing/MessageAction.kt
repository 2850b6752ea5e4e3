package com.velredex.android.DataModels.Socketing

import com.velredex.android.DataModels.ChatMessage

/**
 * Socket message that adds one chat message to the base fields.
 */
class MessageAction : BaseSocketingLayer() {

    var message: ChatMessage? = null

}
