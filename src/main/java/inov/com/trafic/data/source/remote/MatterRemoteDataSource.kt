/*
 * Sends matter reads and changes to TrackingService for the repository. saveMatter and
 * updateMatter post the body built by infoMatter, deleteMatter discards its outcome, and
 * getMatters fetches the anonymous list. Every call runs on the io scheduler, reports on the main
 * thread and is kept in the shared CompositeDisposable. A failure reaches the callback as
 * onDataNotAvailable with no code.
 */
package inov.com.trafic.data.source.remote

import com.google.gson.JsonObject

import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.MattersDataSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Reads the matters from the server's anonymous list and creates, edits and deletes them with the
 * stored token, on the io scheduler, answering on the main thread.
 */
class MatterRemoteDataSource private constructor(
        val compositeDisposable: CompositeDisposable,
        val trackingService: TrackingService) : MattersDataSource {

    override fun getMatter(matterId: String, callback: MattersDataSource.GetMatterCallback) {
    }

    override fun saveMatter(token: String, matter: Matter, callback: MattersDataSource.GetResponseCallback) {
        // The token is sent with the Bearer prefix, so callers pass it bare. Whatever
        // ResponseTracking the server returns goes to onResponseLoaded unchanged.
        compositeDisposable.add(trackingService.setMatter("Bearer " + token, infoMatter(matter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onResponseLoaded(it) }, { callback.onDataNotAvailable() }))
    }

    override fun saveMatters(matters: List<Matter>) {
    }

    override fun updateMatter(token: String, matter: Matter, callback: MattersDataSource.GetResponseCallback) {
        // The matter's id travels as a separate argument of the call. The body is the same
        // question and agence_id pair that creating a matter sends.
        compositeDisposable.add(trackingService.updateMatter("Bearer " + token, matter.id, infoMatter(matter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onResponseLoaded(it) }, { callback.onDataNotAvailable() }))
    }

    override fun completeMatter(matter: Matter) {
    }

    override fun completeMatter(matterId: String) {
    }

    override fun getMatters(callback: MattersDataSource.LoadMattersCallback) {
        compositeDisposable.add(trackingService.getMattersAnonymous()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onMattersLoaded(it) }, { callback.onDataNotAvailable() }))
    }

    override fun getMatterByAgence(agenceId: Int, callback: MattersDataSource.LoadMattersCallback) {
    }

    override fun getMatterWithoutAgence(callback: MattersDataSource.LoadMattersCallback) {
    }

    /**
     * Nothing waits on the answer, so both the result and an error are dropped.
     */
    override fun deleteMatter(token: String, matterId: String) {
        // matterId is parsed on the calling thread, before the request is built. A non-numeric id
        // therefore throws to the caller rather than reaching the empty error handler.
        compositeDisposable.add(trackingService.deleteMatter("Bearer " + token, matterId.toInt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ }, { }))
    }

    override fun deleteAllMatters() {
    }

    /**
     * Only question and agence_id are sent, so every other field of Matter, its id included, stays
     * out of the body. Gson's addProperty writes a null value as JSON null.
     */
    private fun infoMatter(matter: Matter): JsonObject {
        val infoMatter = JsonObject()
        infoMatter.addProperty("question", matter.question)
        infoMatter.addProperty("agence_id", matter.agence_id)
        return infoMatter
    }

    companion object {
        private var INSTANCE: MatterRemoteDataSource? = null

        @JvmStatic
        fun getInstance(compositeDisposable: CompositeDisposable, trackingService: TrackingService): MatterRemoteDataSource {
            return INSTANCE ?: synchronized(MatterRemoteDataSource::class.java) {
                INSTANCE ?: MatterRemoteDataSource(compositeDisposable, trackingService)
                        .also { INSTANCE = it }
            }
        }
    }
}
