package com.velredex.android.DataModels.Socketing

import com.velredex.android.DataModels.Creator

import java.util.ArrayList

/**
 * Socket message that adds a user list, empty by default, to the base fields.
 */
class UserListResponse : BaseSocketingLayer() {

    var users : List<Creator> = ArrayList()

}
