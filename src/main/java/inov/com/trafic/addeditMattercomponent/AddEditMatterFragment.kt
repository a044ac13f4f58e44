/*
 * Shows the form for one matter: a question field, an agence spinner and the activity's save
 * button. Once the activity exists, it gets the view model, wires the button, snackbar and title,
 * and starts loading with the edit id from its arguments. It then redraws whenever the matter or
 * the agence list changes. agenceId is the state shared by all paths: the loaded matter sets it, a
 * spinner choice replaces it, and the button sends it with the question text to saveMatter.
 */
package inov.com.trafic.addeditMattercomponent

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import inov.com.trafic.R
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.utils.setupSnackbar
import kotlinx.android.synthetic.main.add_edit_matter_fragment.view.*

class AddEditMatterFragment : Fragment() {

    private lateinit var viewModel: AddEditMatterViewModel

    companion object {
        fun newInstance(): AddEditMatterFragment = AddEditMatterFragment()

        const val ARGUMENT_EDIT_MATTER_ID = "EDIT_MATTER_ID"
    }

    // 0 means no agence chosen, which matches the id of the prompt entry added at position 0.
    private var agenceId = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_edit_matter_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This cast requires the fragment to be hosted by AddEditMatterActivity.
        viewModel = (activity as AddEditMatterActivity).obtainViewModel()
        setupFab()
        view?.setupSnackbar(this, viewModel.snackbarMessage, Snackbar.LENGTH_LONG)
        setupActionBar()
        // Loading starts before the observers below are added. LiveData hands its latest value to
        // an observer when it becomes active, so values posted in the meantime still arrive.
        loadData()

        viewModel.items.observe(this, Observer { showMatter(it) })
        viewModel.itemsAgence.observe(this, Observer { showAgence(it) })
    }

    private fun showAgence(agences: List<Agence>?) {
        val listItems: MutableList<Agence> = ArrayList()
        // A new list is built on each call, so the prompt is always first and the list passed in
        // is left untouched.
        listItems.add(0, Agence(0, "", "Choose Agence", "", "", "", ""))
        if (agences != null) {
            listItems.addAll(agences)
        }
        val adapter = ArrayAdapter<Agence>(context!!,
                android.R.layout.simple_spinner_dropdown_item,
                listItems)
        view!!.spinner.adapter = adapter
        // The agence shown is the edited matter's, or the prompt; a choice becomes the matter's agence.
        view!!.spinner.setSelection(Math.max(0, listItems.indexOfFirst { it.id == agenceId }))
        view!!.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking the prompt sets agenceId back to 0.
                agenceId = listItems[position].id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun showMatter(matter: Matter?) {
        view!!.matter_question.setText(matter?.question)
        // A null matter keeps the current choice.
        agenceId = matter?.agence_id ?: agenceId
        // The spinner is redrawn because the agence list may have arrived before the matter, and
        // its selection depends on agenceId.
        showAgence(viewModel.itemsAgence.value)
    }


    private fun loadData() {
        // This is null when adding, which start treats as a new matter.
        val matterId = arguments?.getString(ARGUMENT_EDIT_MATTER_ID)
        viewModel.start(matterId)
    }

    private fun setupFab() {
        activity?.run {
            findViewById<FloatingActionButton>(R.id.fab_add_matter)?.apply {
                setImageResource(R.drawable.ic_done)
                setOnClickListener {
                    // The text is read at click time. Empty text is rejected by the view model,
                    // not here.
                    viewModel.saveMatter(agenceId, view!!.matter_question.text.toString())
                }
            }
        }

    }

    private fun setupActionBar() {
        (activity as AppCompatActivity).supportActionBar?.apply {
            val matterId = arguments?.get(ARGUMENT_EDIT_MATTER_ID)
            // The activity always puts this key, so a null value means add.
            setTitle(if (matterId != null) R.string.edit_matter else R.string.add_matter)
        }
    }

    override fun onResume() {
        super.onResume()
        // The token is refreshed on every resume. A save sends whatever token was loaded last.
        viewModel.loadToken()
    }

}
