package inov.com.trafic.utils

import android.content.Context
import android.util.Log

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.source.local.TrackingDatabase
import inov.com.trafic.data.source.remote.RetrofitClient
import inov.com.trafic.data.source.remote.TrackingService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import java.util.concurrent.CountDownLatch

/**
 * Fetches matters, agencies and answers from the remote API and replaces the local copies.
 */

class SyncRepositoryWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    internal var compositeDisposable: CompositeDisposable? = null
    internal lateinit var jsonApi: TrackingService

    val database = TrackingDatabase.getInstance(appContext)
    private val matterDao = database.matterDao()
    private val agenceDao = database.agenceDao()
    private val answerDao = database.answerDao()

    lateinit var appExecutors: AppExecutors

    /** Counts down as each of the three requests is stored or fails. */
    private val pending = CountDownLatch(3)
    @Volatile private var failed = false

    /**
     * The three requests run independently on the IO scheduler, so a failure in one does not
     * cancel the others; each result comes back on the main thread and is then written on the disk
     * executor. The work waits for all three, and asks to be retried if one failed.
     */
    override fun doWork(): ListenableWorker.Result {
        val retrofit = RetrofitClient.getInstance()
        compositeDisposable = CompositeDisposable()
        appExecutors = AppExecutors()

        jsonApi = retrofit.create(TrackingService::class.java)

        compositeDisposable?.add(jsonApi.getMattersAnonymous()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ displayMatterData(it) }, { displayError(it) }))

        compositeDisposable?.add(jsonApi.getAgencesAnonymous()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ displayAgenceData(it) }, { displayError(it) }))

        compositeDisposable?.add(jsonApi.getAnswersAnonymous()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ displayAnswerData(it) }, { displayError(it) }))

        pending.await()
        return if (failed) ListenableWorker.Result.retry() else ListenableWorker.Result.success()
    }

    /** A stopped work drops its requests and stops waiting for them. */
    override fun onStopped() {
        compositeDisposable?.dispose()
        while (pending.count > 0) pending.countDown()
    }

    /**
     * Errors are logged, stored data stays as it was and the work is retried; HTTP codes not
     * listed here get only the first log line.
     */
    private fun displayError(error: Throwable) {
        failed = true
        pending.countDown()
        Log.i("MYAPP", "Error while doing something", error)
        if (error is HttpException) {
            if (error.code() == 400) {
                Log.d("MYAPP", "onError: BAD REQUEST")
            } else if (error.code() == 401) {
                Log.d("MYAPP", "onError: NOT AUTHORIZED")
            } else if (error.code() == 403) {
                Log.d("MYAPP", "onError: FORBIDDEN")
            } else if (error.code() == 404) {
                Log.d("MYAPP", "onError: NOT FOUND")
            } else if (error.code() == 500) {
                Log.d("MYAPP", "onError: INTERNAL SERVER ERROR")
            } else if (error.code() == 502) {
                Log.d("MYAPP", "onError: BAD GATEWAY")
            }
        }
    }

    private fun displayAnswerData(answers: List<Answer>?) {
        if (answers != null) {
            for (answer in answers) {
                Log.i("SyncRepositoryWorker", answer.date.toString())
            }
        }
        // A null list leaves stored answers untouched, while an empty list clears them. Deleting
        // before inserting leaves the table holding exactly the fetched set.
        appExecutors.diskIO.execute {
            if (answers != null) {
                answerDao.deleteAllAnswers()
                answerDao.insertAnswers(answers)
            }
            pending.countDown()
        }
    }

    private fun displayAgenceData(agences: List<Agence>?) {
        // The null check runs on the disk executor, so a null list never reaches the DAO and the
        // existing agencies are kept.
        appExecutors.diskIO.execute {
            if (agences != null) {
                Log.i("SyncReository", agences.size.toString())
                agenceDao.deleteAllAgences()
                agenceDao.insertAgences(agences)
            }
            pending.countDown()
        }
    }

    private fun displayMatterData(matters: List<Matter>?) {
        appExecutors.diskIO.execute {
            if (matters != null) {
                matterDao.deleteAllMatters()
                matterDao.insertMatters(matters)
            }
            pending.countDown()
        }
    }
}
