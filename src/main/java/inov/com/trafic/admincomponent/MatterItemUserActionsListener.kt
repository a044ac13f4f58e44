/*
 * MattersAdapter calls this with a clicked row's matter; AdminFragment implements it.
 */
package inov.com.trafic.admincomponent

import inov.com.trafic.data.repository.Matter

interface MatterItemUserActionsListener {
    fun onMatterClicked(matter: Matter)
}
