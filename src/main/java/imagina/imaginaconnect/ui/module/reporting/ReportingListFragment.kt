/*
 * Shows a list of reports passed in through its arguments Bundle, together with a title and an
 * optional Customization. create packs these values into the Bundle, and onCreate unpacks them and
 * recolors the host MainActivity toolbar. onViewCreated then binds the reports to a
 * ReportingListAdapter. The MainActivity listener methods let the host check or reset the list's
 * scroll position and apply the customization again.
 */
package imagina.imaginaconnect.ui.module.reporting

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.reporting.Reporting
import imagina.imaginaconnect.ui.common.customize
import imagina.imaginaconnect.ui.module.reporting.adapter.ReportingListAdapter

class ReportingListFragment : Fragment(), MainActivity.FragmentScrollListener, MainActivity.PersonalizeDesignListener {
    private var customization: Customization? = null
    private var reports: List<Reporting.Report> = emptyList()
    private var title: String? = null

    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(REPORTS_KEY)) {
                // A missing key or a null list both leave reports empty, so the adapter shows no
                // rows.
                reports = it.getParcelableArrayList<Reporting.Report>(REPORTS_KEY) ?: emptyList()
            }
            title = it.getString(TITLE_KEY)
            customization = it.getSerializable(CUSTOMIZATION_KEY) as? Customization
        }

        (activity as? MainActivity)?.apply {
            modifyToolbarColor(getMainColor())
            modifyToolbarTitleColor(if (customization == null) Color.BLACK else Color.WHITE)
            supportActionBar?.title = this@ReportingListFragment.title
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reporting_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.fragment_reporting_list_recycler_view)
        recyclerView.adapter = ReportingListAdapter(reports)
    }

    /**
     * canScrollVertically(-1) is false when nothing lies above, which means the list is at the
     * top. recyclerView is lateinit, so this method and scrollToTop must not run before
     * onViewCreated.
     */
    override fun scrollIsOnTop(): Boolean {
        return !recyclerView.canScrollVertically(-1)
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun personalizeDesign() {
        activity?.customize(customization)
    }

    private fun getMainColor(): Int {
        // A null customization gives white, which matches the black title that onCreate picks for
        // that case.
        return customization?.run { Customization.parseColor(mainColor) } ?: Color.WHITE
    }

    companion object {
        private const val TITLE_KEY = "title"
        private const val REPORTS_KEY = "reports"
        private const val CUSTOMIZATION_KEY = "main_color"

        fun create(
            reports: List<Reporting.Report>,
            title: String,
            customization: Customization?
        ): ReportingListFragment {
            return ReportingListFragment().apply {
                arguments = Bundle().apply {
                    // The list is copied into an ArrayList because this Bundle method takes that
                    // type; onCreate reads the same keys back.
                    putParcelableArrayList(REPORTS_KEY, ArrayList(reports))
                    putString(TITLE_KEY, title)
                    putSerializable(CUSTOMIZATION_KEY, customization)
                }
            }
        }
    }

}
