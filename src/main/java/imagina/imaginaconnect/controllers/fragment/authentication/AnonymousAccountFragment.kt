/*
 * Landing screen for a signed-out user: a four-page carousel plus buttons that open settings,
 * sign-up or sign-in. Deep link data from the arguments can open sign-in or sign-up at once, and
 * its user information is passed to those screens. onCreateView binds the views, styles them and
 * sets the listeners before it acts on the deep link, because the simulated clicks only work once
 * the listeners exist.
 */
package imagina.imaginaconnect.controllers.fragment.authentication

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.synnapps.carouselview.CarouselView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.SettingFragment
import imagina.imaginaconnect.controllers.fragment.account.Util
import imagina.imaginaconnect.manager.deeplink.DeepLinkData
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground

class AnonymousAccountFragment: Fragment(), MainActivity.CustomToolbarListener {

    private lateinit var btSettings: ImaginaCircularButton
    private lateinit var btCreateAccount: ImaginaCircularButton

    private lateinit var btConnection: ImaginaCircularButton
    private lateinit var carouselView: CarouselView

    private var deepLinkData: DeepLinkData? = null

    /**
     * The three arrays run in parallel, indexed by carousel position, so they must keep the same
     * length; pageCount is taken from carouselImages alone.
     */
    private val carouselImages = intArrayOf(R.drawable.logo_connect, R.drawable.world_pin, R.drawable.shop_location, R.drawable.pins)
    private val carouselTitle = intArrayOf(R.string.imagina, R.string.more_than_1000_places, R.string.universal_application, R.string.bluetooth_technology)
    private val carouselContent = intArrayOf(R.string.carousel_1, R.string.carousel_2, R.string.carousel_3, R.string.carousel_4)

    companion object {
        private const val DEEP_LINK_DATA_KEY = "deep_link_user_information"

        @JvmStatic
        fun create(deepLinkData: DeepLinkData?) = AnonymousAccountFragment()
            .apply {
                arguments = bundleOf(DEEP_LINK_DATA_KEY to deepLinkData)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // From API 33 the typed getParcelable is used; older versions fall back to the untyped
            // call.
            deepLinkData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(DEEP_LINK_DATA_KEY, DeepLinkData::class.java)
            } else {
                it.getParcelable(DEEP_LINK_DATA_KEY)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_anonymous_account, container, false)

        initializeView(view)
        setupView()
        initListeners()

        // If the user come from an authentication deeplink
        when (deepLinkData?.signTab) {
            "sign_in" -> {
                // Any signTab other than these two values, or no deep link at all, leaves the
                // landing screen shown.
                btConnection.performClick()
            }

            "sign_up" ->  {
                btCreateAccount.performClick()
            }
        }

        return view
    }

    private fun initializeView(view: View) = view.run {
        btCreateAccount = findViewById(R.id.btCreateAccount)
        btSettings = findViewById(R.id.btSettings)
        btConnection = findViewById(R.id.btConnection)
        carouselView = findViewById(R.id.carouselView)
    }

    private fun setupView() {
        // Four pages, so the view listener is asked for positions 0 to 3.
        carouselView.pageCount = carouselImages.size

        // Set color to the buttons
        val cornerRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            30F,
            resources.displayMetrics
        )

        // The 30dp radius is converted to pixels for the current screen, for example 60px at a
        // density of 2.0.
        btCreateAccount.applyRoundBackground(cornerRadius, resources.getCompatColor(R.color.colorBlueMedium))
        btSettings.applyRoundBackground(cornerRadius, resources.getCompatColor(R.color.colorGrayNeutral))
    }

    /**
     * setOnClickListener returns Unit, so the run block only groups the remaining listener setup
     * that follows it.
     */
    private fun initListeners() = btSettings.setOnClickListener {
        Util.pushFragment(activity as MainActivity?, SettingFragment())
    }.run {
        btCreateAccount.setOnClickListener { Util.pushFragment(activity, InscriptionFirstStepFragment.create(deepLinkData?.userInformation, Color.WHITE, Color.BLACK, false)) }
        btConnection.setOnClickListener { Util.pushFragment(activity, AuthenticationFragment.create(Color.WHITE, Color.BLACK, false, deepLinkData?.userInformation)) }
        // Called with the page position in it, which indexes all three carousel arrays.
        carouselView.setViewListener {
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(R.layout.carousel_connect_layout, carouselView, false)
            val image = view.findViewById<ImageView>(R.id.ivCarousel)
            image.setImageResource(carouselImages[it])

            // Special case of connect logo to restrict the size of the image
            if (carouselImages[it] == R.drawable.logo_connect) {
                // Only the logo page gets a fixed 200dp square, for example 600px at a density of
                // 3.0; other images keep the size set by the layout.
                val size = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    200F,
                    resources.displayMetrics
                ).toInt()

                image.layoutParams.height = size
                image.layoutParams.width = size
            }

            val title = view.findViewById<TextView>(R.id.tvCarouselTitle)
            title.text = resources.getString(carouselTitle[it])
            title.setTextColor(Color.BLACK)

            val content = view.findViewById<TextView>(R.id.tvCarouselContent)
            content.text = resources.getString(carouselContent[it])
            content.setTextColor(Color.BLACK)

            return@setViewListener view
        }
    }

    // CustomToolbarListener methods
    override fun enableCustomToolbar(activity: MainActivity) {
        // Hides the activity's action bar while this screen is shown.
        activity.supportActionBar?.hide()
    }
}
