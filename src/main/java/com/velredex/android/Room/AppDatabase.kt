/*
 * Room database, version 1, holding the draft table and storing dates through DateConverter.
 */
package com.velredex.android.Room

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = arrayOf(DraftEntity::class), version = 1)
@TypeConverters(DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun draftDao(): DraftDao
}
