package inov.com.trafic.data.repository

import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.utils.EspressoIdlingResource

/**
 * Combines a remote and a local MattersDataSource behind the same interface, so callers use it
 * like any other data source.
 */
class MattersRepository(val mattersRemoteDataSource: MattersDataSource,
                        val mattersLocalDataSource: MattersDataSource
) : MattersDataSource {

    /**
     * Only refreshCache writes this inside the class, always setting it back to false.
     */
    var cacheIsDirty = false
    /**
     * Gets matters from the local data source (SQLite), or from the remote data source when the
     * local one has none; matters from the remote data source are then saved locally.
     *
     *
     * Note: nothing is loaded while the cache is dirty. [LoadMattersCallback.onDataNotAvailable]
     * is fired if both data sources fail to get the data.
     */
    override fun getMatters(callback: MattersDataSource.LoadMattersCallback) {
        // Query the local storage if available. If not, query the network.
        EspressoIdlingResource.increment() // App is busy until further notice
        if (!cacheIsDirty) {
            mattersLocalDataSource.getMatters(object : MattersDataSource.LoadMattersCallback {
                override fun onMattersLoaded(matters: List<Matter>) {
                    refreshCache(matters)
                    EspressoIdlingResource.decrement() // Set app as idle.
                    // The callback gets a new ArrayList, so a caller changing it does not alter
                    // the list the local source returned.
                    callback.onMattersLoaded(ArrayList(matters))
                }

                override fun onDataNotAvailable() {

                    mattersRemoteDataSource.getMatters(object : MattersDataSource.LoadMattersCallback {
                        override fun onMattersLoaded(matters: List<Matter>) {
                            refreshCache(matters)
                            EspressoIdlingResource.decrement() // Set app as idle.
                            // Remote results are handed to local storage before the callback, so a
                            // later getMatters can be answered from the local source.
                            mattersLocalDataSource.saveMatters(matters)
                            callback.onMattersLoaded(ArrayList(matters))
                        }

                        override fun onDataNotAvailable() {
                            EspressoIdlingResource.decrement()
                            callback.onDataNotAvailable()
                        }
                    })
                }
            })
        }
    }

    /**
     * Gets a matter from the local data source (SQLite).
     *
     *
     * Note: [GetMatterCallback.onDataNotAvailable] is fired if the matter is not available.
     */
    override fun getMatter(matterId: String, callback: MattersDataSource.GetMatterCallback) {
        EspressoIdlingResource.increment() // App is busy until further notice
        mattersLocalDataSource.getMatter(matterId, object : MattersDataSource.GetMatterCallback {
            override fun onMatterLoaded(matter: Matter) {

                EspressoIdlingResource.decrement() // Set app as idle.
                // The callback gets a new Matter built from the loaded id, agence id and question,
                // not the loaded instance itself.
                callback.onMatterLoaded(Matter(matter.id,matter.agence_id,matter.question))
            }

            override fun onDataNotAvailable() {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable()
            }
        })
    }

    /**
     * Gets the matters of an agence from the local data source (SQLite).
     *
     *
     * Note: [LoadMattersCallback.onDataNotAvailable] is fired if the local data source fails to
     * get the data.
     */
    override fun getMatterByAgence(agenceId: Int, callback: MattersDataSource.LoadMattersCallback) {
        EspressoIdlingResource.increment() // App is busy until further notice
        mattersLocalDataSource.getMatterByAgence(agenceId, object : MattersDataSource.LoadMattersCallback {
            override fun onMattersLoaded(matters: List<Matter>) {
                // Decrementing on both outcomes balances the increment above whichever way the
                // lookup ends.
                EspressoIdlingResource.decrement()
                callback.onMattersLoaded(matters)
            }

            override fun onDataNotAvailable() {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable()
            }
        })
    }

    override fun getMatterWithoutAgence(callback: MattersDataSource.LoadMattersCallback) {
        EspressoIdlingResource.increment() // App is busy until further notice
        mattersLocalDataSource.getMatterWithoutAgence(object : MattersDataSource.LoadMattersCallback {
            override fun onMattersLoaded(matters: List<Matter>) {
                EspressoIdlingResource.decrement()
                callback.onMattersLoaded(matters)
            }

            override fun onDataNotAvailable() {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable()
            }
        })
    }

    /**
     * Saves the matter on the server, then saves it into the local data source with the id
     * returned by the server.
     */
    override fun saveMatter(token: String, matter: Matter, callback: MattersDataSource.GetResponseCallback) {

        EspressoIdlingResource.increment()
        mattersRemoteDataSource.saveMatter(token, matter, object : MattersDataSource.GetResponseCallback {
            override fun onResponseLoaded(response: ResponseTracking) {

                EspressoIdlingResource.decrement()
                callback.onResponseLoaded(response)
                // The caller's matter takes the server-assigned id before it is stored locally, so
                // the local row keys on the server id. The callback can therefore fire twice: once
                // for the server response and once for the local save.
                matter.id = response.id

                    EspressoIdlingResource.increment()
                    mattersLocalDataSource.saveMatter(token, matter, object : MattersDataSource.GetResponseCallback {
                        override fun onDataNotAvailable() {
                            EspressoIdlingResource.decrement()
                            callback.onDataNotAvailable()
                        }

                        override fun onResponseLoaded(response: ResponseTracking) {

                            EspressoIdlingResource.decrement()
                            callback.onResponseLoaded(response)
                        }
                    })

            }

            override fun onDataNotAvailable() {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable()
            }
        })
    }

    override fun saveMatters(matters: List<Matter>) {
        EspressoIdlingResource.increment()
        mattersLocalDataSource.saveMatters(matters);
        EspressoIdlingResource.decrement() // The local source takes the matters with no answer.
    }

    override fun updateMatter(token: String, matter: Matter, callback: MattersDataSource.GetResponseCallback) {
        EspressoIdlingResource.increment()
        mattersRemoteDataSource.updateMatter(token, matter, object : MattersDataSource.GetResponseCallback {
            override fun onDataNotAvailable() {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable()
            }

            override fun onResponseLoaded(response: ResponseTracking) {
                EspressoIdlingResource.decrement() // Set app as idle.
                callback.onResponseLoaded(response)
                // Local storage is updated only when the server answers with code 200. Any other
                // code leaves the local copy unchanged.
                if (response.code == 200){
                    mattersLocalDataSource.updateMatter(token, matter, object : MattersDataSource.GetResponseCallback {
                        override fun onDataNotAvailable() {

                        }

                        override fun onResponseLoaded(response: ResponseTracking) {

                        }
                    })
                }
            }
        })
    }

    override fun deleteMatter(token: String, matterId: String) {
        // The local copy is removed before the remote one is asked.
        mattersLocalDataSource.deleteMatter(token, matterId)
        mattersRemoteDataSource.deleteMatter(token, matterId)
    }

    override fun deleteAllMatters() {
    }

    override fun completeMatter(matterId: String) {
    }

    override fun completeMatter(matter: Matter) {
    }

    private fun refreshCache(matters: List<Matter>) {

        for (matter in matters){
            Matter(matter.id, matter.question)
        }
        // With the flag cleared, later getMatters calls keep reading local storage first.
        cacheIsDirty = false
    }

    private fun cacheAndPerform(matter: Matter, perform: (Matter) -> Unit) {
        val cachedMatter = Matter(matter.id, matter.question)
        perform(cachedMatter)
    }

    companion object {

        private var INSTANCE: MattersRepository? = null

        /**
         * Returns the single instance of this class, creating it if necessary.

         * @param mattersRemoteDataSource the backend data source
         * *
         * @param mattersLocalDataSource  the device storage data source
         * *
         * @return the [MattersRepository] instance
         */
        @JvmStatic fun getInstance(mattersRemoteDataSource: MattersDataSource,
                      mattersLocalDataSource: MattersDataSource): MattersRepository {
            // The outer check skips locking once an instance exists. The inner check stops two
            // threads that both saw null from each creating one.
            return INSTANCE ?: synchronized(MattersRepository::class.java) {
                // The data sources only matter on the first call. Later calls return the existing
                // instance and ignore their arguments.
                INSTANCE ?: MattersRepository(mattersRemoteDataSource,mattersLocalDataSource)
                        .apply { INSTANCE = this }
            }
        }

        /**
         * Used to force [getInstance] to create a new instance
         * next time it's called.
         */
        @JvmStatic fun destroyInstance() {
            // The next getInstance then builds a repository from whatever sources it is given.
            INSTANCE = null
        }
    }
}
