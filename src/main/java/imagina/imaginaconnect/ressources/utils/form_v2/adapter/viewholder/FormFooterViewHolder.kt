/*
 * Footer row of the form list that holds the validate button and forwards a click to the listener
 * as a ValidateAction.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces.OnFormItemActionListener

class FormFooterViewHolder(
    view: View,
    private val onFormItemActionListener: OnFormItemActionListener
) : RecyclerView.ViewHolder(view) {

    private val btValidate: ImaginaCircularButton = view.findViewById(R.id.item_welcome_form_footer_bt_validate)

    init {
        // The listener is set once at creation because the footer has no bind data, and the button
        // itself travels with the action.
        btValidate.setOnClickListener {
            onFormItemActionListener.onPerformFormItemAction(FormItemAction.ValidateAction(btValidate))
        }
    }
}
