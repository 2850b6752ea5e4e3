/*
 * A row of the draft table holding text, beat id, date and attachments, all nullable.
 */
package com.velredex.android.Room

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

@Entity(tableName = "draft")
data class DraftEntity(
        @ColumnInfo(name = "text") var text:String?,
        @ColumnInfo(name = "beatId") val beatId:String?,
        @ColumnInfo(name = "date") var date:Date?,
        @ColumnInfo(name = "attachments") var attachments:String?
) : Serializable {
    /**
     * A uid of 0 counts as unset, so Room generates the key on insert.
     */
    @PrimaryKey(autoGenerate = true) var uid:Int = 0
}
