/*
 * Opens AgenceDetailActivity for an agence id and checks what it shows: the agence's fields, the
 * colour and age of its latest update, and one row per question holding the latest answer. Updates
 * are first posted to ApiServer and then pulled into Room by a sync, so the screen reads them
 * locally. A second test opens an id that no agence has.
 */
package inov.com.trafic.agencedetailcomponent

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import java.time.Duration

import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.data.source.local.TrackingDatabase
import inov.com.trafic.utils.EspressoIdlingResource
import inov.com.trafic.showagencecomponent.postUpdate
import inov.com.trafic.utils.TrackingRepository

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgenceDetailTest {

    @Test
    fun showsTheAgencyItsQuestionsAndLatestUpdate() {
        TestHost.awaitStartSync()
        // Agence 1 gets two updates and agence 2 gets one. The second update of agence 1, Jaune,
        // is the latest one, and it is the one the screen must show.
        postUpdate(1, "30mn", "Vert", 90)
        postUpdate(1, "1h 10mn", "Jaune")
        postUpdate(2, "2h", "Rouge")
        TrackingRepository().syncProgrammesNow()
        val answerDao = TrackingDatabase.getInstance(RuntimeEnvironment.getApplication()).answerDao()
        // Three updates of four answers each make twelve rows once the sync has stored them.
        TestHost.waitUntil("the answers synced") { TestHost.query { answerDao.getAnswers().size == 12 } }

        val intent = Intent(RuntimeEnvironment.getApplication(), AgenceDetailActivity::class.java).putExtra("AGENCE_ID", 1)
        val activity = Robolectric.buildActivity(AgenceDetailActivity::class.java, intent).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewUser)
        TestHost.waitUntil("the details") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // a frame lays the list out
            text(R.id.txt_email) == "Un peu d'attente" && list.childCount == 4
        }
        assertEquals("ENTRÉE", text(R.id.txt_direction))
        assertEquals("Numéro de téléphone : 71 000 001", text(R.id.txt_tel))
        assertEquals("Adresse Postale : Gare maritime, voie d'entrée", text(R.id.txt_adresse))
        // The yellow background follows from the Jaune colour of the latest update.
        assertEquals(activity.resources.getColor(R.color.colorYellew), (activity.findViewById<View>(R.id.container_color).background as ColorDrawable).color)
        // Only the text's first line is compared, and the doubled space is part of the expected
        // text.
        assertEquals("Dernière Info Disponible moins d'une  minute  ", text(R.id.txt_detail_mise_a_jour).substringBefore("\n"))
        val rows = (0 until 4).map { i -> listOf(R.id.txt_user_matter, R.id.txt_user_under_matter, R.id.txt_user_answer)
                .joinToString("|") { list.getChildAt(i).findViewById<TextView>(it).text } }
        assertEquals(listOf("Nombre|approximatif de voiture |14", "Longueur|de la file d'attente (en m) |70",
                "Nombre|BATTAH |2", "Durée|estimée d'attente |1h 10mn"), rows)
    }

    /** An agency that is not stored leaves the screen blank, without a crash. */
    @Test
    fun unknownAgencyLeavesTheScreenBlank() {
        TestHost.awaitStartSync()
        val intent = Intent(RuntimeEnvironment.getApplication(), AgenceDetailActivity::class.java).putExtra("AGENCE_ID", 9)
        val activity = Robolectric.buildActivity(AgenceDetailActivity::class.java, intent).setup().get()
        // The idling resource at zero means every lookup the screen started has finished, so the
        // empty text below is the final state and not one read too early.
        TestHost.waitUntil("the lookups") { EspressoIdlingResource.countingIdlingResource.isIdleNow }
        assertEquals("", activity.findViewById<TextView>(R.id.txt_direction).text.toString())
    }
}
