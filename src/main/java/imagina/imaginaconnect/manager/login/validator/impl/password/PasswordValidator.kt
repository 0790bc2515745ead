/*
 * Password check that only rejects the empty string; any other input, including spaces only,
 * returns Success without further rules.
 */
package imagina.imaginaconnect.manager.login.validator.impl.password

import imagina.imaginaconnect.manager.login.validator.Validator
import imagina.imaginaconnect.manager.login.validator.result.ValidatorResult

interface PasswordValidator : Validator<String> {

    companion object : PasswordValidator {
        override fun validate(input: String): ValidatorResult {
            return if (input.isEmpty()) {
                return ValidatorResult.Error.EmptyFieldError
            } else {
                ValidatorResult.Success
            }
        }

        /**
         * Makes Validator.passwordValidator return this companion instance.
         */
        val Validator.Companion.passwordValidator: PasswordValidator
            get() = PasswordValidator
    }
}
