/*
 * Callback through which an implementer receives the string of a selected spinner item.
 */
package inov.com.trafic.agentComponent

interface StatusItemSelectListener {
    fun onSelectSpinner(item:String)
}
