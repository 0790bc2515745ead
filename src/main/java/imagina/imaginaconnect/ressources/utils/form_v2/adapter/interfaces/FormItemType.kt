/*
 * Gives each form list item an integer view-type code, with the known codes kept as constants in
 * the companion object.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.interfaces

interface FormItemType {

    val itemType: Int

    /**
     * The nine codes are distinct values from 0 to 8.
     */
    companion object {
        const val PART_TYPE = 0
        const val FREE_TYPE = 1
        const val ONLY_TYPE = 2
        const val MULTI_TYPE = 3
        const val PROPOSITION_TYPE = 4
        const val MULTI_ADDITIONAL_ANSWER_TYPE = 5
        const val ONLY_PICKER_TYPE = 6
        const val ONLY_PROPOSITION_TYPE = 7
        const val ONLY_ADDITIONAL_ANSWER_TYPE = 8
    }
}
