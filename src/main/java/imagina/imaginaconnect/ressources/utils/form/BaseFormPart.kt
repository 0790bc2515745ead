/*
 * A titled form section that groups its questions and always reports PART_TYPE. ticketForm must be
 * assigned before it is read.
 */
package imagina.imaginaconnect.ressources.utils.form

import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketForm

open class BaseFormPart(val id: Int, val title: String, val questions: List<BaseFormQuestion<*>>) : BaseFormItem {
    override val type: Int = BaseFormItem.PART_TYPE

    lateinit var ticketForm: RegistrationOrderTicketForm
}
