/*
 * Runs the matter and answer DAO queries on an in-memory Room database and checks which rows they
 * return and in what order. JUnit creates a new test instance, and so a new empty database, for
 * each test.
 */
package inov.com.trafic.data.source.local

import android.arch.persistence.room.Room

import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter

import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DaoQueriesTest {

    /**
     * allowMainThreadQueries lets the test call the DAO directly on the test thread without Room
     * refusing.
     */
    private val database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TrackingDatabase::class.java)
            .allowMainThreadQueries().build()

    @Test
    fun mattersOfAnAgencyIncludeThoseWithoutAgency() {
        val dao = database.matterDao()
        dao.insertMatters(listOf(Matter(1, 0, "a"), Matter(2, 1, "b"), Matter(3, 2, "c")))

        // Agence 1 gets its own matter 2 plus matter 1, whose agence_id is 0. Matter 3 belongs to
        // agence 2 and is left out.
        assertEquals(listOf(1, 2), dao.getMatterByAgenceId(1).map { it.id })
        assertEquals(listOf(1), dao.getMatterWithoutAgenceId().map { it.id })
    }

    @Test
    fun answerQueriesFilterAndOrderByDate() {
        val dao = database.answerDao()
        // minute * 60000 turns the minute argument into epoch milliseconds, so date order follows
        // that argument.
        fun answer(id: Int, agence: Int, minute: Long, color: String) = Answer(id, 1, agence, "", Date(minute * 60000), color, 1)
        dao.insertAnswers(listOf(answer(1, 1, 1, "#00ff00"), answer(2, 2, 2, "#ff0000"), answer(3, 1, 9, ""),
                answer(4, 1, 5, ""), answer(5, 1, 3, ""), answer(6, 1, 4, ""),
                answer(7, 3, 1, "#0000ff"), answer(8, 3, 6, "#ff0000"), answer(9, 3, 0, "#00ff00")))

        // The newest coloured answer of each agence, wherever it stands among that agence's rows.
        assertEquals(listOf(8, 2, 1), dao.getAnswersByStatus().map { it.id_answer })
        // Agence 1's rows are ids 1, 3, 4, 5, 6 at minutes 1, 9, 5, 3, 4. Coloured id 1 is left
        // out, and the rest come newest first: 3 (9), 4 (5), 6 (4), 5 (3).
        assertEquals(listOf(3, 4, 6, 5), dao.getAnswerByAgenceId(1).map { it.id_answer })
    }
}
