/*
 * Shared mutable settings: an admin role name and a distance value.
 */
package inov.com.trafic.utils

class Constants {

    companion object {
        var ROLE_ADMIN = "ROLE_ADMIN"

        var CONTRAINT_DISTANCE = 3000
    }
}
