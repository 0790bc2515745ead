package imagina.imaginaconnect.controllers.fragment.setting

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices

/**
 * Lets a developer switch the back end. The chosen mode is stored in the "Preferences" file; a
 * change signs the user out through [onModeChanged].
 */
class DeveloperSettingManager(private val onModeChanged: () -> Unit) {

    fun setup(spinner: Spinner) {
        val context = spinner.context
        val modes = DeveloperMode.values()
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, modes.map { it.name })
        spinner.setSelection(getDeveloperMode(context).ordinal, false)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val mode = modes[position]
                if (mode == getDeveloperMode(context)) return
                setDeveloperMode(context, mode)
                // Signed out against the previous back end, then switched.
                onModeChanged()
                SynchronizationWebServices.changeBaseURL(context, mode)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    companion object {
        private const val DEVELOPER_MODE_KEY = "developerMode"

        /**
         * Read by the translation loader and the offline data: true for every mode but PRODUCTION.
         */
        private const val DEVELOPMENT_MODE_ENABLED_KEY = "developmentModeEnabled"

        @JvmStatic
        fun getDeveloperMode(context: Context): DeveloperMode {
            val name = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)
                .getString(DEVELOPER_MODE_KEY, null)
            return DeveloperMode.values().firstOrNull { it.name == name } ?: DeveloperMode.PRODUCTION
        }

        private fun setDeveloperMode(context: Context, mode: DeveloperMode) {
            context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit()
                .putString(DEVELOPER_MODE_KEY, mode.name)
                .putBoolean(DEVELOPMENT_MODE_ENABLED_KEY, mode != DeveloperMode.PRODUCTION)
                .apply()
        }
    }
}
