package imagina.imaginaconnect.ui.module.registration.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.registration.RegistrationAdditionalCondition

/**
 * Lists the additional conditions of a registration. Every row shares the same listener, colour,
 * submitted flag, currency and order price, so changing any of these means building a new adapter.
 */
class RegistrationAdditionalConditionAdapter(
    private val dataSet: List<RegistrationAdditionalCondition>,
    private val onAdditionalConditionActionListener: RegistrationFormAdapter.OnAdditionalConditionClickedListener,
    private val mainColor: Int,
    private var submitted: Boolean,
    private val currency: String,
    private val orderPrice: Double
) :
    RecyclerView.Adapter<RegistrationAdditionalConditionViewHolder>() {

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RegistrationAdditionalConditionViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_registration_additional_condition, viewGroup, false)

        return RegistrationAdditionalConditionViewHolder(view)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(viewHolder: RegistrationAdditionalConditionViewHolder, position: Int) {

        // Only the item differs between rows. The submitted flag decides whether required
        // conditions that are still unchecked are highlighted.
        viewHolder.bind(
            dataSet[position],
            onAdditionalConditionActionListener,
            mainColor,
            submitted,
            currency,
            orderPrice
        )
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = dataSet.size
}
