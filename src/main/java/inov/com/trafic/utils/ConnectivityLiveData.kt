/*
 * Exposes network connectivity as a Boolean LiveData, listening for connectivity broadcasts only
 * while it has active observers.
 */
package inov.com.trafic.utils

import android.arch.lifecycle.LiveData
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

class ConnectivityLiveData(private val context : Context) : LiveData<Boolean>(){

    private val networkReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent?) {
           val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
           val networkInfo = connectivityManager.activeNetworkInfo
            // True only when an active network exists and reports connected; missing network info
            // gives false.
            value = networkInfo != null && networkInfo.isConnected
        }

    }

    override fun onActive() {
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkReceiver,intentFilter)
    }

    override fun onInactive() {
        // Pairs with the registration in onActive, so the receiver is held only while observed.
        context.unregisterReceiver(networkReceiver)
    }
}
