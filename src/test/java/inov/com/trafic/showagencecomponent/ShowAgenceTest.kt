/*
 * Checks the agency status screen against the test server. postUpdate sends an agent's answers
 * straight to the server through the app's Retrofit service. ShowAgenceActivity is then expected
 * to show the waiting time's colour as status text, title colour and arrow backgrounds, to reload
 * on the refresh menu item and to open AgenceDetailActivity on a tap. timeAgoBands checks both
 * fragments' getTimeAgo at the edges of each elapsed-time band.
 */
package inov.com.trafic.showagencecomponent

import android.arch.lifecycle.MutableLiveData
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import java.time.Duration
import java.util.Date

import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.agencedetailcomponent.AgenceDetailActivity
import inov.com.trafic.agencedetailcomponent.AgenceDetailFragment
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.source.remote.RetrofitClient
import inov.com.trafic.data.source.remote.TrackingService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An agent's update as EntrerFragment sends it: four answers, only the waiting time's with a colour. */
fun postUpdate(agenceId: Int, waiting: String, color: String, minutesAgo: Int = 0) {
    val api = RetrofitClient.getInstance().create(TrackingService::class.java)
    // Logs in as the seeded admin by pseudo to obtain a bearer token.
    val login = JsonObject().apply { addProperty("username", "admin"); addProperty("password", "admin123") }
    val answers = JsonArray()
    // Question ids run from 1 to 4 (i + 1). The first three contents are fixed, and only index 3,
    // the waiting time, carries the colour.
    listOf("14", "70", "2", waiting).forEachIndexed { i, content ->
        val date = Date(System.currentTimeMillis() - minutesAgo * 60000L)
        answers.add(Gson().toJsonTree(Answer(i + 1, agenceId, content, date, if (i == 3) color else "", 1)))
    }
    // blockingFirst makes both the login and the post synchronous, so the server already holds the
    // answers before a test builds its activity.
    api.setAnswers("Bearer " + api.getAuthorisation(login).blockingFirst().token, answers).blockingFirst()
}

@RunWith(RobolectricTestRunner::class)
class ShowAgenceTest {

    @Test
    fun slotsShowTheAgentUpdateRefreshReloadsAndTapOpensDetail() {
        TestHost.awaitStartSync()
        postUpdate(1, "30mn", "Vert")
        val activity = Robolectric.buildActivity(ShowAgenceActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.txt_title)
        val status = activity.findViewById<TextView>(R.id.txt_sub_title)
        // The "Vert" update is expected to show as "Rapide" with a green title.
        TestHost.waitUntil("the agent's update") { status.text.toString() == "Rapide" }
        assertEquals(activity.resources.getColor(R.color.colorGreen), title.currentTextColor)
        // The update was posted just now, so it falls in the under-one-minute band, with its two
        // spaces kept as written.
        assertEquals("Dernière Info Disponible\nmoins d'une  minute ", activity.findViewById<TextView>(R.id.txt_mise_a_jour_entry).text.toString())
        // Agence 2 has no update, so the exit slot shows its placeholder.
        assertEquals("Pas de mise à jour\npour le moment ...", activity.findViewById<TextView>(R.id.txt_mise_a_jour_exit).text.toString())

        postUpdate(1, "1h 10mn", "Jaune")
        shadowOf(activity).clickMenuItem(R.id.menu_refresh)
        // Advances the main looper's clock by 100 ms so that work the refresh posted with a delay
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        TestHost.waitUntil("the refresh") { status.text.toString() == "Un peu d'attente" }
        assertEquals(activity.resources.getColor(R.color.colorYellew), title.currentTextColor)
        TestHost.waitUntil("the spinner to stop") { !activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing }

        activity.findViewById<View>(R.id.container_details_first).performClick()
        // Runs the click's pending work before reading which activity was started.
        shadowOf(Looper.getMainLooper()).idle()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(AgenceDetailActivity::class.java.name, detail.component!!.className)
        // The first slot belongs to agence 1, so that id is passed as the extra.
        assertEquals(1, detail.getIntExtra(AgenceDetailActivity.EXTRA_AGENCE_ID, -1))
    }

    @Test
    fun colourPicksEachSlotsArrowAndTitleColour() {
        TestHost.awaitStartSync()
        val activity = Robolectric.buildActivity(ShowAgenceActivity::class.java).setup().get()
        // The view model is read directly so that answers can be injected without going through
        // the server.
        val viewModel = activity.obtainViewModel()
        // Waits for both agencies before overwriting the answers, so the screen has slots to
        // paint.
        TestHost.waitUntil("the agencies") { viewModel.itemsAgence.value!!.size == 2 }
        val colours = mapOf("Jaune" to R.color.colorYellew, "Rouge" to R.color.colorRed, "Vert" to R.color.colorGreen, "Noire" to R.color.colorBlack)
        val arrows = listOf(R.drawable.enter_arrow_yellow, R.drawable.enter_arrow_red, R.drawable.enter_arrow_green, R.drawable.enter_arrow_black,
                R.drawable.arrow_yellow, R.drawable.arrow_red, R.drawable.arrow_green, R.drawable.arrow_black)
        // The colours are iterated in order: Jaune, Rouge, Vert, Noire, then the unknown Bleu,
        // with i running from 0 to 4.
        for ((i, colour) in (colours.keys + "Bleu").withIndex()) {
            (viewModel.itemsAnswer as MutableLiveData).value = listOf(1, 2).map { Answer(4, it, "", Date(), colour, 1) }
            // createdFromResId gives the drawable resource each background was loaded from.
            val shown = listOf(R.id.container_first, R.id.container_second).map { shadowOf(activity.findViewById<View>(it).background).createdFromResId }
            // An unknown colour keeps the previous (black) arrows and title colour.
            assertEquals(listOf(arrows[minOf(i, 3)], arrows[minOf(i, 3) + 4]), shown)
            // Bleu is not a key, so the expected title colour falls back to colorBlack.
            val titleColour = activity.resources.getColor(colours[colour] ?: R.color.colorBlack)
            assertEquals(titleColour, activity.findViewById<TextView>(R.id.txt_title).currentTextColor)
            assertEquals(titleColour, activity.findViewById<TextView>(R.id.txt_title_second).currentTextColor)
        }
    }

    @Test
    fun timeAgoBands() {
        val context = RuntimeEnvironment.getApplication()
        // Keys are elapsed minutes and values the expected text. Neighbouring keys such as 44/45,
        // 89/90 and 1439/1440 sit on both sides of a band edge. A linked map keeps them in that
        // order.
        val bands = linkedMapOf(0 to "moins d'une  minute", 1 to "il y a 1 mn", 44 to "il y a 44 mn",
                45 to "il y a environ une heure", 89 to "il y a environ une heure", 90 to "il y a environ 2 heures",
                119 to "il y a environ 2 heures", 179 to "il y a environ 3 heures", 1439 to "il y a environ 24 heures",
                1440 to "il y a un jour", 2879 to "il y a un jour", 2880 to "il y a  2 jours", 43199 to "il y a  30 jours",
                43200 to "il y a environ un mois", 86399 to "il y a environ un mois", 86400 to "2 mois", 525599 to "12 mois",
                525600 to "il y a environ un an", 914399 to "il y a environ un an", 914400 to "il y a environ 2 ans",
                1051199 to "il y a environ 2 ans", 1576800 to "il y a environ 3 ans")
        for ((minutes, expected) in bands) {
            // The extra 1000 ms puts each date one second past the whole minute, so time that
            // passes during the call cannot push it back into the band below.
            val date = Date(System.currentTimeMillis() - minutes * 60000L - 1000)
            // ShowAgenceFragment joins the label with a newline and AgenceDetailFragment with a
            // space. Both end in a space.
            assertEquals("$minutes", "Dernière Info Disponible\n$expected ", ShowAgenceFragment().getTimeAgo(date, context))
            assertEquals("$minutes", "Dernière Info Disponible $expected ", AgenceDetailFragment().getTimeAgo(date, context))
        }
        // A date one minute in the future gives null, and so does a null date on the next line.
        assertNull(ShowAgenceFragment().getTimeAgo(Date(System.currentTimeMillis() + 60000), context))
        assertNull(AgenceDetailFragment().getTimeAgo(null, context))
    }
}
