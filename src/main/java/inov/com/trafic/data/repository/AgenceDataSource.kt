/*
 * Callback contract shared by the repository and its local and remote sources: reads report
 * results or onDataNotAvailable through a listener, while saves and deletes return nothing.
 */
package inov.com.trafic.data.repository

interface AgenceDataSource
{

    interface LoadAgencesCallback
    {
        fun onAgencesLoaded(agences:List<Agence>)
        fun onDataNotAvailable()
    }

    interface GetAgenceCallback
    {
        fun onAgenceLoaded(agence: Agence)
        fun onDataNotAvailable()
    }

    fun getAgencesLocal(callback : LoadAgencesCallback)
    fun getAgences(callback : LoadAgencesCallback)

    fun getAgence(agenceId:String,callback: GetAgenceCallback)


    fun saveAgences(agences: List<Agence>)
    fun saveAgence(agence: Agence)


    fun deleteAllAgences()


}
