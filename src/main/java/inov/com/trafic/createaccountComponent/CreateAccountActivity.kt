/*
 * Hosts the registration screen: it places a CreateAccountFragment in the content frame under a
 * toolbar with an up arrow and holds the CreateAccountViewModel the fragment also uses. The
 * fragment reaches that view model by calling this activity's obtainViewModel. Two view-model
 * events end the screen: a close event just finishes it, while any userConnected change finishes
 * it and opens AgentAnswerActivity.
 */
package inov.com.trafic.createaccountComponent

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import inov.com.trafic.R
import inov.com.trafic.agentComponent.AgentAnswerActivity
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

class CreateAccountActivity : AppCompatActivity() {

    private lateinit var viewModel: CreateAccountViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_account)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        setupActionBar(R.id.toolbar) {
            setTitle(getString(R.string.register))
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Set up the CreateAccountFragment.
        replaceFragmentInActivity(findOrCreateViewFragment(), R.id.contentFrame)

        viewModel = obtainViewModel().apply {
            closeActivityEvent.observe(this@CreateAccountActivity, Observer {
                // A null result from getContentIfNotHandled skips closing, so only an event with
                // content finishes the activity.
                it?.getContentIfNotHandled()?.let {
                    closePage()
                }
            })
            userConnected.observe(this@CreateAccountActivity, Observer {
                loginActivity()
            })
        }
    }

    private fun loginActivity() {
        finish()
        val intent = Intent(this@CreateAccountActivity, AgentAnswerActivity::class.java)
        startActivity(intent)
    }

    private fun closePage() {
        finish()

    }

    /**
     * Takes the fragment the manager already holds for the frame, as after a rotation, and builds
     * a new one only when there is none.
     */
    private fun findOrCreateViewFragment(): Fragment {
        return supportFragmentManager.findFragmentById(R.id.contentFrame)
                ?: CreateAccountFragment.newInstance()
    }

    /**
     * The up arrow behaves like back; returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun obtainViewModel(): CreateAccountViewModel {
        return obtainViewModel(CreateAccountViewModel::class.java)
    }

}
