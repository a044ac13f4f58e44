/*
 * Checks HomeActivity's two buttons while a network is reported: btn_user starts
 * ShowAgenceActivity and btn_agent starts LoginActivity. With no active network, btn_user starts
 * nothing and shows the prompt_internet snackbar instead.
 */
package inov.com.trafic.homecomponent

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View

import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.logincomponent.LoginActivity
import inov.com.trafic.showagencecomponent.ShowAgenceActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun consultOpensStatusOrAsksForNetworkAndAgentOpensLogin() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.btn_user).performClick()
        // nextStartedActivity consumes the intent, so the next assertion sees only what the
        // following click started.
        assertEquals(ShowAgenceActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<View>(R.id.btn_agent).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // Setting the shadow's active network info to null makes ConnectivityManager report no
        // connection.
        shadowOf(home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        home.findViewById<View>(R.id.btn_user).performClick()
        // Running the main looper's pending work comes before checking that nothing was started
        // and reading the snackbar.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(home).nextStartedActivity)
        assertEquals(home.getString(R.string.prompt_internet),
                TestHost.snackbar(home))
    }
}
