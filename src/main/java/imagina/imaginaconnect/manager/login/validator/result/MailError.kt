/*
 * Mail-specific failures, nested under ValidatorResult.Error so isError covers them.
 */
package imagina.imaginaconnect.manager.login.validator.result

sealed class MailError: ValidatorResult.Error() {
    object InvalidMailFormatError : MailError()
}
