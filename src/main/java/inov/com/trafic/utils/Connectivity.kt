/*
 * Names the two network states, connected and disconnected.
 */
package inov.com.trafic.utils

enum class Connectivity {
    DISCONNECTED, CONNECTED
}
