/*
 * Base socket message with action, thread and user fields, serialized to JSON by Gson, including
 * subclass fields.
 */
package com.velredex.android.DataModels.Socketing

import com.google.gson.Gson
import com.velredex.android.DataModels.Creator

open class BaseSocketingLayer {

    var action: String? = null

    var thread_id: String? = null

    var user: Creator? = null

    open fun jsonStringBody() : String {
        return Gson().toJson(this)
    }
}
