/*
 * Shows a module's options in a bottom sheet and sends each option's id and value back to the
 * server for that module. The module id and the parameters come in through the arguments bundle
 * built by create and are read in onCreate. The options list is given to the adapter when the view
 * is set up. The same Option objects are read again when submit builds the JSON payload. A reply
 * with success equal to 1 refreshes the parent ModuleFragment and closes the sheet; any other
 * outcome leaves the sheet open and stops the button animation.
 */
package imagina.imaginaconnect.controllers.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.module.ModuleParameters
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.BaseBottomSheetDialogFragment
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.ModuleParametersAdapter

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ModuleParametersFragment : BaseBottomSheetDialogFragment() {

    private lateinit var submitButton: ImaginaCircularButton
    override val layoutId: Int = R.layout.fragment_module_parameters
    override val showAsFullscreen: Boolean = false

    private var parameters: ModuleParameters? = null
    /**
     * Stays 0 when the fragment has no arguments, and that 0 is then sent as the module id.
     */
    private var moduleId: Int = 0

    companion object {
        private const val MODULE_ID_KEY = "module_id"
        private const val PARAMETERS_KEY = "parameters"

        @JvmStatic
        fun create(
            moduleId: Int,
            parameters: ModuleParameters?
        ) = ModuleParametersFragment().apply {
            arguments = Bundle().apply {
                putInt(MODULE_ID_KEY, moduleId)
                putParcelable(PARAMETERS_KEY, parameters)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // create always stores both keys, even when parameters is null, so the containsKey check
        // passes for every instance built through create.
        arguments?.let { args ->
            if (args.containsKey(PARAMETERS_KEY)) {
                moduleId = args.getInt(MODULE_ID_KEY)
                parameters = args.getParcelable(PARAMETERS_KEY)
            }
        }
    }

    override fun onViewInitialized(view: View) {
        super.onViewInitialized(view)

        val list = view.findViewById<RecyclerView>(R.id.fragment_module_parameters_list)
        val adapter = ModuleParametersAdapter()
        // When parameters is null the list stays empty.
        parameters?.let { adapter.submitList(it.options) }

        list.setAdapter(adapter)

        submitButton = view.findViewById(R.id.fragment_module_parameters_submit)
        submitButton.setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        // The animation is reset in both onResponse and onFailure, so each submit ends with the
        // button restored.
        submitButton.startAnimation()

        SynchronizationWebServices.sendModuleParametersData(
            context,
            formatData().toString(),
            moduleId,
            object : Callback<ResponseBody> {
                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    // A null body, as with an error status, skips parsing and the sheet stays
                    // open.
                    response.body()?.let { responseBody ->
                        try {
                            val json = JSONObject(responseBody.string())

                            // Refresh the parent module and close on success
                            if (json.optInt("success") == 1) {
                                (parentFragment as? ModuleFragment)?.refresh()
                                // The reply is asynchronous and may arrive after the fragment's
                                // state is saved; the state-loss variant of dismiss does not throw
                                // in that case.
                                dismissAllowingStateLoss()
                            }
                        } catch (e: Exception) {
                            // A body that is not valid JSON is only logged, and the sheet stays
                            // open.
                            e.printStackTrace()
                        }
                    }

                    submitButton.resetAnimation()
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    submitButton.resetAnimation()
                }
            })
    }

    /**
     * Builds one object per option in list order; for example, options (3, "on") and (5, "12")
     * give [{"id":3,"value":"on"},{"id":5,"value":"12"}]. When parameters or options is null the
     * result is [].
     */
    private fun formatData(): JSONArray {
        val data = JSONArray()

        parameters?.options?.forEach { data.put(formatField(it)) }

        return data
    }

    private fun formatField(field: ModuleParameters.Option) = JSONObject().apply {
        put("id", field.id)
        put("value", field.value)
    }
}
