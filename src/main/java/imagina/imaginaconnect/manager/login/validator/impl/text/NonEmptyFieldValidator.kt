/*
 * Text check returning EmptyFieldError for an empty string and Success for anything else, so "   "
 * counts as filled in.
 */
package imagina.imaginaconnect.manager.login.validator.impl.text

import imagina.imaginaconnect.manager.login.validator.Validator
import imagina.imaginaconnect.manager.login.validator.result.ValidatorResult

interface NonEmptyFieldValidator : Validator<String> {

    companion object : NonEmptyFieldValidator {
        override fun validate(input: String): ValidatorResult {
            return if (input.isEmpty()) {
                ValidatorResult.Error.EmptyFieldError
            } else {
                ValidatorResult.Success
            }
        }

        /**
         * Makes Validator.nonEmptyFieldValidator return this companion instance.
         */
        val Validator.Companion.nonEmptyFieldValidator: NonEmptyFieldValidator
            get() = NonEmptyFieldValidator
    }

}
