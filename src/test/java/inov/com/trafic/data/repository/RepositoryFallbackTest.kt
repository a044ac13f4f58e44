package inov.com.trafic.data.repository

import inov.com.trafic.Injection
import inov.com.trafic.TestHost

import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Local rows first; an empty local table asks the server and keeps its rows. */
@RunWith(RobolectricTestRunner::class)
class RepositoryFallbackTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val matterDao get() = TestHost.database.matterDao()
    private val agenceDao get() = TestHost.database.agenceDao()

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
        TestHost.query { matterDao.deleteAllMatters(); agenceDao.deleteAllAgences() }

        assertEquals(TestHost.server.matters, matters())
        TestHost.waitUntil("the stored matters") { TestHost.query { matterDao.getMatters() } == TestHost.server.matters }
        assertEquals(listOf(1, 2), agences().map { it.id })
        TestHost.waitUntil("the stored agences") { TestHost.query { agenceDao.getAgences().size } == 2 }
    }

    @Test
    fun localRowsAreServedWithoutTheServer() {
        TestHost.awaitStartSync()
        TestHost.query {
            matterDao.deleteMatterById(4)
            agenceDao.deleteAllAgences()
            agenceDao.insertAgence(Agence(7, "Locale", "", "", "", "", "0,0"))
        }

        assertEquals(listOf(1, 2, 3), matters().map { it.id })
        assertEquals(listOf(7), agences().map { it.id })
    }
}
