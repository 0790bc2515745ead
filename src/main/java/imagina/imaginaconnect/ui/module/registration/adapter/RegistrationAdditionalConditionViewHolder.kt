/*
 * Shows one additional registration condition as a row with a tinted checkbox, HTML content in a
 * WebView and an optional price label. bind fills all three, and the checkbox listener reports
 * user changes with the bound entity, skipping changes made by bind itself.
 */
package imagina.imaginaconnect.ui.module.registration.adapter

import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.animsh.animatedcheckbox.AnimatedCheckBox

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.registration.RegistrationAdditionalCondition
import imagina.imaginaconnect.ui.common.Utils
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

class RegistrationAdditionalConditionViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    private val ckbox = itemView.findViewById<AnimatedCheckBox>(R.id.item_registration_additional_condition_ck)
    private val wvCondition = itemView.findViewById<WebView>(R.id.item_registration_additional_condition_wv)
    private val tvPrice = itemView.findViewById<TextView>(R.id.item_registration_additional_condition_price_tv)
    /**
     * True only while bind sets the checkbox state, so the listener ignores that change.
     */
    private var binding = false

    /**
     * Binds the data of [RegistrationAdditionalCondition] to the views of this [RegistrationAdditionalConditionViewHolder]
     *
     * @param entity -> [RegistrationAdditionalCondition]
     */
    fun bind(
        entity: RegistrationAdditionalCondition,
        listener: RegistrationFormAdapter.OnAdditionalConditionClickedListener,
        mainColor: Int,
        submitted: Boolean,
        currency: String,
        orderPrice: Double
    ) {
        ckbox.setCheckedColor(mainColor)
        // On a recycled row the previous bind's listener is still attached here, so without the
        // flag a change could be reported for the old entity.
        binding = true
        ckbox.isChecked = entity.checked == 1
        binding = false

        // Replaced on every bind so the callback carries the entity currently shown.
        ckbox.setOnCheckedChangeListener(object : AnimatedCheckBox.OnCheckedChangeListener {
            override fun onCheckedChanged(checkBox: AnimatedCheckBox, isChecked: Boolean) {
                if (!binding) listener.OnAdditionalConditionClicked(entity, isChecked)
            }
        })

        wvCondition.settings.javaScriptEnabled = true
        // Submitted true, required 1 and checked 0 takes this branch with the extra "red"
        // argument; checked 1 takes the plain one.
        if (submitted && entity.required == 1 && entity.checked != 1) {
            wvCondition.loadDataWithBaseURL(
                null,
                Utils.loadSimpleWebViewContent(entity.content, "red"),
                "text/html",
                "UTF-8",
                null
            )
        } else {
            wvCondition.loadDataWithBaseURL(
                null,
                Utils.loadSimpleWebViewContent(entity.content),
                "text/html",
                "UTF-8",
                null
            )
        }

        if (entity.price > 0) {

            // priceType 1 shows numericPrice and the currency, then price as a percentage in
            // brackets; any other type shows price with the currency.
            tvPrice.text = if (entity.priceType == 1) {
                val priceAmount = entity.numericPrice
                "$priceAmount $currency (${entity.price}%)"
            } else {
                val priceAmount = entity.price
                "$priceAmount $currency"
            }

            tvPrice.setVisibility(true)
        } else {
            tvPrice.setVisibility(false)
        }
    }
}
