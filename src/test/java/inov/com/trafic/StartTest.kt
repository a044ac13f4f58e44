package inov.com.trafic

import android.widget.LinearLayout

import inov.com.trafic.data.source.local.TrackingDatabase
import inov.com.trafic.homecomponent.HomeActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startSyncsTheServerDataAndShowsHome() {
        val database = TrackingDatabase.getInstance(RuntimeEnvironment.getApplication())
        TestHost.waitUntil("the start-up sync") {
            TestHost.query { database.matterDao().getMatters().size == 4 && database.agenceDao().getAgences().size == 2 }
        }
        assertEquals("Nombre approximatif de voiture", TestHost.query { database.matterDao().getMatterById(1)!!.question })

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(home.findViewById<LinearLayout>(R.id.btn_user).isShown)
        assertTrue(home.findViewById<LinearLayout>(R.id.btn_agent).isShown)
    }
}
