/*
 * Exposes whether the GPS location provider is enabled as a Boolean LiveData, updated on each
 * provider-change broadcast while observed.
 */
package inov.com.trafic.utils

import android.arch.lifecycle.LiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.util.Log

class LocationLiveData(private val context: Context) : LiveData<Boolean>() {

    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {

            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider is checked, so another location provider being on still yields
            // false.
            val locationState = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            Log.i("LocationLiveData", locationState.toString())
            value = locationState

        }

    }

    /**
     * Registering sets no value itself; the value changes only when a provider-change broadcast
     * arrives.
     */
    override fun onActive() {
        val filter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(locationReceiver, filter)
    }

    override fun onInactive() {
        context.unregisterReceiver(locationReceiver)
    }
}
