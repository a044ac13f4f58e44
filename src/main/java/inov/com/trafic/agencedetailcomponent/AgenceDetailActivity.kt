/*
 * Hosts the agency detail screen: it sets up a toolbar with up navigation, then fills the content
 * frame with a detail fragment. That fragment is either the one already attached there or a new
 * one built from the agency id in the launching intent. Up navigation is routed to back handling.
 */
package inov.com.trafic.agencedetailcomponent

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import inov.com.trafic.R
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

class AgenceDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agence_detail)

        setupActionBar(R.id.agence_detail_toolbar) {
            title = "Information détaillée"
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        //finding frag and populate it
        replaceFragmentInActivity(findOrCreateViewFragment(),R.id.contentFrame)
    }

    private fun findOrCreateViewFragment(): Fragment {
        // After recreation the fragment manager still holds the earlier fragment, so it is
        // returned instead of building a new one. A missing EXTRA_AGENCE_ID gives the new fragment
        // -1.
        return supportFragmentManager.findFragmentById(R.id.contentFrame)?: AgenceDetailFragment.newInstance(intent.getIntExtra(EXTRA_AGENCE_ID,-1))
    }

    companion object {
        const  val EXTRA_AGENCE_ID = "AGENCE_ID"
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun obtainViewModel():AgenceDetailViewModel{
        return obtainViewModel<AgenceDetailViewModel>(AgenceDetailViewModel::class.java)
    }
}
