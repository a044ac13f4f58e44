/*
 * Binds each Matter to a row showing its question and reports row clicks to the listener. It reads
 * the list it was given by reference, so the owner must refill that list and then notify the
 * adapter.
 */
package inov.com.trafic.admincomponent

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import inov.com.trafic.R
import inov.com.trafic.data.repository.Matter

class MattersAdapter(
    val matters: List<Matter>,
    val listener: MatterItemUserActionsListener
) : RecyclerView.Adapter<MattersAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.matter_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each bind sets a new click listener that captures this matter, so a recycled row reports
        // the matter it now shows.
        val matter = matters[position]
        with(holder) {
            matterContainer.setTag(matter)
            matterQuestion.setText(matter.question)
            matterContainer.setOnClickListener { listener.onMatterClicked(matter) }
        }
    }

    override fun getItemCount(): Int {
        return matters.size
    }

    /**
     * The views are looked up once per inflated row and reused on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val matterContainer: LinearLayout = itemView.findViewById(R.id.container_matter)
        val matterQuestion: TextView = itemView.findViewById(R.id.txt_matter)

    }
}
