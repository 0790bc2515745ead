/*
 * Renders a list of Option questions as a form, using a free-text row or a single-choice spinner
 * row depending on each option's type, and writes every answer back into the Option as the user
 * edits it. onCreateItemViewHolder and getChildItemViewType agree on two view types: "only" maps
 * to ONLY_TYPE and any other type string falls to FREE_TYPE. onBindViewHolder hands the row's
 * Option to the holder's bind, so the Option objects themselves hold the answers and the holders
 * keep no answer state of their own.
 */
package imagina.imaginaconnect.controllers.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.module.ModuleParameters.Option
import imagina.imaginaconnect.models.entities.module.module.ModuleParameters.Proposition
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class ModuleParametersAdapter : MultipleHeaderAdapter<Option, ModuleParametersAdapter.BaseModuleParametersViewHolder>() {

    companion object {
        private const val FREE_TYPE = 0
        private const val ONLY_TYPE = 1
    }

    /**
     * Lists the child view-type codes this adapter produces; getChildItemViewType only ever
     * returns one of these two.
     */
    override val itemViewType = listOf(FREE_TYPE, ONLY_TYPE)

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseModuleParametersViewHolder {
        return if (viewType == ONLY_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_welcome_form_only, parent, false)
            OnlyViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_welcome_form_free, parent, false)
            FreeViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base class binding runs first; the safe cast then binds an Option only to holders
        // that are question rows.
        super.onBindViewHolder(holder, position)
        (holder as? BaseModuleParametersViewHolder)?.bind(getItem(position))
    }

    override fun getChildItemViewType(position: Int): Int {
        // Exact, case-sensitive match, so "Only" or a null type yields FREE_TYPE.
        return if (getItem(position).type == "only") {
            ONLY_TYPE
        } else {
            FREE_TYPE
        }
    }

    /**
     * Common base so onBindViewHolder can bind either row kind through one cast.
     */
    abstract class BaseModuleParametersViewHolder(view: View) : RecyclerView.ViewHolder(view){

        abstract fun bind(option : Option)

    }

    inner class FreeViewHolder(view: View) : BaseModuleParametersViewHolder(view) {

        private val tvQuestion = view.findViewById<TextView>(R.id.item_welcome_form_free_tv_question)
        private val etAnswer = view.findViewById<EditText>(R.id.item_welcome_form_free_et_answer)
        /**
         * Watcher attached by the previous bind, kept so that a recycled row can detach it before
         * showing another Option.
         */
        private var textWatcher: TextWatcher? = null

        override fun bind(option: Option) {
            tvQuestion.text = option.title
            // Detach first so that setText is not taken as a user edit, and so that watchers do
            // not pile up on a recycled row, each writing on every keystroke.
            textWatcher?.let { etAnswer.removeTextChangedListener(it) }
            etAnswer.setText(option.value)
            val watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Looks the Option up by the row's position at edit time rather than capturing
                    // it at bind, so the text lands on the item the row shows now; null text is
                    // stored as an empty string.
                    getItem(adapterPosition).value = s?.toString() ?: ""
                }

                override fun afterTextChanged(s: Editable?) {

                }

            }
            etAnswer.addTextChangedListener(watcher)
            textWatcher = watcher
        }
    }

    /**
     * Not inner, because it needs no adapter access: the listener writes straight into the Option
     * captured by bind.
     */
    class OnlyViewHolder(view: View) : BaseModuleParametersViewHolder(view) {

        private val tvQuestion = view.findViewById<TextView>(R.id.item_welcome_form_only_tv_question)
        private val spAnswer = view.findViewById<Spinner>(R.id.item_welcome_form_only_sp_answer)
        override fun bind(option: Option) {
            tvQuestion.text = option.title
            // A new adapter on every bind, so the spinner lists this Option's propositions and
            // none from the row's previous item.
            spAnswer.adapter = ModuleParametersDropDownMenuAdapter(itemView.context, option.propositions)
            // Selects the first proposition whose value equals the stored answer, e.g. value "b"
            // against propositions a, b, b selects index 1; with no match setSelection is never
            // called.
            for(i in 0 until option.propositions.size) {
                if (option.value == option.propositions[i].value) {
                    spAnswer.setSelection(i)
                    break
                }
            }
            // The chosen proposition's value becomes the answer, or an empty string when the item
            // at that position is not a Proposition.
            spAnswer.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    option.value = (parent?.getItemAtPosition(position) as? Proposition)?.value ?: ""
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }

        /**
         * Shows each Proposition by its title in black, with one layout for both the closed
         * spinner and its open list.
         */
        class ModuleParametersDropDownMenuAdapter(context: Context, list: List<Proposition>) : ArrayAdapter<Proposition>(context, R.layout.item_spinner_form, list) {

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                return internalGetView(position, convertView, parent, true)
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                return internalGetView(position, convertView, parent, false)
            }

            private fun internalGetView(position: Int, convertView: View?, parent: ViewGroup, fromDropDown : Boolean) : View {
                // Reuses the recycled row when one is given, otherwise inflates item_spinner_form.
                val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner_form, parent, false)
                val proposition = getItem(position)
                val tvDropDownItemProposition = view.findViewById<TextView>(R.id.tvSpinner)
                tvDropDownItemProposition.text = proposition?.title
                // Only rows in the open list get a white background; the closed spinner keeps the
                // layout's own.
                if (fromDropDown) {
                    tvDropDownItemProposition.setBackgroundColor(Color.WHITE)
                }
                tvDropDownItemProposition.setTextColor(Color.BLACK)
                return view
            }

        }

    }
}
