/*
 * Pairs a form field with its row position while a file pick is pending.
 */
package imagina.imaginaconnect.ui.module.registration.form.action_handler

import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion

data class SelectedFileData(val selectedField: BaseFormQuestion<String>?, val selectedPosition: Int) {
    companion object {
        /**
         * Null field, position -1: no pick pending.
         */
        val empty = SelectedFileData(selectedField = null, selectedPosition = -1)
    }
}
