/*
 * Welcome form entries report which of the four companion view-type codes they use through
 * getType.
 */
package imagina.imaginaconnect.controllers.adapter

interface WelcomeFormItem {

    fun getType(): Int

    companion object {
        const val PART_TYPE = 0
        const val FREE_QUESTION_TYPE = 1
        const val ONLY_QUESTION_TYPE = 2
        const val MULTI_QUESTION_TYPE = 3
    }
}
