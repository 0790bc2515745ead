/*
 * Drives the account step of a registration flow: the user signs up with name, mail and password,
 * signs in with mail and password, logs in through Facebook or LinkedIn, or skips the step when it
 * is not required. The fragment attaches itself to the login manager in onAttach and detaches in
 * onDetach. Clicks call the manager with onLoginResult as the callback, which either marks field
 * errors or, on success, updates the main activity's tab and posts the step data. The step
 * configuration comes from onModuleContentLoaded, and sendRegistrationStepData reads it, so
 * content must load before any skip or login completes. After the data is posted, the fragment
 * removes itself and pushes the next step's content fragment.
 */
package imagina.imaginaconnect.ui.module.registration

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.textfield.TextInputLayout

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.manager.login.LoginManager
import imagina.imaginaconnect.manager.login.entities.LoginResult
import imagina.imaginaconnect.manager.login.entities.UserSignInData
import imagina.imaginaconnect.manager.login.entities.UserSignUpData
import imagina.imaginaconnect.manager.login.impl.LoginManagerImpl.Companion.attach
import imagina.imaginaconnect.manager.login.impl.LoginManagerImpl.Companion.detach
import imagina.imaginaconnect.manager.login.validator.Validator
import imagina.imaginaconnect.manager.login.validator.impl.mail.MailValidator.Companion.mailValidator
import imagina.imaginaconnect.manager.login.validator.impl.password.PasswordValidator.Companion.passwordValidator
import imagina.imaginaconnect.manager.login.validator.impl.text.NonEmptyFieldValidator.Companion.nonEmptyFieldValidator
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.module.registration.RegistrationStepAccount
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.ui.RegistrationStepView
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyEditTextBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment
import imagina.imaginaconnect.ui.module.registration.popup.RegistrationStepAccountEmailPopup

class RegistrationStepAccountFragment : ChildModuleContentFragment(R.layout.fragment_registration_step_account), OnTextChangedListener, View.OnClickListener {
    /**
     * Lazy, so the manager is first created when onAttach attaches this fragment to it.
     */
    private val loginManager: LoginManager by lazy { LoginManager.Factory.create() }

    private lateinit var registrationStepView: RegistrationStepView
    private lateinit var tvTitle: TextView
    private lateinit var btFacebookContainer: FrameLayout
    private lateinit var btFacebook: TextView
    private lateinit var btLinkedinContainer: FrameLayout
    private lateinit var btLinkedin: TextView
    private lateinit var etFirstname: EditText
    private lateinit var etLastname: EditText
    private lateinit var etMail: EditText
    private lateinit var etPassword: TextInputLayout
    private lateinit var btValidate: CircularLoadingButton
    private lateinit var tvAlreadyHaveAccount: TextView
    private lateinit var forgottenPassword: TextView
    private lateinit var btSkipStep: CircularLoadingButton
    private lateinit var registrationStepAccount: RegistrationStepAccount
    /**
     * Set only by showProgressDialog, which runs after a Facebook or LinkedIn success. Null means
     * no dialog is showing; dismissProgressDialog closes it and clears it back to null.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Starts in sign-up and only switchViewState changes it. initializeChildView never calls
     * updateViews, so until the first switch the labels and visibilities stay as the layout
     * defines them.
     */
    private var viewState: ViewState = ViewState.SignUpViewState

    override fun onAttach(context: Context) {
        // Attached before super.onAttach runs, so the manager already holds this fragment when the
        // base class attaches.
        loginManager.attach(this)
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
        loginManager.detach()
    }

    /**
     * Binds and styles the views and wires their listeners. Each text field reports to
     * onTextChanged, which recomputes whether the validate button is enabled.
     */
    override fun initializeChildView(view: View) {
        registrationStepView = view.findViewById(R.id.fragment_registration_step_account_steps)
        tvTitle = view.findViewById(R.id.fragment_registration_step_account_title)

        btFacebookContainer = view.findViewById(R.id.fragment_registration_step_account_facebook_login_container)
        btFacebook = view.findViewById(R.id.fragment_registration_step_account_facebook_login)
        btLinkedinContainer = view.findViewById(R.id.fragment_registration_step_account_linkedin_login_container)
        btLinkedin = view.findViewById(R.id.fragment_registration_step_account_linkedin_login)

        etFirstname = view.findViewById(R.id.fragment_registration_step_account_firstname)
        etLastname = view.findViewById(R.id.fragment_registration_step_account_lastname)
        etMail = view.findViewById(R.id.fragment_registration_step_account_email)
        etPassword = view.findViewById(R.id.fragment_registration_step_account_password_layout)
        btValidate = view.findViewById(R.id.fragment_registration_step_account_validate_button)
        tvAlreadyHaveAccount = view.findViewById(R.id.fragment_registration_step_account_already_have_account)
        btSkipStep = view.findViewById(R.id.fragment_registration_step_account_skip_step)
        forgottenPassword = view.findViewById(R.id.fragment_registration_step_account_forgotten_password)


        registrationStepView.applyCardBackground()
        view.findViewById<View>(R.id.fragment_registration_step_account_container).applyCardBackground()

        btFacebook.setCompoundDrawable(
            R.drawable.ic_facebook,
            CompoundDrawablePosition.Start,
            getDimensionAsInt(R.dimen.spacing_small),
            getDimensionAsInt(R.dimen.action_icon_size)
        )
        btFacebookContainer.applyRoundBackground(getDimension(R.dimen.card_corner_radius), Color.parseColor("#2f477a"))

        btLinkedin.setCompoundDrawable(
            R.drawable.icon_linkedin,
            CompoundDrawablePosition.Start,
            getDimensionAsInt(R.dimen.spacing_small),
            getDimensionAsInt(R.dimen.action_icon_size)
        )
        btLinkedinContainer.applyRoundBackground(getDimension(R.dimen.card_corner_radius), getCompatColor(R.color.linkedin_color))

        etFirstname.applyEditTextBackground()
        etLastname.applyEditTextBackground()
        etMail.applyEditTextBackground()

        btFacebookContainer.setOnClickListener(this)
        btLinkedinContainer.setOnClickListener(this)
        btValidate.setOnClickListener(this)
        tvAlreadyHaveAccount.setOnClickListener(this)
        btSkipStep.setOnClickListener(this)
        // Shown through childFragmentManager with no tag, so the popup belongs to this fragment
        // rather than to the activity.
        forgottenPassword.setOnClickListener { RegistrationStepAccountEmailPopup().show(childFragmentManager, null) }

        etFirstname.addTextChangedListener(this)
        etLastname.addTextChangedListener(this)
        etMail.addTextChangedListener(this)
        // The password field is a TextInputLayout, so the listener goes on its inner EditText. It
        // is skipped if that EditText is null.
        etPassword.editText?.addTextChangedListener(this)
        forgottenPassword.addTextChangedListener(this)

        // Runs once after binding. Both buttons are later started with startAnimation and brought
        // back with resetAnimation.
        btSkipStep.saveInitialState()
        btValidate.saveInitialState()
    }

    /**
     * Skip starts its own animation and posts the step data with no login at all. Validate goes to
     * onSignUpClicked, which chooses sign-up or sign-in from viewState. The social buttons start
     * no animation.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_registration_step_account_already_have_account -> {
                switchViewState()
            }
            R.id.fragment_registration_step_account_facebook_login_container -> {
                loginManager.logInWithFacebook(::onLoginResult)
            }
            R.id.fragment_registration_step_account_skip_step -> {
                btSkipStep.startAnimation()
                sendRegistrationStepData()
            }
            R.id.fragment_registration_step_account_linkedin_login_container -> {
                loginManager.logInWithLinkedin(::onLoginResult)
            }
            R.id.fragment_registration_step_account_validate_button -> onSignUpClicked()
        }
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)
        // Parses the content JSON into the step model that sendRegistrationStepData reads for its
        // order id.
        registrationStepAccount = RegistrationStepAccount.create(moduleContent.getContentJSONObject())

        registrationStepView.steps = registrationStepAccount.configurations.steps
        // Visibility is the inverse of requiredStep. For example, requiredStep = true hides the
        // skip button, so the user must sign up or sign in to continue.
        btSkipStep.setVisibility(!registrationStepAccount.requiredStep)
        dismissLoader()
    }

    /**
     * The text itself is ignored. Any change in a watched field re-runs every validator.
     */
    override fun onTextChanged(text: String) {
        btValidate.isEnabled = shouldEnableSignUpButton()
    }

    // Name fields are only checked while signing up.
    private fun shouldEnableSignUpButton(): Boolean {
        // In sign-in state the first two clauses are true whatever the names hold. With empty
        // names, the result then depends only on the mail and password validators. A missing
        // password EditText is validated as an empty string.
        return (Validator.nonEmptyFieldValidator.validate(etFirstname.text.toString()).isSuccessful || viewState is ViewState.SignInViewState)
                && (Validator.nonEmptyFieldValidator.validate(etLastname.text.toString()).isSuccessful || viewState is ViewState.SignInViewState)
                && Validator.mailValidator.validate(etMail.text.toString()).isSuccessful
                && Validator.passwordValidator.validate(etPassword.editText?.text?.toString() ?: "").isSuccessful
    }

    private fun onSignUpClicked() {
        // The animation starts before the request. onLoginResult resets it on any result that is
        // neither Success nor Loading.
        btValidate.startAnimation()
        when (viewState) {
            is ViewState.SignUpViewState -> {
                loginManager.signUp(
                    UserSignUpData(
                        mail = etMail.text.toString(),
                        password = etPassword.editText?.text?.toString() ?: "",
                        firstName = etFirstname.text.toString(),
                        lastName = etLastname.text.toString()
                    ),
                    ::onLoginResult
                )
            }
            is ViewState.SignInViewState -> loginManager.signIn(
                UserSignInData(
                    mail = etMail.text.toString(),
                    password = etPassword.editText?.text?.toString() ?: ""
                ),
                ::onLoginResult
            )
        }
    }

    /**
     * Loading is ignored and Success goes to onLoginSuccess. Each known error sets a message on
     * its matching field; any other result shows a generic toast.
     */
    private fun onLoginResult(result: LoginResult) {
        Log.w("RegistrationDebug", "onLoginResult -> $result")
        when {
            result is LoginResult.Success -> onLoginSuccess(result)
            result is LoginResult.Loading -> Unit
            result is LoginResult.Error.EmptyFirstNameError -> {
                etFirstname.error = getString(R.string.field_not_empty)
            }
            result is LoginResult.Error.EmptyLastNameError -> {
                etLastname.error = getString(R.string.field_not_empty)
            }
            result is LoginResult.Error.InvalidMailFormatError -> {
                etMail.error = getString(R.string.email_invalid)
            }
            result is LoginResult.Error.EmptyPasswordError -> {
                etPassword.error = getString(R.string.field_not_empty)
            }
            // A duplicate mail is shown on the mail field, just like a bad mail format, but with a
            // different message.
            result is LoginResult.Error.EmailAlreadyInUseError -> {
                etMail.error = getString(R.string.email_already_linked)
            }
            else -> Toast.makeText(context, R.string.error_try_later, Toast.LENGTH_SHORT).show()
        }
        // On Success the button keeps animating until the sendRegistrationStepData callback resets
        // it.
        if (result !is LoginResult.Success && result !is LoginResult.Loading) {
            btValidate.resetAnimation()
        }
    }

    private fun switchViewState() {
        // Flips between the two states and then refreshes the views to match.
        viewState = if (viewState == ViewState.SignUpViewState) ViewState.SignInViewState else ViewState.SignUpViewState
        updateViews(viewState)
    }

    private fun updateViews(viewState: ViewState) {
        etFirstname.setVisibility(viewState.displayNamesField)
        etLastname.setVisibility(viewState.displayNamesField)

        tvTitle.setText(viewState.title)
        btFacebook.setText(viewState.facebookText)
        btLinkedin.setText(viewState.linkedInText)
        btValidate.setText(viewState.validateText)
        tvAlreadyHaveAccount.setText(viewState.switchText)

        // Returning to sign-up shows the name fields again and makes them count, so the enabled
        // state is recomputed. Sign-in shows the forgotten-password link instead.
        if (viewState == ViewState.SignUpViewState) {
            forgottenPassword.setVisibility(false)
            btValidate.isEnabled = shouldEnableSignUpButton()
        } else {
            forgottenPassword.setVisibility(true)
            forgottenPassword.text = getString(R.string.forgot_password)
        }
    }

    /**
     * Facebook and LinkedIn successes open a blocking dialog while the step data is posted. An
     * ImaginaSuccess shows none, because the validate button is already animating. The user id is
     * converted to Int for the activity call.
     */
    private fun onLoginSuccess(result: LoginResult.Success) {
        when {
            result is LoginResult.Success.FacebookSuccess -> showProgressDialog()
            result is LoginResult.Success.LinkedInSuccess -> showProgressDialog()
            result is LoginResult.Success.ImaginaSuccess -> Unit
        }
        (activity as? MainActivity)?.replaceSignUpTabByMyAccount(result.data.userId.toInt())
        sendRegistrationStepData()
    }

    private fun showProgressDialog() {
        // A local copy keeps the null check valid for the whole block.
        val context = context
        if (context != null) {
            progressDialog = ProgressDialog(context, R.style.Theme_AppCompat_Light_Dialog_Alert).apply {
                setTitle(R.string.loading_in_progress)
                setMessage(context.getString(R.string.connection_in_progress))
                // Neither back nor outside touches can close the dialog, so it stays until
                // dismissProgressDialog runs in the web service callback.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                show()
            }
        }
    }

    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    private fun sendRegistrationStepData() {
        // Does nothing when the fragment has no context: no request is made, no dialog is
        // dismissed and no button is reset.
        context?.let {
            // Posts the module content id, a null argument and the step's order id as an Int.
            SynchronizationWebServices.sendRegistrationStepData(
                it,
                moduleContent.id,
                null,
                registrationStepAccount.configurations.orderId.toInt(),
                createCallback(
                    onSuccess = { jsonObject ->
                        removeFragment()
                        jsonObject.optLong("next_step_id").let { nextStepId ->
                            pushFragment(
                                ModuleContentFragment.create(
                                    moduleContentId = nextStepId,
                                    customization = moduleContent.customization,
                                    locationId = moduleContent.locationId.toLong(),
                                    secondaryItemId = registrationStepAccount.configurations.orderId
                                )
                            )
                        }

                        dismissProgressDialog()
                        btSkipStep.resetAnimation()
                        btValidate.resetAnimation()
                    },
                    onFailure = {
                        dismissProgressDialog()
                        btSkipStep.resetAnimation()
                        btValidate.resetAnimation()
                    }
                )
            )
        }
    }
}
