// Stand-in for Fabric (not served by any registry): does nothing but let App start.
package io.fabric.sdk.android

import android.content.Context

object Fabric {

    @JvmStatic
    fun with(context: Context, vararg kits: Any) {
    }
}
