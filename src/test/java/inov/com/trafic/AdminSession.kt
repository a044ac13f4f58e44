package inov.com.trafic

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import inov.com.trafic.data.entity.ResponseToken
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.TokenDataSource
import inov.com.trafic.data.repository.UserDataSource

import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment

/** What the question screens' tests share: the admin's stored token, snackbars. */
object AdminSession {

    /** Logs the seed admin in through the app's repositories and stores the token as LoginViewModel does. */
    fun logIn(): String {
        val app = RuntimeEnvironment.getApplication()
        var token = ""
        Injection.provideUserRepository(app).getToken("admin@trafic.local", "admin123", object : UserDataSource.GetTokenCallback {
            override fun onTokenLoaded(responseToken: ResponseToken) { token = responseToken.token }
            override fun onDataNotAvailable(code: Int) = fail("login refused: $code")
        })
        TestHost.waitUntil("the login") { token.isNotEmpty() }
        Injection.provideTokenRepository(app).run { deleteToken(); saveToken(Token(token)) }
        if (readToken() != token) fail("token not stored")
        return token
    }

    /** Reads the stored token; reads are served in order, so an earlier read by a screen has arrived too. */
    fun readToken(): String? {
        var read: String? = null
        var done = false
        Injection.provideTokenRepository(RuntimeEnvironment.getApplication()).getToken(object : TokenDataSource.GetTokenCallback {
            override fun onTokenLoaded(token: Token) { read = token.token; done = true }
            override fun onTokenAvailable() { done = true }
        })
        TestHost.waitUntil("the token read") { done }
        return read
    }

    fun snackbarTexts(activity: Activity): List<String> {
        fun texts(view: View): List<String> = when {
            view.id == android.support.design.R.id.snackbar_text -> listOf((view as TextView).text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(activity.window.decorView)
    }
}
