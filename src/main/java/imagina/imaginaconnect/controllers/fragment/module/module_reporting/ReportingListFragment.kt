/*
 * Shows a titled, scrollable list of reports that are passed in through the fragment's arguments.
 * `create` packs the reports and the title into a Bundle, and `onCreate` reads them back and puts
 * the title on the host's action bar. `onViewCreated` then binds the list to a
 * `ReportingListAdapter` with a custom divider. The two scroll methods let `MainActivity` check
 * whether the list is at its top and scroll it back there, and they need the view to exist first.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_reporting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_reporting.ReportingListAdapter
import imagina.imaginaconnect.models.entities.content_type.Reporting

/**
 * A simple [Fragment] subclass.
 * Use the [ReportingListFragment.create] factory method to
 * create an instance of this fragment.
 */
class ReportingListFragment : Fragment(), MainActivity.FragmentScrollListener {

    companion object {
        private const val REPORTS_KEY = "reports"
        private const val TITLE_KEY = "title"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param reports List of the reports to display.
         * @return A new instance of fragment ReportingListFragment.
         */
        fun create(reports: List<Reporting.Report>, title: String): ReportingListFragment {
            return ReportingListFragment().apply {
                arguments = Bundle().apply {
                    // The list is copied into an ArrayList because putParcelableArrayList accepts
                    // only that type, so Reporting.Report has to be Parcelable.
                    putParcelableArrayList(REPORTS_KEY, ArrayList(reports))
                    putString(TITLE_KEY, title)
                }
            }
        }
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * Stays empty when the arguments lack the reports key, and the adapter then shows no rows.
     */
    private var reports = listOf<Reporting.Report>()
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if (it.containsKey(REPORTS_KEY))
                // A key that is present but holds null also falls back to an empty list.
                reports = it.getParcelableArrayList(REPORTS_KEY) ?: listOf()
            title = it.getString(TITLE_KEY)
        }

        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_reporting_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.fragment_reporting_list_recycler_view)
        val itemDecoration = DividerItemDecoration(context, RecyclerView.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.recycler_view_divider, null))
        recyclerView.addItemDecoration(itemDecoration)

        // Uses the list read in onCreate, which the fragment lifecycle runs before onViewCreated.
        recyclerView.adapter = ReportingListAdapter(reports)
    }

    /**
     * canScrollVertically(-1) is false once nothing lies above, so an empty or unscrolled list
     * counts as on top; calling this before onViewCreated throws because recyclerView is lateinit.
     */
    override fun scrollIsOnTop(): Boolean = !recyclerView.canScrollVertically(-1)

    override fun scrollToTop() = recyclerView.smoothScrollToPosition(0)
}
