/*
 * Declares two constants, DISABLE and ENABLE, for other code to switch on.
 */
package inov.com.trafic.agentComponent

enum class LocationEnum{
    DISABLE,ENABLE
}
