package inov.com.trafic

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView

import inov.com.trafic.homecomponent.HomeActivity

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start in its host (README): App runs against the stand-in server, then HomeActivity,
 * the manifest's MAIN/LAUNCHER entry, opens as a launcher would open it; its buttons are printed.
 * Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, launch).setup().get()
        val buttons = listOf(R.id.btn_user, R.id.btn_agent).map {
            (activity.findViewById<ViewGroup>(it).getChildAt(0) as TextView).text
        }
        println("${activity.javaClass.simpleName} shows: ${activity.title} ${buttons.joinToString(" ") { "[$it]" }}")
    }
}
