package inov.com.trafic.agentComponent

import android.content.Context
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import inov.com.trafic.R
import inov.com.trafic.data.entity.StatusAgence
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter

class AgentAnswerAdapter(val context: Context, val matters: List<Matter>, val answers: List<Answer>, val listener: InfoItemListener) : RecyclerView.Adapter<AgentAnswerAdapter.ViewHolder>() {

    // Icons shown for each matter, indexed by position
    val iconMatter = intArrayOf(R.drawable.car_nbre, R.drawable.car_longeur, R.drawable.battah, R.drawable.chrono_duree)

    // Usually involves inflating a layout from XML and returning the holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {


        // Inflate the custom layout
        val viewItem = LayoutInflater.from(parent.context).inflate(R.layout.answer_item, parent, false)

        // Return a new holder instance
        return ViewHolder(viewItem)
    }


    // Involves populating data into the item through holder
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Get the data model based on position
        val matter: Matter = matters[position]

        viewHolder.matterid.text = matter.id.toString()
        // iconMatter has four entries, so matters may hold at most four items; a fifth position
        // would throw an index error.
        viewHolder.img_icon_matter.setImageResource(iconMatter[position])
        viewHolder.matterQuestion.text = matter.question

        // Holders are recycled, so the field is cleared first; otherwise a row with no matching
        // answer would keep the previous row's text.
        viewHolder.answerQuestion.setText("")
        if (answers.size != 0) {
            // Every answer is checked, so if several share this question_id, the last one in the
            // list wins.
            for (answer in answers) {
                if (answer.question_id == matter.id) {
                    Log.i("AgentAnswerAdapter", answer.content)

                    viewHolder.answerQuestion.setText(answer.content)
                }
            }
        }

        // The listener is replaced on every bind, so a recycled holder reports its current
        // position, not an old one.
        viewHolder.img_information.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener.onInfoSelected(position)
            }
        })
    }

    // Return the total count of items
    override fun getItemCount(): Int {
        // The row count follows matters; answers only fill in rows and never add any.
        return matters.size
    }

    interface InfoItemListener {
        fun onInfoSelected(position: Int)
    }

    private fun splitQuestion(question: String): List<String> = question.split(" ")

    /**
     * Returns the position of the last spinner item whose key matches the answer's color, or 0 if none matches.
     */
    private fun refreshSpinner(answerSpinner: AppCompatSpinner?, answer: Answer): Int {
        var position = 0
        for (i in 0 until (answerSpinner?.count ?: Int.MAX_VALUE)) {
            // Every spinner item must be a StatusAgence, or this cast throws.
            val statusAgence = answerSpinner?.getItemAtPosition(i) as StatusAgence

            // Whitespace around either key is ignored, so " red" matches "red".
            if (statusAgence.key.trim() == answer.color.trim()) {
                position = i
            }
        }
        return position
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        val matterContainer: LinearLayout = itemView.findViewById(R.id.container_matter)
        val matterQuestion: TextView = itemView.findViewById(R.id.txt_matter)
        val img_icon_matter: ImageView = itemView.findViewById(R.id.img_icon_matter)
        val answerQuestion: EditText = itemView.findViewById(R.id.txt_answer)
        val matterid: TextView = itemView.findViewById(R.id.txt_id)
        val answerSpinner: AppCompatSpinner = itemView.findViewById(R.id.spinner_situation)
        val answerComment: TextView = itemView.findViewById(R.id.txt_commenter)
        val img_information: ImageView = itemView.findViewById(R.id.img_information)
    }
}
