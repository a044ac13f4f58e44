/*
 * Fetches agences from TrackingService for the repository. getAgences subscribes on the io
 * scheduler and delivers on the main thread. It parks the subscription in the shared
 * CompositeDisposable, so whoever owns that container can cancel a pending request.
 */
package inov.com.trafic.data.source.remote

import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.AgenceDataSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Reads the agences from the server's anonymous list, on the io scheduler, and answers on the
 * main thread.
 */
class AgenceRemoteDataSource private constructor(
        val compositeDisposable: CompositeDisposable,
        val trackingService: TrackingService) : AgenceDataSource {

    override fun getAgencesLocal(callback: AgenceDataSource.LoadAgencesCallback) {
    }

    override fun getAgences(callback: AgenceDataSource.LoadAgencesCallback) {
        // Every error, whether an HTTP status or a lost connection, becomes onDataNotAvailable
        // with no code, so a caller cannot tell the two apart.
        compositeDisposable.add(trackingService.getAgencesAnonymous()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onAgencesLoaded(it) }, { callback.onDataNotAvailable() }))
    }

    override fun getAgence(agenceId: String, callback: AgenceDataSource.GetAgenceCallback) {
    }

    override fun saveAgences(agences: List<Agence>) {
    }

    override fun saveAgence(agence: Agence) {
    }

    override fun deleteAllAgences() {
    }

    companion object {
        private var INSTANCE: AgenceRemoteDataSource? = null

        @JvmStatic
        fun getInstance(compositeDisposable: CompositeDisposable, trackingService: TrackingService): AgenceRemoteDataSource {
            // Later calls return the first instance and ignore their arguments, including a
            // different CompositeDisposable.
            return INSTANCE ?: synchronized(AgenceRemoteDataSource::class.java) {
                INSTANCE ?: AgenceRemoteDataSource(compositeDisposable, trackingService)
                        .also { INSTANCE = it }
            }
        }
    }
}
