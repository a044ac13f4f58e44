/*
 * Defines three fixed constants, ADMIN, AGENT and USER, with no fields or methods.
 */
package inov.com.trafic.utils

enum class Type {
    ADMIN, AGENT, USER
}
