/*
 * Photo URL with a selection flag and count; starts unselected with count one.
 */
package com.velredex.android.DataModels

import java.io.Serializable

data class PhotoModel(var url: String?, var selected: Boolean = false, var count: Int = 1) :
        Serializable {
}
