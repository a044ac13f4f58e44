/*
 * Serves agences from the local source first and falls back to the remote source, then replaces
 * the local rows with what the remote returned. getAgences and getAgence increment the
 * EspressoIdlingResource counter before reading and decrement it in every callback branch, so UI
 * tests wait until the caller is answered. One shared instance lives in the companion object, and
 * destroyInstance clears it. Every write goes only to the local source.
 */
package inov.com.trafic.data.repository

import inov.com.trafic.utils.EspressoIdlingResource

class AgencesRepository(val agencesRemoteDataSource: AgenceDataSource ,
                        val agencesLocalDataSource: AgenceDataSource)
    : AgenceDataSource
{

    companion object {
        private var INSTANCE: AgencesRepository? = null
        /**
         * The outer null check skips locking once the instance exists, and the inner check stops
         * two threads that both saw null from each building one. Later calls ignore their
         * arguments and return the existing repository.
         */
        @JvmStatic fun getInstance(agencesRemoteDataSource: AgenceDataSource,
                                   agencesLocalDataSource: AgenceDataSource) =
                INSTANCE ?: synchronized(AgencesRepository::class.java) {
                    INSTANCE ?: AgencesRepository(agencesRemoteDataSource,agencesLocalDataSource)
                            .also { INSTANCE = it }
                }


        /**
         * After this, the next getInstance call builds a repository from the sources it is given.
         */
        @JvmStatic fun destroyInstance() {
            INSTANCE = null
        } }


    // Uses the same local-then-remote fallback as getAgences.
    override fun getAgencesLocal(callback: AgenceDataSource.LoadAgencesCallback)
    {
        agencesLocalDataSource.getAgencesLocal(object : AgenceDataSource.LoadAgencesCallback
        {
            override fun onAgencesLoaded(agences: List<Agence>)
            {
                refreshCache(agences)

                EspressoIdlingResource.decrement() // Set app as idle.

                // ArrayList(agences) hands the caller its own copy, so changing it leaves the
                // source's list alone.
                callback.onAgencesLoaded(ArrayList(agences))
            }

            override fun onDataNotAvailable()
            {
                agencesRemoteDataSource.getAgences(object : AgenceDataSource.LoadAgencesCallback
                {
                    override fun onAgencesLoaded(agences: List<Agence>)
                    {
                        refreshCache(agences)

                        EspressoIdlingResource.decrement() // Set app as idle.

                        // Clearing before saving leaves the local store holding exactly the remote
                        // list, so a stale local row missing from the remote result does not
                        // survive.
                        agencesLocalDataSource.deleteAllAgences()
                        agencesLocalDataSource.saveAgences(agences)
                        callback.onAgencesLoaded(ArrayList(agences))
                    }

                    // When neither source has data, the caller hears it through onDataNotAvailable.
                    override fun onDataNotAvailable()
                    {
                        EspressoIdlingResource.decrement()
                        callback.onDataNotAvailable()
                    }
                })
            }
        })
    }

    override fun getAgences(callback: AgenceDataSource.LoadAgencesCallback)
    {
        // Mark the app as busy until the agences are delivered
        EspressoIdlingResource.increment()

        agencesLocalDataSource.getAgencesLocal(object : AgenceDataSource.LoadAgencesCallback
        {
            override fun onAgencesLoaded(agences: List<Agence>)
            {
                refreshCache(agences)

                EspressoIdlingResource.decrement() // Set app as idle.

                callback.onAgencesLoaded(ArrayList(agences))
            }

            override fun onDataNotAvailable()
            {
                // The remote source is asked only after the local source reports no data.
                agencesRemoteDataSource.getAgences(object : AgenceDataSource.LoadAgencesCallback
                {
                    override fun onAgencesLoaded(agences: List<Agence>)
                    {
                        refreshCache(agences)

                        EspressoIdlingResource.decrement() // Set app as idle.

                        // Same replacement as in getAgencesLocal, so the next read can be answered
                        // from the local source.
                        agencesLocalDataSource.deleteAllAgences()
                        agencesLocalDataSource.saveAgences(agences)
                        callback.onAgencesLoaded(ArrayList(agences))
                    }

                    override fun onDataNotAvailable()
                    {
                        EspressoIdlingResource.decrement()
                        callback.onDataNotAvailable()
                    }
                })
            }
        })
    }


    override fun getAgence(agenceId: String, callback: AgenceDataSource.GetAgenceCallback)
    {
        EspressoIdlingResource.increment()

        agencesLocalDataSource.getAgence(agenceId ,object : AgenceDataSource.GetAgenceCallback
        {
            override fun onAgenceLoaded(agence: Agence)
            {
                // The caller receives a new Agence with the same field values, not the instance
                // the local source produced.
                val agenceResponse = Agence( agence.id,agence.name,agence.address,agence.phone,agence.email,agence.picture,agence.gps)

                EspressoIdlingResource.decrement() // Set app as idle.

                callback.onAgenceLoaded(agenceResponse)
            }

            // No remote fallback here; a missing local agence is reported through onDataNotAvailable.
            override fun onDataNotAvailable()
            {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable()
            }

        })
    }

    // Only the local source is written; the remote source never sees this agence.
    override fun saveAgence(agence: Agence) {
        cacheAndPerform(agence) {}
        agencesLocalDataSource.saveAgence(agence)
    }

    override fun saveAgences(agences: List<Agence>) {
        agencesLocalDataSource.saveAgences(agences)
    }

    override fun deleteAllAgences() {
        agencesLocalDataSource.deleteAllAgences()
    }

    // Runs every agence through cacheAndPerform with an empty action; an empty list does nothing.
    internal fun refreshCache(agences: List<Agence>) {
        for (agence in agences) {
            cacheAndPerform(agence) {}
        }

    }

    // Builds a field-by-field copy and passes it to perform. Because the function is inline, the
    // lambda runs in the caller's body and no function object is allocated.
    private inline fun cacheAndPerform(agence: Agence, perform: (Agence) -> Unit)
    {
        val cachedAgence =  Agence( agence.id,agence.name,agence.address,agence.phone,agence.email,agence.picture,agence.gps)
        perform(cachedAgence)
    }


}
