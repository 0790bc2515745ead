/*
 * Generic validation contract; its empty companion receives extension properties from
 * implementations.
 */
package imagina.imaginaconnect.manager.login.validator

import imagina.imaginaconnect.manager.login.validator.result.ValidatorResult

interface Validator<T> {

    fun validate(input: T): ValidatorResult

    companion object
}
