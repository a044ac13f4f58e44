/*
 * Starts Crashlytics reporting through Fabric when the process starts, then creates the one shared
 * TrackingRepository and has it sync programmes at once.
 */
package inov.com.trafic.application

import android.app.Application

import com.crashlytics.android.Crashlytics

import inov.com.trafic.utils.TrackingRepository

import io.fabric.sdk.android.Fabric

class App : Application() {

    companion object {
        /**
         * Reading this before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var repository: TrackingRepository
    }

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this,Crashlytics())

        repository = TrackingRepository()
        repository.syncProgrammesNow()
    }

}
