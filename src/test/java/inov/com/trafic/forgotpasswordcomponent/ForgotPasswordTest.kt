/*
 * Drives ForgotPasswordActivity through Robolectric, with the answers coming from the test server.
 * Each case types a pseudo, clicks send and waits for the toast or snackbar that the screen shows.
 */
package inov.com.trafic.forgotpasswordcomponent

import android.content.Intent
import android.view.View
import android.widget.EditText

import inov.com.trafic.R
import inov.com.trafic.TestHost

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Builds and sets up a fresh activity on each call, fills the pseudo field and clicks send. It
     * returns the activity so its snackbar can be read afterwards.
     */
    private fun send(pseudo: String) = Robolectric.buildActivity(ForgotPasswordActivity::class.java,
            Intent(app, ForgotPasswordActivity::class.java)).setup().get().apply {
        findViewById<EditText>(R.id.edt_pseudo).setText(pseudo)
        findViewById<View>(R.id.btn_forgot_password).performClick()
    }

    @Test
    fun knownPseudoShowsTheServersMessageAndEmptyPseudoShowsChampsEmpty() {
        send("admin")
        // The request is asynchronous, so the latest toast is polled until it carries the server's
        // message for a known pseudo.
        TestHost.waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "Un nouveau mot de passe a été envoyé à votre adresse e-mail" }

        // An empty pseudo is expected to give the local champs_empty string as a snackbar.
        val empty = send("")
        TestHost.waitUntil("the snackbar") {
            TestHost.snackbar(empty) == app.getString(R.string.champs_empty)
        }
    }

    /** The server answers code 400 in the body for an unknown pseudo; its message is shown too. */
    @Test
    fun unknownPseudoShowsTheServersRefusal() {
        send("personne")
        TestHost.waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "Aucun compte ne correspond à ce pseudo" }
    }
}
