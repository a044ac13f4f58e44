/*
 * Hosts the add/edit matter form. On create it sets up the toolbar with an up arrow and places the
 * form fragment in the content frame. It then watches the view model's save event and finishes
 * with a result when a save succeeds. The fragment gets its view model by calling this activity's
 * obtainViewModel, which is how the save it starts reaches this activity.
 */
package inov.com.trafic.addeditMattercomponent

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import inov.com.trafic.R
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

class AddEditMatterActivity : AppCompatActivity() {

    companion object {
        const val REQUEST_CODE = 1
    }

    /**
     * The toolbar's up arrow acts like Back, so leaving this way never sets the saved result.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_edit_matter)

        // Set up the toolbar.
        setupActionBar(R.id.toolbar) {

            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // Show fragment
        replaceFragmentInActivity(obtainViewFragment(), R.id.contentFrame)
        // The observer is bound to this activity's lifecycle, so it stops when the activity is
        // destroyed.
        subscribeToNavigationChanges()
    }


    private fun subscribeToNavigationChanges() {
        obtainViewModel().matterUpdatedEvent.observe(this, Observer { onMatterSaved() })
    }

    private fun onMatterSaved() {
        // Result code the caller checks for a saved matter
        setResult(2)
        finish()
    }


    /**
     * findFragmentById returns the fragment that was restored after a recreation, so no second
     * copy is added. Only a new fragment copies the edit id from the launching intent, and that id
     * is null when adding.
     */
    private fun obtainViewFragment(): Fragment {
        // View Fragment
        val fragment =
                supportFragmentManager.findFragmentById(R.id.contentFrame) ?:
                AddEditMatterFragment.newInstance().apply {
                    arguments = Bundle().apply {
                        putString(AddEditMatterFragment.ARGUMENT_EDIT_MATTER_ID, intent.getStringExtra(
                                AddEditMatterFragment.ARGUMENT_EDIT_MATTER_ID))
                    }
                }
        return fragment
    }


    fun obtainViewModel() = obtainViewModel(AddEditMatterViewModel::class.java)

}
