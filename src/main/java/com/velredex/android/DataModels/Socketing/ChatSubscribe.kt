/*
 * Socket message that carries only the base action, thread and user fields.
 */
package com.velredex.android.DataModels.Socketing

class ChatSubscribe : BaseSocketingLayer() {

}
