/*
 * Room access to the draft table: lists drafts newest first, optionally filtered by beat id,
 * fetches them by uid, and inserts, updates, deletes or clears rows.
 */
package com.velredex.android.Room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface DraftDao {
    @get:Query("SELECT * FROM draft order by date desc")
    val all: MutableList<DraftEntity?>

    @Query("SELECT * FROM draft WHERE uid = :draftId")
    fun getAllForID(draftId: Int): MutableList<DraftEntity?>

    /**
     * Matches with LIKE, so % or _ in beatId act as wildcards.
     */
    @Query("SELECT * FROM draft WHERE beatId like :beatId order by date desc")
    fun getAllForBeat(beatId: String): MutableList<DraftEntity?>

    /**
     * REPLACE overwrites any row whose uid already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg drafts: DraftEntity?)

    @Update
    fun updateUsers(vararg drafts: DraftEntity?)

    @Delete
    fun delete(user: DraftEntity?)

    @Query("DELETE FROM draft")
    fun nukeTable()
}
