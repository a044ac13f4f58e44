package inov.com.trafic

import android.widget.LinearLayout

import inov.com.trafic.homecomponent.HomeActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startSyncsTheServerDataAndShowsHome() {
        TestHost.awaitStartSync()
        assertEquals("Nombre approximatif de voiture", TestHost.query { TestHost.database.matterDao().getMatterById(1)!!.question })

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertTrue(home.findViewById<LinearLayout>(R.id.btn_user).isShown)
        assertTrue(home.findViewById<LinearLayout>(R.id.btn_agent).isShown)
    }
}
