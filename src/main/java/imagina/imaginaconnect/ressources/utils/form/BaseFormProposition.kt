/*
 * Holds one selectable answer with its availability, price and option counts, where -1 counts mean
 * unset. The factory builds a placeholder with id -1.
 */
package imagina.imaginaconnect.ressources.utils.form

open class BaseFormProposition(
        val id: Int,
        val title: String,
        var isAvailable: Boolean = true,
        val isChargeable: Boolean = false,
        val price: Double = 0.0,
        var optionsCount: Int = -1,
        val initialCount: Int = -1
) {
    companion object {
        const val DEFAULT_PROPOSITION_ID = -1

        fun createDefaultProposition(title: String): BaseFormProposition {
            return BaseFormProposition(DEFAULT_PROPOSITION_ID, title)
        }
    }
}
