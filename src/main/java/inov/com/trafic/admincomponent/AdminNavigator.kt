/*
 * Implemented by AdminActivity; addNewQuestion opens the screen that adds a matter.
 */
package inov.com.trafic.admincomponent

interface AdminNavigator {

    fun addNewQuestion()

}
