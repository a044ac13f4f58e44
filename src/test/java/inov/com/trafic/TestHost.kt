package inov.com.trafic

import android.app.Activity
import android.os.Looper
import android.widget.TextView

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

import inov.com.trafic.data.repository.AgencesRepository
import inov.com.trafic.data.repository.AnswerRepository
import inov.com.trafic.data.repository.MattersRepository
import inov.com.trafic.data.repository.TokenRepository
import inov.com.trafic.data.repository.UserRepository
import inov.com.trafic.data.source.local.TrackingDatabase
import inov.com.trafic.utils.EspressoIdlingResource

import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.apiserver.ApiServer

/**
 * What every test and the start share: one stand-in server for the JVM, which the app reaches
 * through the trafic.api.url setting, and the app's singletons cleared so each test starts anew.
 */
object TestHost {

    val server = ApiServer()

    private val url by lazy { server.start().also { System.setProperty("trafic.api.url", it) } }

    fun prepare() {
        url
        server.reset()
        ViewModelFactory.destroyInstance()
        MattersRepository.destroyInstance()
        AgencesRepository.destroyInstance()
        AnswerRepository.destroyInstance()
        UserRepository.destroyInstance()
        TokenRepository.destroyInstance()
        listOf("data.source.local.TrackingDatabase",
                "data.source.local.agencelocal.AgencesLocalDataSource",
                "data.source.local.answerlocal.AnswersLocalDataSource",
                "data.source.local.matterlocal.MattersLocalDataSource",
                "data.source.local.tokenlocal.TokenLocalDataSource",
                "data.source.local.userLocal.UserLocalDataSource").forEach {
            Class.forName("inov.com.trafic.$it").getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        EspressoIdlingResource.countingIdlingResource.run {
            (javaClass.getDeclaredField("counter").apply { isAccessible = true }.get(this) as AtomicInteger).set(0)
        }
    }

    /** Room refuses the main thread: reads in tests go through a thread of their own. */
    fun <T> query(block: () -> T): T = disk.submit(block).get()

    private val disk = Executors.newSingleThreadExecutor()

    /** The app's database, as the app opens it. */
    val database: TrackingDatabase get() = TrackingDatabase.getInstance(RuntimeEnvironment.getApplication())

    /** The app's start-up sync has landed: the server's questions and agencies are in Room. */
    fun awaitStartSync() = waitUntil("the start-up sync") {
        query { database.matterDao().getMatters().size == 4 && database.agenceDao().getAgences().size == 2 }
    }

    /** The text of the snackbar the activity shows, if any. */
    fun snackbar(activity: Activity): String? =
            activity.window.decorView.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

    /** Runs the main looper until the condition holds: network and disk work run on other threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
