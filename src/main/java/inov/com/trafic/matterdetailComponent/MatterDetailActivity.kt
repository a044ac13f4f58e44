/*
 * Hosts the matter detail fragment, reads the matter id from its launching Intent, and turns the
 * ViewModel's delete and edit commands into activity results and navigation. The fragment triggers
 * those commands on the ViewModel it gets through this activity's obtainViewModel, and the
 * observers subscribed in onCreate act on them here. Editing runs in AddEditMatterActivity,
 * started for a result. When it reports the expected code, this screen sets its own result and
 * closes, as it also does after a delete.
 */
package inov.com.trafic.matterdetailComponent

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

import inov.com.trafic.R
import inov.com.trafic.addeditMattercomponent.AddEditMatterActivity
import inov.com.trafic.addeditMattercomponent.AddEditMatterFragment
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

/**
 * Display a matter's details by showing a [MatterDetailFragment].
 */
class MatterDetailActivity : AppCompatActivity(), MatterDetailNavigator {

    private lateinit var viewModel: MatterDetailViewModel

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matter_detail)

        // Set up the toolbar.
        setupActionBar(R.id.toolbar) {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        // The fragment is created or reused before the ViewModel is obtained here, because the
        // fragment fetches the ViewModel itself later, in onActivityCreated.
        replaceFragmentInActivity(findOrCreateViewFragment(), R.id.contentFrame)

        viewModel = obtainViewModel()

        subscribeToNavigationChange(viewModel)
    }

    private fun subscribeToNavigationChange(viewModel: MatterDetailViewModel) {
        viewModel.deleteMatterCommand.observe(this, Observer {
            it?.getContentIfNotHandled()?.let { onMatterDeleted() }
        })

        viewModel.editMatterCommand.observe(this, Observer {
            it?.getContentIfNotHandled()?.let { onStartEditMatter() }
        })
    }

    /**
     * After recreation, the fragment manager already holds the fragment with its original
     * arguments, so the Intent extra is read only when no fragment is found.
     */
    private fun findOrCreateViewFragment(): Fragment {
        var fragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        if (fragment == null) {
            val matterId = intent.getStringExtra(EXTRA_MATTER_ID)

            fragment = MatterDetailFragment.newInstance(matterId)
        }
        return fragment
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // If the matter was edited, pass the result on and close the detail screen
        if (REQUEST_EDIT_MATTER == requestCode && Activity.RESULT_FIRST_USER + 1 == resultCode) {
            setResult(Activity.RESULT_FIRST_USER + 3)
            finish()
        }
    }

    override fun onMatterDeleted() {
        // Return to list
        setResult(Activity.RESULT_FIRST_USER + 2)
        finish()
    }

    override fun onStartEditMatter() {
        // Start an add/edit screen
        val matterId = intent.getStringExtra(EXTRA_MATTER_ID)
        val intent = Intent(this, AddEditMatterActivity::class.java).apply {
            putExtra(AddEditMatterFragment.ARGUMENT_EDIT_MATTER_ID, matterId)
        }
        startActivityForResult(intent, REQUEST_EDIT_MATTER)
    }

    /**
     * Obtains the [MatterDetailViewModel] for this activity.
     */
    fun obtainViewModel(): MatterDetailViewModel = obtainViewModel(MatterDetailViewModel::class.java)

    companion object {
        const val EXTRA_MATTER_ID = "MATTER_ID"
        // This is the request code matched in onActivityResult. MatterDetailFragment declares its
        // own constant with the same value, but this one is what this activity uses.
        const val REQUEST_EDIT_MATTER = 1
    }
}
