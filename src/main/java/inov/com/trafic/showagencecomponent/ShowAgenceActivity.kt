/*
 * Hosts the agency status screen: it sets up the toolbar with an up arrow, puts a
 * ShowAgenceFragment in the content frame, and opens AgenceDetailActivity each time the view
 * model's agenceDetails emits. The fragment gets its view model through this activity's
 * obtainViewModel. A tap the fragment hands to that view model can therefore come back here as
 * navigation.
 */
package inov.com.trafic.showagencecomponent

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import inov.com.trafic.R
import inov.com.trafic.agencedetailcomponent.AgenceDetailActivity
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

class ShowAgenceActivity : AppCompatActivity() {
    private lateinit var viewModel: ShowAgenceViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_agence)
        setupActionBar(R.id.toolbar) {
            setTitle("Information Trafic")
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        viewModel = obtainViewModel()

        // findOrCreateViewFragment reuses a fragment already sitting in the frame after a
        // recreation, so the same fragment is put back rather than a fresh one.
        replaceFragmentInActivity(
                findOrCreateViewFragment(),
                R.id.contentFrame
        )

        viewModel = obtainViewModel().apply {
            // The activity is the lifecycle owner, so navigation only fires while this screen is
            // active.
            agenceDetails.observe(this@ShowAgenceActivity, Observer<Agence>{agence ->
                navigateDetailsAgence(agence)
            })
        }
    }

    private fun navigateDetailsAgence(agence: Agence?) {
        val intent = Intent(this@ShowAgenceActivity, AgenceDetailActivity::class.java)
        // The detail screen receives only the agency id, under EXTRA_AGENCE_ID.
        intent.putExtra(AgenceDetailActivity.EXTRA_AGENCE_ID, agence!!.id)
        startActivity(intent)
    }

    private fun findOrCreateViewFragment(): Fragment {
        // The fragment manager restores fragments after a configuration change, so looking here
        // first avoids building a second instance.
        var fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            fragment = ShowAgenceFragment.newInstance()
        }
        return fragment
    }
    fun obtainViewModel(): ShowAgenceViewModel {
        return obtainViewModel(ShowAgenceViewModel::class.java)
    }
    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

}
