package com.velredex.android.DataModels.Socketing

/**
 * Socket message that adds a typing flag, false by default, to the base fields.
 */
class TypingAction : BaseSocketingLayer() {

    var typing = false

}
