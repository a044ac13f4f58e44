/*
 * Hosts the forgot-password screen: onCreate sets the layout and a toolbar with an up arrow, then
 * places the form fragment in the content frame. That fragment later calls obtainViewModel here,
 * so the view model belongs to this activity.
 */
package inov.com.trafic.forgotpasswordcomponent

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import inov.com.trafic.R
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

class ForgotPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        setupActionBar(R.id.toolbar) {
            title = getString(R.string.action_forgot_password)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        replaceFragmentInActivity(findOrCreateViewFragment(), R.id.contentFrame)

    }

    private fun findOrCreateViewFragment(): Fragment {
        // Reuses a fragment the manager has already restored into the frame, such as after a
        // configuration change, so a second instance is not created.
        return supportFragmentManager.findFragmentById(R.id.contentFrame) ?: ForgotPasswordFragment.newInstance()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like the back button and closes this screen.
        onBackPressed()
        return true
    }

    fun obtainViewModel(): ForgotPasswordViewModel = obtainViewModel(ForgotPasswordViewModel::class.java)
}
