/*
 * Callback through which the form view holders report user actions, each wrapped as a
 * FormItemAction value.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces

import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.FormItemAction

interface OnFormItemActionListener {
    fun onPerformFormItemAction(item: FormItemAction)
}
