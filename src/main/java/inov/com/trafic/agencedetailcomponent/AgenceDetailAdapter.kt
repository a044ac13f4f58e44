package inov.com.trafic.agencedetailcomponent

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import inov.com.trafic.R
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter

class AgenceDetailAdapter(val matters : List<Matter>,
                          val answers : List<Answer>):RecyclerView.Adapter<AgenceDetailAdapter.ViewHolder>(){

    //icon container
    val iconMatter = intArrayOf(R.drawable.car_nbre ,
                                R.drawable.car_longeur, R.drawable.battah ,R.drawable.chrono_duree)

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val matterContainer : LinearLayout = itemView.findViewById(R.id.container_matter)
        val matterQuestion : TextView = itemView.findViewById(R.id.txt_user_matter)
        val answerQuestion : TextView = itemView.findViewById(R.id.txt_user_answer)
        val img_icon_matter : ImageView = itemView.findViewById(R.id.img_icon_matter)
        val txt_user_under_matter: TextView = itemView.findViewById(R.id.txt_user_under_matter)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.answer_user_item,parent,false)
        return ViewHolder(view)
    }

    /**
     * The row count follows matters only; answers just fill those rows.
     */
    override fun getItemCount(): Int {
        return matters.size
    }

    //split the question into words; the words after the first one become the under txtview text
    private fun splitQuestion(question : String):List<String>{
            return question.split(" ")
    }

    /**
     * When several answers carry this matter's id, the last one in the list is shown.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // iconMatter holds four icons, so matters must have at most four entries, in icon order,
        // or the icon lookup goes out of bounds.
        val matter = matters[position]

        //image icon matter
        holder.img_icon_matter.setImageResource(iconMatter[position])

        //container id
        holder.matterContainer.tag = matter.id

        //splitting question
        var line_answer : String = ""
        // Example: "Nombre de voitures" gives the title "Nombre" and the under text "de voitures "
        // with a trailing space. split always yields at least one element, so index 0 exists. A
        // one-word question leaves the under text empty.
        val splitStrList: List<String> = splitQuestion(matter.question)
        for (i in 1 .. splitStrList.size - 1){
          line_answer +=  splitStrList[i]+" "
        }
        //Matter question
                holder.matterQuestion.text = splitStrList[0]
        //rest of the question under the matter
                 holder.txt_user_under_matter.text = line_answer

        //if answers of this matter is not empty
        if(!answers.isEmpty()){
            // A matter with no answer in the list shows none, not a recycled row's answer.
            holder.answerQuestion.text = ""

            //walk through answers and get its question_id
            for(answer in answers){
                //the answer's question_id is the matter id, so show its content on the same line
                  if(answer.question_id == matter.id ) holder.answerQuestion.text = answer.content
            }
        }
        else{
            //if not let the answer view empty
            holder.answerQuestion.text = ""
        }

    }
}
