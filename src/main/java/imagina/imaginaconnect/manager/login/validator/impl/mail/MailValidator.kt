/*
 * Rejects empty input first, then input that fails Android's email-address pattern, and otherwise
 * succeeds; the companion object is the validator instance.
 */
package imagina.imaginaconnect.manager.login.validator.impl.mail

import android.util.Patterns
import imagina.imaginaconnect.manager.login.validator.Validator
import imagina.imaginaconnect.manager.login.validator.result.MailError
import imagina.imaginaconnect.manager.login.validator.result.ValidatorResult

interface MailValidator: Validator<String> {

    companion object: MailValidator {
        override fun validate(input: String): ValidatorResult {
            return if (input.isEmpty()) {
                return ValidatorResult.Error.EmptyFieldError
            } else if (!Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
                return MailError.InvalidMailFormatError
            } else {
                ValidatorResult.Success
            }
        }

        /**
         * Makes Validator.mailValidator return this companion instance.
         */
        val Validator.Companion.mailValidator: MailValidator
            get() = MailValidator
    }
}
