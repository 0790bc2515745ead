/*
 * Collects a first and last name as one step of sign-up. The factory stores the sign-up record and
 * an optional deep link record in arguments, and onCreate reads them back. onCreateView then
 * inflates the layout, styles it, wires the button and prefills the fields from the deep link
 * record. When both fields are non-empty, the button copies the names into the sign-up record and
 * opens the password step, either through Util or with a fragment transaction. Views are bound as
 * lateinit fields in onCreateView, so modifyColor and the other view methods may only be called
 * after it, which the view listener signals.
 */
package imagina.imaginaconnect.controllers.fragment.authentication

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.vansuita.gaussianblur.GaussianBlur
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.account.OnViewInitializeListener
import imagina.imaginaconnect.controllers.fragment.account.Util
import imagina.imaginaconnect.manager.deeplink.DeepLinkUserInformation
import imagina.imaginaconnect.models.entities.InscriptionInformations
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ui.common.resources.getCompatColor

class InscriptionNameFragment : Fragment(), MainActivity.CustomToolbarListener {

    private lateinit var etFirstName: EditText
    private lateinit var etLastName: EditText
    private lateinit var btNextStep: Button
    private lateinit var ivBackground: AppCompatImageView
    /**
     * Sign-up record read from arguments and replaced by a copy holding the typed names on each
     * valid click; the click handler dereferences it with !!, so it must be non-null by then.
     */
    private var informations: InscriptionInformations? = null
    /**
     * Optional record whose names prefill the two fields once the view exists.
     */
    private var deepLinkUserInformation: DeepLinkUserInformation? = null
    /**
     * Called once at the end of onCreateView, after the views are bound, styled and wired.
     */
    private var listener: OnViewInitializeListener? = null
    /**
     * Only forwarded to the password step when the host passes Util.isMainActivity.
     */
    private var onAuthenticationListener: AuthenticationFragment.OnAuthenticationListener? = null
    private lateinit var tvNameInscription: TextView

    override fun enableCustomToolbar(activity: MainActivity) {
        activity.supportActionBar?.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getParcelable with a class argument exists from API 33; older versions use the
            // untyped overload.
            informations = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(INSCRIPTION_INFORMATION_KEY, InscriptionInformations::class.java)
            } else {
                it.getParcelable<InscriptionInformations>(INSCRIPTION_INFORMATION_KEY)
            }

            deepLinkUserInformation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(DEEP_LINK_USER_INFORMATION_KEY, DeepLinkUserInformation::class.java)
            } else {
                it.getParcelable<DeepLinkUserInformation>(DEEP_LINK_USER_INFORMATION_KEY)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val fragment = inflater.inflate(R.layout.fragment_inscription_name, container, false)

        // Must run first: customPage and onClickListener read the lateinit view fields it sets.
        initialize(fragment)
        customPage()
        onClickListener()

        listener?.onViewInitialize()
        // When the fragment came from a deep link, its names fill the fields, and the user can
        // still edit them before tapping next.
        deepLinkUserInformation?.let {
            etFirstName.setText(it.firstName)
            etLastName.setText(it.lastName)
        }

        return fragment
    }

    fun initialize(fragment: View) {
        etFirstName = fragment.findViewById(R.id.etFirstNameInscription)
        etLastName = fragment.findViewById(R.id.etNameInscription)
        btNextStep = fragment.findViewById(R.id.btNextStepName)
        ivBackground = fragment.findViewById(R.id.ivBackground)
        tvNameInscription = fragment.findViewById(R.id.tvNameInscription)
    }



    fun customPage() {
        // Dimensions come back in pixels as Float; the stroke is truncated to whole pixels and
        // widened back for the calls, so 1.5 becomes 1 and then 1.0.
        val strokeThickness = resources.getDimension(R.dimen.button_auth_stroke_size).toInt()
        val radius = resources.getDimension(R.dimen.default_edit_text_radius).toInt()
        val context = context

        Tools.roundBackgroundCorner(
            context,
            btNextStep,
            resources.getCompatColor(R.color.colorBlueMedium),
            resources.getDimension(R.dimen.button_auth_corner_radius),
            strokeThickness.toFloat()
        )
        Tools.roundBackgroundCorner(
            context,
            etFirstName,
            Color.WHITE,
            radius.toFloat(),
            strokeThickness.toFloat()
        )
        Tools.roundBackgroundCorner(
            context,
            etLastName,
            Color.WHITE,
            radius.toFloat(),
            strokeThickness.toFloat()
        )

        // The home background is blurred from the drawable each time the view is created.
        ivBackground.setImageBitmap(
            GaussianBlur.with(context)
                .render(R.drawable.imagina_home_background)
        )


        etFirstName.requestFocus()

        // Open the keyboard on the first name field
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as
                InputMethodManager
        // toggleSoftInput flips the keyboard state, so it shows the keyboard here only if it is
        // currently hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    fun onClickListener() {

        btNextStep.setOnClickListener {
            // Nothing else happens when a field is empty; checkError has already marked the empty
            // fields.
            if (checkError()) {
                // copy keeps every other value of the sign-up record and replaces only the two
                // names, so earlier steps carry forward.
                informations =
                    informations!!.copy(
                        firstName = etFirstName.text.toString(),
                        lastName = etLastName.text.toString()
                    )

                val activity = activity
                // When the host passes Util.isMainActivity, the password step gets the
                // authentication listener and a view listener that switches it to white with black
                // text. Otherwise it is added on launching_frame with neither.
                if (Util.isMainActivity(activity)) {
                    val fragment = InscriptionPasswordFragment.create(informations!!)
                    fragment.setOnAuthenticationListener(onAuthenticationListener)
                    fragment.setOnViewInitializeListener {
                        fragment.modifyColor(Color.WHITE, Color.BLACK)
                    }
                    Util.pushFragmentWithoutTag(activity, fragment)
                } else {

                    // activity is null once the fragment is detached, and then no transaction is
                    // made.
                    if (activity != null) {
                        val transaction = activity.supportFragmentManager.beginTransaction()
                        // addToBackStack(null) lets Back return to this name step.
                        transaction.add(
                            R.id.launching_frame,
                            InscriptionPasswordFragment.create(informations!!)
                        )
                            .addToBackStack(null).commit()
                    }
                }

            }
        }
    }

    /**
     * Checks both fields instead of stopping at the first, so each empty one shows its error at
     * once and stale errors are cleared on filled ones. For example, a filled first name and an
     * empty last name give false, with an error only on the last name. A field holding only spaces
     * counts as filled, because isEmpty does not trim.
     */
    fun checkError(): Boolean {
        var result = true

        if (etFirstName.text.isEmpty()) {
            etFirstName.error = resources.getText(R.string.field_not_empty)
            result = false
        } else {
            etFirstName.error = null
        }

        if (etLastName.text.isEmpty()) {
            etLastName.error = resources.getText(R.string.field_not_empty)
            result = false
        } else {
            etLastName.error = null
        }

        return result
    }

    /**
     * Replaces the blurred image with a flat color and redraws both fields with that color,
     * textColor and a 1 pixel stroke. The views must already be bound, so call it only after
     * onCreateView.
     */
    fun modifyColor(color: Int, textColor: Int) {
        ivBackground.setImageBitmap(null)
        ivBackground.background = null
        ivBackground.setBackgroundColor(color)
        tvNameInscription.setTextColor(textColor)

        val radius = resources.getDimension(R.dimen.default_edit_text_radius).toInt()

        Tools.roundBackgroundCorner(
            context,
            etFirstName,
            color,
            textColor,
            radius.toFloat(),
            1f
        )

        Tools.roundBackgroundCorner(
            context,
            etLastName,
            color,
            textColor,
            radius.toFloat(),
            1f
        )
    }

    /**
     * Only takes effect if set before onCreateView runs, since the listener is called there once.
     */
    fun setOnViewInitializeListener(listener: OnViewInitializeListener?) {
        this.listener = listener
    }

    fun setOnAuthenticationListener(onAuthenticationListener: AuthenticationFragment.OnAuthenticationListener?) {
        this.onAuthenticationListener = onAuthenticationListener
    }

    companion object {
        private const val INSCRIPTION_INFORMATION_KEY = "inscription_information"
        private const val DEEP_LINK_USER_INFORMATION_KEY = "deep_link_user_information"

        /**
         * Puts both values into the arguments bundle that onCreate reads.
         */
        @JvmStatic
        fun create(informations: InscriptionInformations, deepLinkUserInformation: DeepLinkUserInformation?): InscriptionNameFragment {
            return InscriptionNameFragment().apply {
                // Kept in arguments so both values survive fragment recreation and are read back
                // in onCreate. The deep link value may be null.
                arguments = Bundle().apply {
                    putParcelable(INSCRIPTION_INFORMATION_KEY,informations)
                    putParcelable(DEEP_LINK_USER_INFORMATION_KEY, deepLinkUserInformation)
                }
            }
        }
    }
}
