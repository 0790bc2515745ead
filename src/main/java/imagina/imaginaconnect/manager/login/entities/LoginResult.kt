/*
 * Models every login outcome as a closed hierarchy: loading states for each social provider,
 * successes carrying LoginResultData and tagged by source, and named error cases, so callers can
 * match exhaustively with when.
 */
package imagina.imaginaconnect.manager.login.entities

sealed class LoginResult {

    sealed class Loading: LoginResult() {
        object FacebookLoading: Loading()
        object LinkedInLoading: Loading()
    }

    /**
     * All three success kinds expose the same data property from this base, so callers can read it
     * without checking which source succeeded.
     */
    sealed class Success(val data: LoginResultData): LoginResult() {
        class ImaginaSuccess(data: LoginResultData) : Success(data)
        class FacebookSuccess(data: LoginResultData) : Success(data)
        class LinkedInSuccess(data: LoginResultData) : Success(data)
    }

    sealed class Error: LoginResult() {
        object EmptyMailError : Error()
        object InvalidMailFormatError : Error()
        object EmptyPasswordError : Error()
        object EmptyFirstNameError : Error()
        object EmptyLastNameError : Error()
        object EmailNotFoundError : Error()
        object MismatchingCredentialsError : Error()
        object EmailAlreadyInUseError : Error()
        object OldAccountError : Error()
        object CannotRetrieveMailError : Error()
        object EmptyFieldError : Error()
        object UnknownError : Error()
        object LinkedinConnectionError : Error()
        object FacebookConnectionError : Error()
    }
}
