package imagina.imaginaconnect.ui.module.registration.form.action_handler

import imagina.imaginaconnect.ressources.utils.form.BaseFormQuestion
import imagina.imaginaconnect.ui.module.registration.RegistrationStepFormFragment

/**
 * Specify the result of [RegistrationFormActionHandler]
 */
sealed class RegistrationFormActionHandlerResult {
    /**
     * Call when the file is picked
     */
    data class PickedFile(
        val selectedField: BaseFormQuestion<String>,
        val registrationFileData: RegistrationStepFormFragment.RegistrationFileData,
        val position: Int
    ) : RegistrationFormActionHandlerResult()

    /**
     * Call when the file is deleted
     */
    data class OnFileDeleted(val selectedField: BaseFormQuestion<String>, val position: Int) :
        RegistrationFormActionHandlerResult()
}
