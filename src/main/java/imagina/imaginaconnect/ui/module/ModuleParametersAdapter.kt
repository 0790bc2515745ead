/*
 * Shows module parameter options as form rows and writes the user's answers straight back into the
 * option objects. Each option's type picks the row kind: a free-text field or a spinner of fixed
 * propositions. The adapter inflates the matching layout and calls the holder's bind. Free rows
 * copy every text change into the item at the holder's current position. Spinner rows preselect
 * the stored value and store the chosen proposition's value.
 */
package imagina.imaginaconnect.ui.module

import android.annotation.SuppressLint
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
import imagina.imaginaconnect.models.entities.module.module.ModuleParameters
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class ModuleParametersAdapter : MultipleHeaderAdapter<ModuleParameters.Option, ModuleParametersAdapter.BaseModuleParametersViewHolder>() {

	companion object {
		private const val FREE_TYPE = 0
		private const val ONLY_TYPE = 1
	}

	/**
	 * Lists both row kinds handled by this adapter, alongside whatever the base adapter uses for
	 * its headers.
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

	abstract class BaseModuleParametersViewHolder(view: View) :
		RecyclerView.ViewHolder(view) {
		abstract fun bind(option: ModuleParameters.Option)
	}

	/**
	 * The safe cast skips holders that are not option rows, so they get only the base binding.
	 */
	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		super.onBindViewHolder(holder, position)
		(holder as? BaseModuleParametersViewHolder)?.bind(getItem(position))
	}

	override fun getChildItemViewType(position: Int): Int {
		val option = getItem(position)
		// Only an exact "only" gives a spinner row; any other type, including an unknown one,
		// falls back to free text.
		return if (option.type == "only") ONLY_TYPE else FREE_TYPE
	}

	/**
	 * Inner so the watcher can reach the adapter's getItem and write into the list item, not just
	 * the bound option.
	 */
	inner class FreeViewHolder(view: View) : BaseModuleParametersViewHolder(view) {

		private val etAnswer = view.findViewById<EditText>(R.id.item_welcome_form_free_et_answer)
		private val tvQuestion = view.findViewById<TextView>(R.id.item_welcome_form_free_tv_question)
		private var textWatcher: TextWatcher? = null

		override fun bind(option: ModuleParameters.Option) {
			tvQuestion.text = option.title
			// Drops the previous row's watcher before setText, so setText does not fire it and
			// watchers do not pile up when the holder is recycled.
			textWatcher?.let { etAnswer.removeTextChangedListener(it) }
			etAnswer.setText(option.value)
			textWatcher = object : TextWatcher {
				override fun afterTextChanged(s: Editable?) = Unit

				override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

				override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
					// Looks the item up by the current adapter position at edit time rather than
					// capturing the option.
					getItem(adapterPosition).value = s?.toString() ?: ""
				}
			}.also { etAnswer.addTextChangedListener(it) }
		}
	}

	class OnlyViewHolder(view: View) : BaseModuleParametersViewHolder(view) {

		private val spAnswer = view.findViewById<Spinner>(R.id.item_welcome_form_only_sp_answer)
		private val tvQuestion = view.findViewById<TextView>(R.id.item_welcome_form_only_tv_question)

		override fun bind(option: ModuleParameters.Option) {
			tvQuestion.text = option.title
			// A new adapter is built on every bind, because the propositions differ per option.
			spAnswer.adapter = ModuleParametersDropDownMenuAdapter(itemView.context, option.propositions)
			// select item if value exist
			for (i in option.propositions.indices) {
				// Stored values are matched against proposition values, not titles; for example,
				// value "b" with propositions "a" and "b" selects index 1.
				if (option.value == option.propositions[i].value) {
					spAnswer.setSelection(i)
					break
				}
			}
			// The listener is attached after the preselection; if no proposition matched, the
			// spinner keeps its default selection.
			spAnswer.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
				override fun onNothingSelected(parent: AdapterView<*>?) = Unit

				override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
					val proposition = parent?.getItemAtPosition(position) as? ModuleParameters.Proposition
					// A missing proposition stores an empty string rather than null.
					option.value = proposition?.value ?: ""
				}
			}
		}

		class ModuleParametersDropDownMenuAdapter(context: Context, list: List<ModuleParameters.Proposition>) :
			ArrayAdapter<ModuleParameters.Proposition>(context, R.layout.item_spinner_form, list) {

			override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = internalGetView(position, convertView, parent, true)

			override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = internalGetView(position, convertView, parent, false)

			/**
			 * The closed spinner and its drop-down rows share one layout; a recycled convertView
			 * is reused as is.
			 */
			private fun internalGetView(position: Int, convertView: View?, parent: ViewGroup, isDropDown: Boolean): View {

				@SuppressLint("ViewHolder", "InflateParams")
				val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner_form, parent, false)

				val result = getItem(position)

				v.findViewById<TextView>(R.id.tvSpinner).also {
					it.text = result?.title
					// Only drop-down rows get a white background; both kinds get black text.
					if (isDropDown) it.setBackgroundColor(Color.WHITE)
					it.setTextColor(Color.BLACK)
				}

				return v
			}
		}
	}

}
