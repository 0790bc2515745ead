/*
 * Pairs the sign-up and sign-in screens with their titles, social-login labels, submit and switch
 * texts, and whether a names field is shown. Both states use the same reset-password text, so a
 * screen can be switched by swapping the object.
 */
package imagina.imaginaconnect.ui.module.registration

import androidx.annotation.StringRes
import imagina.imaginaconnect.R

sealed class ViewState(val displayNamesField: Boolean,
                       @StringRes val title: Int,
                       @StringRes val facebookText: Int,
                       @StringRes val linkedInText: Int,
                       @StringRes val validateText: Int,
                       @StringRes val switchText: Int,
                       @StringRes val forgottenText: Int) {

    /**
     * Sign-up is the only state that shows the names field.
     */
    object SignUpViewState : ViewState(true,
            R.string.registration,
            R.string.sign_up_with_facebook,
            R.string.sign_up_with_linkedin,
            R.string.sign_up,
            R.string.already_account_sign_in,
            R.string.reset_password)

    /**
     * Sign-in hides the names field and offers a switch to account creation.
     */
    object SignInViewState : ViewState(false,
            R.string.a_log_in,
            R.string.sign_in_with_facebook,
            R.string.sign_in_with_linkedin,
            R.string.sign_in,
            R.string.dont_own_account,
            R.string.reset_password)
}
