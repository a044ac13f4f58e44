/*
 * Checks the repositories that Injection hands out against the test server and the test database.
 * With the local tables emptied, a read goes to the server and the rows it returns are stored;
 * with local rows present, those rows are served. Every callback-based call also has to answer
 * exactly as often as expected and leave the counting idling resource idle. The helpers matters()
 * and agences() turn the callback API into blocking calls by polling TestHost.waitUntil until the
 * callback has set its result. Each test calls TestHost.awaitStartSync before it changes any
 * table.
 */
package inov.com.trafic.data.repository

import inov.com.trafic.Injection
import inov.com.trafic.TestHost
import inov.com.trafic.data.entity.ResponseApi
import inov.com.trafic.data.entity.ResponseToken
import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.utils.EspressoIdlingResource

import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Local rows first; an empty local table asks the server and keeps its rows. */
@RunWith(RobolectricTestRunner::class)
class RepositoryFallbackTest {

    /**
     * Getters rather than stored values, so each use reads the application and TestHost.database
     * as they stand at that moment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val matterDao get() = TestHost.database.matterDao()
    private val agenceDao get() = TestHost.database.agenceDao()

    /**
     * Loads matters through the repository and waits for its callback. onDataNotAvailable fails
     * the test, so an empty answer cannot pass silently. The `!!` below relies on waitUntil
     * returning only once loaded is set.
     */
    private fun matters(): List<Matter> {
        var loaded: List<Matter>? = null
        Injection.provideMattersRepository(app).getMatters(object : MattersDataSource.LoadMattersCallback {
            override fun onMattersLoaded(matters: List<Matter>) { loaded = matters }
            override fun onDataNotAvailable() = fail("no matters")
        })
        TestHost.waitUntil("the matters") { loaded != null }
        return loaded!!
    }

    private fun agences(): List<Agence> {
        var loaded: List<Agence>? = null
        Injection.provideAgenceRepository(app).getAgences(object : AgenceDataSource.LoadAgencesCallback {
            override fun onAgencesLoaded(agences: List<Agence>) { loaded = agences }
            override fun onDataNotAvailable() = fail("no agences")
        })
        TestHost.waitUntil("the agences") { loaded != null }
        return loaded!!
    }

    @Test
    fun emptyLocalTablesAskTheServerAndStoreItsRows() {
        TestHost.awaitStartSync()
        // Both tables are emptied after the start sync, so the reads that follow find nothing
        // locally and must go to the server.
        TestHost.query { matterDao.deleteAllMatters(); agenceDao.deleteAllAgences() }

        assertEquals(TestHost.server.matters, matters())
        // The stored copy is polled rather than asserted at once, because the test does not assume
        // it is written before the callback runs.
        TestHost.waitUntil("the stored matters") { TestHost.query { matterDao.getMatters() } == TestHost.server.matters }
        // The server's seed holds agences 1 and 2, in that order.
        assertEquals(listOf(1, 2), agences().map { it.id })
        TestHost.waitUntil("the stored agences") { TestHost.query { agenceDao.getAgences().size } == 2 }
    }

    @Test
    fun localRowsAreServedWithoutTheServer() {
        TestHost.awaitStartSync()
        TestHost.query {
            // Matter 4 is removed, leaving 1, 2 and 3 locally. Agence 7 exists only locally, so
            // seeing it proves that the local table was served and the server was not asked.
            matterDao.deleteMatterById(4)
            agenceDao.deleteAllAgences()
            agenceDao.insertAgence(Agence(7, "Locale", "", "", "", "", "0,0"))
        }

        assertEquals(listOf(1, 2, 3), matters().map { it.id })
        assertEquals(listOf(7), agences().map { it.id })
    }

    /** Every call answers its caller, with rows or without, and leaves the app idle again. */
    @Test
    fun everyCallAnswersAndLeavesTheAppIdle() {
        TestHost.awaitStartSync()
        // Runs one call with a `done` counter and waits until the callbacks have fired exactly
        // `answers` times, then requires the idling resource to be idle again.
        fun answered(what: String, answers: Int = 1, call: (done: () -> Unit) -> Unit) {
            var count = 0
            call { count++ }
            TestHost.waitUntil(what) { count == answers }
            assertTrue("$what leaves the app busy", EspressoIdlingResource.countingIdlingResource.isIdleNow)
        }
        val users = Injection.provideUserRepository(app)
        val matters = Injection.provideMattersRepository(app)
        val answers = Injection.provideAnswerRepository(app)
        // Filled by the login call below and sent by the later calls, so the login has to run
        // first.
        var token = ""
        // Counts the expected onDataNotAvailable answers; it must reach 3 and then 6.
        var missing = 0
        val userCallback = { done: () -> Unit -> object : UserDataSource.GetUserCallback {
            override fun onUserLoaded(user: User) = done()
            override fun onDataNotAvailable(code: Int) = fail("no user: $code")
        } }
        val answersCallback = { done: () -> Unit -> object : AnswerDataSource.LoadAnswersCallback {
            override fun onAnswersLoaded(answers: List<Answer>) = done()
            override fun onDataNotAvailable(code: Int) { missing++; done() }
        } }

        answered("the login") { done -> users.getToken("admin@trafic.local", "admin123", object : UserDataSource.GetTokenCallback {
            override fun onTokenLoaded(responseToken: ResponseToken) { token = responseToken.token; done() }
            override fun onDataNotAvailable(code: Int) = fail("login refused: $code")
        }) }
        // Sends the token captured by the login; it would still be "" if that call had not
        // answered first.
        answered("the user") { done -> users.getUser(token, userCallback(done)) }
        answered("the password reset") { done -> users.resetPassword("admin", object : UserDataSource.GetRegisterCallback {
            override fun onRegisterLoaded(responseApi: ResponseApi) = done()
            override fun onDataNotAvailable(code: Int) = fail("reset refused: $code")
        }) }
        // Here onTokenAvailable is the expected answer, and receiving a Token fails the test.
        answered("no stored token") { done -> Injection.provideTokenRepository(app).getToken(object : TokenDataSource.GetTokenCallback {
            override fun onTokenAvailable() = done()
            override fun onTokenLoaded(token: Token) = fail("a token")
        }) }

        matters()
        // saveMatters takes no callback, so idleness is checked right after it returns instead of
        // through answered().
        assertTrue(EspressoIdlingResource.countingIdlingResource.isIdleNow)
        matters.saveMatters(listOf(Matter(5, 1, "Nombre de bus")))
        assertTrue(EspressoIdlingResource.countingIdlingResource.isIdleNow)
        // Id "2" exists and must equal the seed matter. Id "99" does not, and it adds one to
        // missing through onDataNotAvailable.
        for (id in listOf("2", "99")) answered("matter $id") { done -> matters.getMatter(id, object : MattersDataSource.GetMatterCallback {
            override fun onMatterLoaded(matter: Matter) { assertEquals(Matter(2, 0, "Longueur de la file d'attente (en m)"), matter); done() }
            override fun onDataNotAvailable() { missing++; done() }
        }) }
        // The server has no matter 99, so the update is expected to end in onDataNotAvailable
        // rather than a response.
        answered("an unknown matter's update") { done -> matters.updateMatter(token, Matter(99, 0, "x"), object : MattersDataSource.GetResponseCallback {
            override fun onResponseLoaded(response: ResponseTracking) = fail("updated")
            override fun onDataNotAvailable() { missing++; done() }
        }) }
        answered("an unknown agence") { done -> Injection.provideAgenceRepository(app).getAgence("9", object : AgenceDataSource.GetAgenceCallback {
            override fun onAgenceLoaded(agence: Agence) = fail("agence 9")
            override fun onDataNotAvailable() { missing++; done() }
        }) }
        // Three misses: matter 99, its update and agence 9.
        assertEquals(3, missing)

        // No answer is stored yet: each local read reports it.
        answered("the server's answers") { done -> answers.getAnswersRemote(answersCallback(done)) }
        answered("the last answers") { done -> answers.getAnswersLast(answersCallback(done)) }
        answered("the status answers") { done -> answers.getAgencesByStatus(answersCallback(done)) }
        answered("an agence's answers") { done -> answers.getAnswerByAgence("1", 4, answersCallback(done)) }
        // The three earlier misses plus the three local answer reads make 6, so getAnswersRemote
        // is expected to deliver a list instead.
        assertEquals(6, missing)
        // A refused token: the server's refusal and the local save both reach the caller.
        answered("the refused update", answers = 2) { done -> answers.saveAnswers("wrong", listOf(Answer(1, 1, "40", Date(), "", 1)), "", object : AnswerDataSource.GetResponseCallback {
            override fun onAnswerLoaded(result: ResponseTracking) = done()
            // The server refuses the bearer token "wrong" with 401. With answers = 2, the helper
            // waits for two callbacks in all.
            override fun onDataNotAvailable(code: Int) { assertEquals(401, code); done() }
        }) }
    }
}
