/*
 * Builds each data repository by pairing a remote data source with a local one. The remote source
 * uses a TrackingService created by the shared RetrofitClient, and the local source uses a DAO
 * taken from TrackingDatabase. Every provider first obtains the database with the given context
 * and a new service proxy. It then passes both sources to the repository's getInstance factory.
 * Each call also constructs a fresh CompositeDisposable and AppExecutors, whether or not the
 * getInstance factories keep them.
 */
package inov.com.trafic

import android.content.Context

import inov.com.trafic.data.repository.AgencesRepository
import inov.com.trafic.data.repository.AnswerRepository
import inov.com.trafic.data.repository.MattersRepository
import inov.com.trafic.data.repository.TokenRepository
import inov.com.trafic.data.repository.UserRepository
import inov.com.trafic.data.source.local.TrackingDatabase
import inov.com.trafic.data.source.local.agencelocal.AgencesLocalDataSource
import inov.com.trafic.data.source.local.answerlocal.AnswersLocalDataSource
import inov.com.trafic.data.source.local.matterlocal.MattersLocalDataSource
import inov.com.trafic.data.source.local.tokenlocal.TokenLocalDataSource
import inov.com.trafic.data.source.local.userLocal.UserLocalDataSource
import inov.com.trafic.data.source.remote.AgenceRemoteDataSource
import inov.com.trafic.data.source.remote.AnswerRemoteDataSource
import inov.com.trafic.data.source.remote.MatterRemoteDataSource
import inov.com.trafic.data.source.remote.RetrofitClient
import inov.com.trafic.data.source.remote.TokenRemoteDataSource
import inov.com.trafic.data.source.remote.TrackingService
import inov.com.trafic.data.source.remote.UserRemoteDataSource
import inov.com.trafic.utils.AppExecutors

import io.reactivex.disposables.CompositeDisposable

/**
 * Stateless holder of provider functions; ViewModelFactory.getInstance calls every provider once
 * when it builds its single factory.
 */
object Injection {
    /**
     * Wires MattersRepository to MatterRemoteDataSource for network access and
     * MattersLocalDataSource over database.matterDao() for storage.
     */
    fun provideMattersRepository(context: Context): MattersRepository{
        val database = TrackingDatabase.getInstance(context)
        // A new Retrofit proxy is created on every provider call; only the Retrofit client itself
        // comes from a getInstance call.
        val trackingService = RetrofitClient.getInstance().create(TrackingService::class.java)

        return MattersRepository.getInstance(
            MatterRemoteDataSource.getInstance(CompositeDisposable(), trackingService),
            MattersLocalDataSource.getInstance(AppExecutors(), database.matterDao())

        )
    }

    /**
     * Same wiring as provideMattersRepository, but the local side uses database.agenceDao().
     */
    fun provideAgenceRepository(context: Context): AgencesRepository{
        val database = TrackingDatabase.getInstance(context)
        val trackingService = RetrofitClient.getInstance().create(TrackingService::class.java)

        return AgencesRepository.getInstance(
            AgenceRemoteDataSource.getInstance(CompositeDisposable(), trackingService),
            AgencesLocalDataSource.getInstance(AppExecutors(), database.agenceDao())
        )
    }

    /**
     * Same wiring, with answer sources and database.answerDao() as the local store.
     */
    fun provideAnswerRepository(context: Context): AnswerRepository{
        val database = TrackingDatabase.getInstance(context)
        val trackingService = RetrofitClient.getInstance().create(TrackingService::class.java)

        return AnswerRepository.getInstance(
            AnswerRemoteDataSource.getInstance(CompositeDisposable(), trackingService),
            AnswersLocalDataSource.getInstance(AppExecutors(), database.answerDao())
        )
    }

    /**
     * Same wiring for users; the local source reads and writes through database.userDao().
     */
    fun provideUserRepository(context: Context): UserRepository{
        val database = TrackingDatabase.getInstance(context)
        val trackingService = RetrofitClient.getInstance().create(TrackingService::class.java)

        return UserRepository.getInstance(
            UserRemoteDataSource.getInstance(CompositeDisposable(), trackingService),
            UserLocalDataSource.getInstance(AppExecutors(), database.userDao())
        )
    }

    /**
     * Same wiring for tokens through database.tokenDao(); most view models built by
     * ViewModelFactory receive this repository.
     */
    fun provideTokenRepository(context: Context): TokenRepository{
        val database = TrackingDatabase.getInstance(context)
        val trackingService = RetrofitClient.getInstance().create(TrackingService::class.java)

        return TokenRepository.getInstance(
            TokenRemoteDataSource.getInstance(CompositeDisposable(), trackingService),
            TokenLocalDataSource.getInstance(AppExecutors(), database.tokenDao())
        )
    }
}
