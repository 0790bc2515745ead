/*
 * Shows an error screen and passes its two events to an optional callback. Once the view exists,
 * it asks the callback to dismiss the loader, and a tap on the error button asks it to refresh;
 * with no callback, neither event does anything.
 */
package imagina.imaginaconnect.controllers.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity

class ErrorFragment(private val callback: ErrorFragmentCallback? = null) : Fragment(), MainActivity.PersonalizeDesignListener {
    interface ErrorFragmentCallback {
        fun refreshError()
        fun dismissLoader()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after inflation, so the loader is hidden only once the error layout is in
        // place.
        callback?.dismissLoader()
        val errorBT = view.findViewById<TextView>(R.id.fragment_error_bt)
        errorBT.setOnClickListener {
            callback?.refreshError()
        }
    }

    override fun personalizeDesign() {
    }
}
