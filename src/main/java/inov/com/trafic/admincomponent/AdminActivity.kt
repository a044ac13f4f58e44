/*
 * Hosts the admin screen and turns view-model events into screen launches. It places AdminFragment
 * in the content frame. Clicks in that fragment reach AdminViewModel, which posts an event; the
 * observers here start the add/edit or detail screen for a result. That result is passed back to
 * handleActivityResult, which picks the snackbar message.
 */
package inov.com.trafic.admincomponent

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import inov.com.trafic.R
import inov.com.trafic.addeditMattercomponent.AddEditMatterActivity
import inov.com.trafic.matterdetailComponent.MatterDetailActivity
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

class AdminActivity : AppCompatActivity(), AdminNavigator {

    private lateinit var viewModel: AdminViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin)
        setupActionBar(R.id.toolbar) {
            setTitle("Administrateur")
        }
        setupViewFragment()

        // The observers are bound to this activity's lifecycle. A null event or null content skips
        // the let block, so nothing opens.
        val viewModel = obtainViewModel().apply {
            // Subscribe to "new matter" event
            newMatterEvent.observe(this@AdminActivity, Observer {
                it?.getContentIfNotHandled()?.let {
                    this@AdminActivity.addNewQuestion()
                }
            })
            // Subscribe to "open matter" event
            openMatterEvent.observe(this@AdminActivity, Observer {
                it?.getContentIfNotHandled()?.let {
                    openMatterDetails(it)
                }
            })
        }
        // onActivityResult reads this field, so it must be set here in onCreate, before any result
        // can arrive.
        this.viewModel = viewModel
    }

    private fun setupViewFragment() {
        var adminFragment = supportFragmentManager.findFragmentById(R.id.contentFrame)
        // After a configuration change the fragment manager restores the old fragment, so a new
        // one is added only when the frame is empty.
        if (adminFragment == null) {
            // Create the fragment
            adminFragment = AdminFragment.newInstance()
            replaceFragmentInActivity(adminFragment, R.id.contentFrame)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        viewModel.handleActivityResult(requestCode, resultCode)
    }

    override fun addNewQuestion() {
        val intent = Intent(this, AddEditMatterActivity::class.java)
        // REQUEST_CODE (1) must match the branch in AdminViewModel.handleActivityResult, or no
        // snackbar follows.
        startActivityForResult(intent, AddEditMatterActivity.REQUEST_CODE)
    }

    /**
     * matterId is the matter's Int id as a string, sent as the "MATTER_ID" extra.
     */
    private fun openMatterDetails(matterId: String) {
        val intent = Intent(this, MatterDetailActivity::class.java)
        intent.putExtra(MatterDetailActivity.EXTRA_MATTER_ID, matterId)
        // The detail screen also uses request code 1, so its result codes go through the same
        // branch of handleActivityResult as the add screen.
        startActivityForResult(intent, 1)
    }

    fun obtainViewModel(): AdminViewModel = obtainViewModel(AdminViewModel::class.java)
}
