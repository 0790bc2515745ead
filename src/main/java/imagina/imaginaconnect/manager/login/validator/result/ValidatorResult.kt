/*
 * Validation outcome: one Success object or an Error subtype; both flags test by type.
 */
package imagina.imaginaconnect.manager.login.validator.result

sealed class ValidatorResult {
    object Success : ValidatorResult()

    sealed class Error : ValidatorResult() {
        object EmptyFieldError : Error()
    }

    val isSuccessful get() = this is Success

    val isError get() = this is Error
}
