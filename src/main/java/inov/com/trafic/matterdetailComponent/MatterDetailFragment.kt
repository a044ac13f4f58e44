/*
 * Shows the question of the loaded matter and forwards the user's edit and delete actions to the
 * MatterDetailViewModel obtained through MatterDetailActivity. The matter id travels in the
 * arguments set by newInstance and is handed to the ViewModel on every onResume, so the matter is
 * reloaded each time the screen returns to the foreground.
 */
package inov.com.trafic.matterdetailComponent

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import inov.com.trafic.R
import inov.com.trafic.data.repository.Matter

/**
 * Main UI for the matter detail screen.
 */
class MatterDetailFragment : Fragment() {

    private lateinit var viewModel: MatterDetailViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.matter_detail_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setHasOptionsMenu(true)

        // setupFab runs before viewModel is assigned. That works because the click listener reads
        // viewModel only when clicked, after the assignment below.
        setupFab()

        viewModel = (activity as MatterDetailActivity).obtainViewModel()

        viewModel.matter.observe(this, Observer {
            showMatter(it)
        })
    }

    private fun setupFab() {
        // The edit button is looked up in the activity's layout rather than this fragment's view,
        // and the safe calls skip the listener when it is absent.
        activity?.findViewById<View>(R.id.fab_edit_matter)?.setOnClickListener {
            viewModel.editMatter()
        }
    }

    private fun showMatter(matter: Matter?) {
        // Populate the matter detail
        val textDetail = view!!.findViewById<TextView>(R.id.matter_detail)
        textDetail.text = matter?.question.toString()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_delete -> {
                viewModel.deleteMatter()
                true
            }
            else -> false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.matterdetail_fragment_menu, menu)
    }

    override fun onResume() {
        super.onResume()
        viewModel.start(arguments?.getString(ARGUMENT_MATTER_ID))
    }

    companion object {
        const val REQUEST_EDIT_MATTER = 1
        const val ARGUMENT_MATTER_ID = "TASK_ID"

        /**
         * The key written here must match the one onResume reads back with arguments?.getString.
         */
        fun newInstance(matterId: String) = MatterDetailFragment().apply {
            arguments = Bundle().apply {
                putString (ARGUMENT_MATTER_ID, matterId)
            }
        }
    }
}
