/*
 * Shows a bottom sheet where the user joins a home location by scanning a QR code or entering a
 * mail, code, text or search value. The server then returns matches, and the sheet either opens a
 * single location or lists several to pick from. create stores the type and title as arguments,
 * onCreate reads them back, and the show listener uses the type to set up either the text field or
 * the camera scanner. Both the submit button and a decoded scan call sendData, which shows a busy
 * state, calls sendHomeLocationJoin and turns the returned locations into HomeLocation items for
 * the adapter. A tap on a listed location comes back through onActionChanged, which dismisses the
 * sheet and pushes LocationFragmentV2 on MainActivity.
 */
package imagina.imaginaconnect.controllers.fragment

import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.budiyev.android.codescanner.CodeScanner
import com.budiyev.android.codescanner.DecodeCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.zxing.Result
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.HomeAdapterV2
import imagina.imaginaconnect.databinding.FragmentHomeJoinBinding
import imagina.imaginaconnect.models.entities.home.HomeLocation
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.requestCameraPermission
import imagina.imaginaconnect.CAMERA_PERMISSION
import imagina.imaginaconnect.isCameraPermissionEnabled
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ui.location.LocationFragmentV2
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class HomeJoinFragment : BottomSheetDialogFragment(), DecodeCallback,
    HomeAdapterV2.OnActionChangeListener {

    companion object {
        private const val TYPE_KEY = "type"
        private const val TITLE_KEY = "title"

        /**
         * Maps a raw type string to Type, and any other value, such as "phone", falls back to
         * TEXT, so the sheet shows a plain text field.
         */
        fun create(type: String, title: String) =
            create(
                when (type) {
                    "qrcode" -> Type.QR_CODE
                    "mail" -> Type.MAIL
                    "code" -> Type.CODE
                    "search" -> Type.SEARCH
                    else -> Type.TEXT
                }, title
            )

        /**
         * The type is stored as a Serializable and read back in onCreate, so the type and title
         * survive when the fragment manager re-creates the fragment.
         */
        fun create(type: Type, title: String) = HomeJoinFragment().apply {
            arguments = Bundle().apply {
                putSerializable(TYPE_KEY, type)
                putString(TITLE_KEY, title)
            }
        }
    }

    /**
     * value is sent to the server as the join type in sendData, and each value matches a string
     * that create(String, ...) accepts.
     */
    enum class Type(val value: String) {
        QR_CODE("qrcode"), MAIL("mail"), CODE("code"), TEXT("text"), SEARCH("search")
    }

    /**
     * Stays TEXT until onCreate reads the arguments, and it then picks the input setup, the
     * busy-state handling and the scanner lifecycle.
     */
    private var type: Type = Type.TEXT
    /**
     * Stays null unless the type is QR_CODE and the camera permission is granted, and every use
     * goes through ?., so for other types the scanner calls do nothing.
     */
    private var codeScanner: CodeScanner? = null
    private lateinit var binding: FragmentHomeJoinBinding
    /**
     * Built only when a successful response is parsed, and it registers this fragment so that taps
     * on rows reach onActionChanged.
     */
    private val adapter by lazy {
        HomeAdapterV2().apply {
            onActionChangeListener = this@HomeJoinFragment
            hasBorder = true
        }
    }
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { arguments ->
            type = arguments.getSerializable(TYPE_KEY) as? Type ?: Type.TEXT
            title = arguments.getString(TITLE_KEY)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The layout is inflated here and set straight on the dialog rather than returned from
        // onCreateView.
        val dialog = super.onCreateDialog(savedInstanceState)

        val inflater = LayoutInflater.from(context)
        binding = FragmentHomeJoinBinding.inflate(inflater, null, false).apply {
            // Passes the type to the binding so that the layout's own expressions can depend on
            // it.
            this.type = this@HomeJoinFragment.type
        }
        dialog.setContentView(binding.root)

        // Sizing and view setup wait until the dialog is shown, because the design_bottom_sheet
        // container only exists once the dialog has its view tree.
        dialog.setOnShowListener {
            val bottomSheetDialog = dialog

            val bottomSheet =
                bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)

            val displayMetrics = resources.displayMetrics
            val height = displayMetrics.heightPixels
            // Sets the sheet to 97% of the screen height, so a 2000 px screen gives a 1940 px
            // sheet.
            val maxHeight = (height * 0.97).toInt()

            val layoutParams: ViewGroup.LayoutParams? = bottomSheet?.layoutParams
            layoutParams?.height = maxHeight
            bottomSheet?.layoutParams = layoutParams

            bottomSheet?.setBackgroundResource(R.drawable.bottom_sheet_drawable)

            // Opens the sheet fully at once, and skipCollapsed makes a drag down hide the sheet
            // rather than stop at a peek height.
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)

            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.skipCollapsed = true

            // Runs from the show listener, so the listeners and the scanner are set up each time
            // the dialog is shown.
            initializeViews()
        }

        return dialog
    }

    private fun initializeViews() {
        // Tapping the reader view restarts the camera preview, and the tap does nothing when no
        // scanner exists.
        binding.fragmentHomeJoinBadgeReader.setOnClickListener { codeScanner?.startPreview() }
        binding.fragmentHomeJoinTitle.text = title
        when (type) {
            Type.QR_CODE -> initializeCodeScanner()
            Type.CODE -> initializeText()
            Type.TEXT -> initializeText()
            Type.MAIL -> initializeMail()
            Type.SEARCH -> initializeSearch()
        }
        // Submit sends whatever text the field holds, even an empty string.
        binding.fragmentHomeJoinSubmit.setOnClickListener {
            sendData(binding.fragmentHomeJoinTextInput.text.toString())
        }
        // Hides the soft keyboard once the field loses focus, and sendData causes that through
        // clearFocus.
        binding.fragmentHomeJoinTextInput.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) Tools.closeKeyboard(v)
        }
    }

    private fun initializeMail() {
        binding.fragmentHomeJoinTextInput.inputType =
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    private fun initializeText() {
        binding.fragmentHomeJoinTextInput.inputType =
            InputType.TYPE_CLASS_TEXT
    }

    private fun initializeSearch() {
        binding.fragmentHomeJoinTextInput.apply {
            inputType =
                InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_SEARCH
        }
    }

    private fun initializeCodeScanner() {
        // Without the camera permission, the scanner is only created once the permission result
        // arrives, for request code CAMERA_PERMISSION.
        context?.let { context ->
            if (!isCameraPermissionEnabled(context)) requestCameraPermission(this, CAMERA_PERMISSION)
            else setupCodeScanner()
        }
    }

    /**
     * Binds the scanner to the reader view, makes this fragment its decode callback and starts the
     * preview at once, whether called from initializeCodeScanner or from the permission result.
     */
    private fun setupCodeScanner() {
        context?.let { context ->
            codeScanner =
                CodeScanner(context, binding.fragmentHomeJoinBadgeReader).apply {
                    decodeCallback = this@HomeJoinFragment
                }
            codeScanner?.startPreview()

        }
    }

    /***************
     * DECODE
     ***************/

    override fun onDecoded(result: Result) {
        // Decoded text goes through the same sendData path as typed input.
        sendData(result.text)
    }

    /***************
     * SEND
     ***************/

    private fun sendData(data: String) {
        // Typed input shows progress on the submit button, while QR mode instead dims the sheet
        // and swaps the reader view for the loader.
        if (type != Type.QR_CODE) {
            binding.fragmentHomeJoinSubmit.startAnimation()
            binding.fragmentHomeJoinTextInput.clearFocus()
        } else {
            dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
                ?.let { bottomSheet ->
                    activity?.runOnUiThread {
                        bottomSheet.alpha = 0.7f
                        binding.fragmentHomeJoinBadgeReader.visibility = View.GONE
                        binding.fragmentHomeJoinLoader.visibility = View.VISIBLE
                    }
                }
        }

        // type.value tells the server how to read data.
        SynchronizationWebServices.sendHomeLocationJoin(
            context,
            type.value,
            data,
            object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // Records whether the result list replaced the input, because in QR mode the
                    // scanner views are restored only when it did not.
                    var listShown = false
                    response.body()?.let { body ->
                        try {
                            val jsonObject = JSONObject(body.string())
                            // Only success == 1 is handled, so any other value, an empty body or a
                            // parse error goes straight to resetting the busy state below.
                            if (jsonObject.optInt("success") == 1) {
                                binding.fragmentHomeJoinList.adapter = adapter.apply {
                                    jsonObject.optJSONObject("result")?.run {
                                        optJSONArray("locations")?.let { locations ->
                                            val items =
                                                ArrayList<HomeLocation>().apply {
                                                    // Each index becomes a HomeLocation built with
                                                    // default layout params from the object that
                                                    // getJSONObjectOrEmpty returns.
                                                    for (i in locations.indices()) {
                                                        add(
                                                            HomeLocation.create(
                                                                locations.getJSONObjectOrEmpty(
                                                                    i
                                                                ), HomeAdapterV2.HomeItemLayoutParams()
                                                            )
                                                        )
                                                    }
                                                }
                                            submitList(items)
                                            // Zero matches close the sheet. One match opens that
                                            // location directly unless the type is SEARCH, so a QR
                                            // scan that resolves to one location pushes its screen
                                            // and dismisses. Two or more matches, or any search
                                            // result, hide the input controls and show the list
                                            // instead.
                                            if (items.size == 0) this@HomeJoinFragment.dismissAllowingStateLoss()
                                            else if (items.size == 1 && this@HomeJoinFragment.type != Type.SEARCH) {
                                                launchLocation(items.first())
                                                this@HomeJoinFragment.dismissAllowingStateLoss()
                                            } else {
                                                submitList(items)
                                                binding.fragmentHomeJoinTextInput.visibility =
                                                    View.GONE
                                                binding.fragmentHomeJoinBorder.visibility =
                                                    View.GONE
                                                binding.fragmentHomeJoinSubmit.visibility =
                                                    View.GONE
                                                binding.fragmentHomeJoinList.visibility =
                                                    View.VISIBLE
                                                listShown = true
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Parse failures are only logged, and the busy state is still reset
                            // below.
                            e.printStackTrace()
                        }
                    }
                    // Runs after every response, whether or not the body parsed.
                    if (type != Type.QR_CODE) binding.fragmentHomeJoinSubmit.resetAnimation()
                    else if (!listShown) resetScannerViews()
                }

                // A network failure restores the input state so the user can try again.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (type != Type.QR_CODE) binding.fragmentHomeJoinSubmit.resetAnimation()
                    else resetScannerViews()
                }

            })
    }

    /**********************
     * ADAPTER CALLBACK
     **********************/

    override fun onActionChanged(actionType: HomeAdapterV2.OnActionChangeListener.ActionType) {
        // Only Location actions are handled, and all other action types are ignored.
        if (actionType is HomeAdapterV2.OnActionChangeListener.ActionType.Location) {
            dismissAllowingStateLoss()
            launchLocation(actionType.location)
        }
    }

    /**
     * Undoes the QR busy state that sendData set, meaning the dimmed sheet and the hidden reader
     * view.
     */
    private fun resetScannerViews() {
        dialog?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.alpha = 1f
        binding.fragmentHomeJoinBadgeReader.visibility = View.VISIBLE
        binding.fragmentHomeJoinLoader.visibility = View.GONE
    }

    /**
     * Does nothing when the host activity is not a MainActivity.
     */
    private fun launchLocation(location: HomeLocation) {
        (activity as? MainActivity)?.let { activity ->
            val fragment = LocationFragmentV2.newInstance(location.id, location.title, location.image, location.cover)
            activity.pushFragment(fragment)
        }
    }

    /***************
     * ACTIVITY
     ***************/

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_PERMISSION -> {
                // The scanner is set up only if every requested permission was granted, so on a
                // denial codeScanner stays null and the QR sheet has no scanner.
                if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    setupCodeScanner()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Works with onPause, which releases the camera while the sheet is not in the foreground
        // and restarts the preview on return.
        if (type == Type.QR_CODE) codeScanner?.startPreview()
    }

    override fun onPause() {
        super.onPause()
        if (type == Type.QR_CODE) codeScanner?.releaseResources()
    }

}
