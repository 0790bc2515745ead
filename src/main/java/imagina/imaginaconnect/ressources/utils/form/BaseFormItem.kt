/*
 * Gives every form entry an integer type code, so parts and each question kind share one
 * distinguishing property.
 */
package imagina.imaginaconnect.ressources.utils.form

interface BaseFormItem {

    companion object {
        const val PART_TYPE = 0
        const val FREE_QUESTION_TYPE = 1
        const val ONLY_QUESTION_TYPE = 2
        const val MULTI_QUESTION_TYPE = 3
        const val FILE_QUESTION_TYPE = 4
        const val DATE_QUESTION_TYPE = 7
    }

    val type: Int
}
