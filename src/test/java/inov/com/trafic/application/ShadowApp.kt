package inov.com.trafic.application

import android.content.pm.ProviderInfo

import androidx.work.impl.WorkManagerImpl

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import androidx.work.impl.WorkManagerInitializer

import inov.com.trafic.TestHost

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowApplication
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * The host's part before App starts, which Robolectric leaves out: a fresh app state over the
 * stand-in server, no WorkManager left from an earlier test, and the WorkManager initializer that
 * the manifest declares, created first. Then the real App.onCreate runs.
 */
@Implements(App::class)
class ShadowApp : ShadowApplication() {

    @RealObject
    private lateinit var app: App

    @Implementation
    fun onCreate() {
        // An earlier test's WorkManager starts no more workers, which would open the database
        // with that test's context.
        WorkManagerImpl.getInstance()?.configuration?.let { old ->
            listOf(old.executor, old.taskExecutor).map { it as ExecutorService }.forEach {
                it.shutdownNow()
                it.awaitTermination(5, TimeUnit.SECONDS)
            }
        }
        TestHost.prepare()
        listOf("sDelegatedInstance", "sDefaultInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
        WorkManagerInitializer().attachInfo(app, ProviderInfo().apply { authority = "${app.packageName}.workmanager-init" })
        reflector(AppReflector::class.java, app).onCreate()
    }

    @ForType(App::class)
    interface AppReflector {
        @Direct
        fun onCreate()
    }
}
