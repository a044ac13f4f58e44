/*
 * Checks the app's start against ApiServer: the start-up sync fills Room and HomeActivity shows
 * both buttons, then the sync's WorkManager job is followed to success and through a failing run
 * that is retried. The second test swaps the private Retrofit instance inside RetrofitClient for
 * one aimed at an unreachable port, and puts the old one back in a finally block so later tests in
 * the same JVM reach the server again.
 */
package inov.com.trafic

import android.widget.LinearLayout

import androidx.work.WorkInfo
import androidx.work.WorkManager

import inov.com.trafic.data.source.remote.RetrofitClient
import inov.com.trafic.homecomponent.HomeActivity
import inov.com.trafic.utils.SyncRepositoryWorker
import inov.com.trafic.utils.TrackingRepository

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startSyncsTheServerDataAndShowsHome() {
        TestHost.awaitStartSync()
        // Matter 1 is read on the disk thread because Room rejects main-thread queries, and its
        // question shows that the server's rows arrived.
        assertEquals("Nombre approximatif de voiture", TestHost.query { TestHost.database.matterDao().getMatterById(1)!!.question })

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(home.findViewById<LinearLayout>(R.id.btn_user).isShown)
        assertTrue(home.findViewById<LinearLayout>(R.id.btn_agent).isShown)
    }

    /** The sync succeeds only once the rows are stored, and asks to be retried when the server can't be reached. */
    @Test
    fun syncSucceedsOnceStoredAndRetriesWhenTheServerFails() {
        // Work is looked up with the worker's class name as its tag, so both the start-up job and
        // any later one appear in this list.
        fun syncs() = WorkManager.getInstance().getWorkInfosByTag(SyncRepositoryWorker::class.java.name).get()
        TestHost.waitUntil("the start-up sync") { syncs().single().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, syncs().single().state)
        assertEquals(4, TestHost.query { TestHost.database.matterDao().getMatters().size })

        // The first job's id is kept so the wait below can pick out only the job that the failing
        // sync enqueues.
        val first = syncs().single().id
        val field = RetrofitClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        val retrofit = field.get(RetrofitClient)
        // Port 1 on the loopback address refuses connections, so the next sync's request fails.
        field.set(RetrofitClient, Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build())
        try {
            TrackingRepository().syncProgrammesNow()
            TestHost.waitUntil("the failed sync") {
                syncs().singleOrNull { it.id != first }?.run { runAttemptCount > 0 && state != WorkInfo.State.RUNNING } == true
            }
            // A failed run that asks for a retry goes back to ENQUEUED rather than FAILED.
            assertEquals(WorkInfo.State.ENQUEUED, syncs().single { it.id != first }.state)
        } finally {
            field.set(RetrofitClient, retrofit)
        }
    }
}
