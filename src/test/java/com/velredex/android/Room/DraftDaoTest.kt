/*
 * Checks DraftDao against a Room database built on the Robolectric application: it inserts three
 * drafts, reads back one beat's drafts, and deletes one of them.
 */
package com.velredex.android.Room

import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class DraftDaoTest {
    @Test
    fun draftsForBeatComeBackNewestFirstAndDeleteRemovesOne() {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "drafts")
            .allowMainThreadQueries().build()
        val dao = db.draftDao()
        dao.insertAll(DraftEntity("older", "beat-1", Date(1000), "[]"), DraftEntity("newer", "beat-1", Date(2000), "[]"),
            DraftEntity("other beat", "beat-2", Date(3000), "[]"))

        val drafts = dao.getAllForBeat("beat-1")
        // With dates of 1000 and 2000 ms, "newer" comes first, and the beat-2 draft stays out of
        // the result.
        assertEquals(listOf("newer", "older"), drafts.map { it!!.text })

        // drafts[0] is "newer", so only "older" should remain.
        dao.delete(drafts[0])
        assertEquals(listOf("older"), dao.getAllForBeat("beat-1").map { it!!.text })
        db.close()
    }
}
