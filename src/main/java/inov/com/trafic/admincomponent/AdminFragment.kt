/*
 * Shows the matter list and sends its clicks to AdminViewModel. It keeps one mutable list that
 * MattersAdapter reads by reference. Each items update from the view model refills that list in
 * place and redraws it. onResume calls start, which reloads the matters. The add button and row
 * clicks go to the view model, which chooses between navigation and a snackbar.
 */
package inov.com.trafic.admincomponent

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import inov.com.trafic.R
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.utils.setupSnackbar

class AdminFragment : Fragment(), MatterItemUserActionsListener {

    private lateinit var viewModel: AdminViewModel

    private lateinit var mattersAdapter: MattersAdapter

    private lateinit var  matters: MutableList<Matter>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_admin, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast means this fragment only works inside AdminActivity; anywhere else it throws.
        viewModel = (activity as AdminActivity).obtainViewModel()

        matters = mutableListOf()

        mattersAdapter = MattersAdapter(matters, this)
        // view is non-null here because onCreateView always returns the inflated layout.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = mattersAdapter
        }

        view?.setupSnackbar(this, viewModel.snackbarMessage, Snackbar.LENGTH_LONG)
        setupFab()

        // items starts as an empty list and the view model only posts non-null lists, so the !!
        // holds.
        viewModel.items.observe(this, Observer {
                showMatters(it!!)
        })
        viewModel.itemsAgence.observe(this, Observer {
        })

    }

    private fun showAgence(agences: List<Agence>?) {
        val items = ArrayList<Agence>()
        items.add(0, Agence(0, "", "Choose Agence", "", "", "", ""))
        agences?.let { items.addAll(it) }

        val adapterSpinner =
            ArrayAdapter<Agence>(context, android.R.layout.simple_spinner_dropdown_item, items)
        view!!.findViewById<AppCompatSpinner>(R.id.spinner).adapter = adapterSpinner
    }
    private fun showMatters(newMatters: List<Matter>) {
        // The list is cleared and refilled, not replaced, because the adapter holds a reference to
        // this same list object. notifyDataSetChanged then rebinds every row.
        matters.clear()
        matters.addAll(newMatters)
        mattersAdapter.notifyDataSetChanged()
    }

    /**
     * Reloads on every resume, for example after the add/edit screen returns. This keeps
     * loadedMatters current for the limit check.
     */
    override fun onResume() {
        super.onResume()
        viewModel.start()
    }

    override fun onMatterClicked(matter: Matter) {
       viewModel.openMatter(matter.id)
    }

    private fun setupFab() {
        // The button is looked up in the activity layout; if it is not found, no click handler is
        // set.
        activity?.findViewById<FloatingActionButton>(R.id.fab_add_task)?.apply {
            // Fab icon
            setImageResource(R.drawable.ic_add)
            // Fab action
            setOnClickListener {
                viewModel.addNewQuestion()
            }
        }
    }

    companion object {
        fun newInstance() = AdminFragment()
    }
}
