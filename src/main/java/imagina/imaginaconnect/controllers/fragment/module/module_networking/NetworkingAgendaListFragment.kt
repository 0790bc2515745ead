/*
 * Shows a module's networking agenda list. setupData parses the module content's JSON into a
 * NetworkingAgendaList, puts the pending-request label in the header and binds the agendas to a
 * RecyclerView. Tapping the header pushes a NetworkingDemandsFragment, and tapping an agenda
 * pushes a ModuleContentFragment; each is handed this fragment. When refreshModule is called on
 * this fragment, it refreshes itself and then forwards the data to its own callback, so a refresh
 * climbs back up the chain. The lateinit views must be bound in initializeViews before
 * initializeListeners or setupData touch them.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingAgendaListAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingAgenda
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingAgendaList
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment
import imagina.imaginaconnect.ressources.utils.OnItemClickListener
import org.json.JSONObject

class NetworkingAgendaListFragment: AbsModuleContentFragment, MainActivity.FragmentScrollListener, ModuleContentFragment.RefreshModuleCallback {

    /**
     * Filled by setupData. The header click listener dereferences it with !!, so a tap before
     * setupData has run would throw.
     */
    private var networkingAgendaList: NetworkingAgendaList? = null
    /**
     * Set only by the three-argument constructor. After the no-argument constructor it stays null,
     * and refreshModule then forwards nothing.
     */
    private var refreshModuleCallback : ModuleContentFragment.RefreshModuleCallback? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var container: RelativeLayout
    private lateinit var tvDemand: TextView
    private lateinit var tvMyAgenda: TextView

    private var adapter: NetworkingAgendaListAdapter? = null

    constructor() : super(R.layout.fragment_meeting_agenda_list)

    constructor(moduleContent: ModuleContent,
                callback: AbsFragment.AbsFragmentCallback,
                refreshModuleCallback : ModuleContentFragment.RefreshModuleCallback): super(R.layout.fragment_meeting_agenda_list, moduleContent, callback) {
        this.refreshModuleCallback = refreshModuleCallback
    }


    // -----------------------------------------------------------------------------------------------------------------
    // INITIALIZATION
    // -----------------------------------------------------------------------------------------------------------------
    override fun initializeViews(view: View?) {
        // With a null view the lateinit fields stay unset, and any later access to them throws
        // UninitializedPropertyAccessException.
        if (view != null) {

            tvDemand = view.findViewById(R.id.fragment_meeting_agenda_list_demand_in_attempt)
            recyclerView = view.findViewById(R.id.fragment_meeting_agenda_list_recycler_view)
            container = view.findViewById(R.id.fragment_meeting_agenda_list_container_demand_in_attempt)
            tvMyAgenda = view.findViewById(R.id.fragment_meeting_agenda_list_my_agenda)

            val context = context
            // The layout manager and divider are attached only when a context is available.
            if (context != null) {
                recyclerView.layoutManager = LinearLayoutManager(context)

                val dividerDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                dividerDecoration.setDrawable(context.resources.getDrawable(R.drawable.recycler_view_divider, null))
                recyclerView.addItemDecoration(dividerDecoration)
            }
        }
    }

    override fun initializeListeners() {


        // Opens the pending-request list in the current container, passing the pending requests,
        // the location id and this fragment.
        tvDemand.setOnClickListener {
            val activity = activity as? MainActivity
            activity?.apply {
                val index = Tools.getCurrentContainer(this)
                pushFragment(index, NetworkingDemandsFragment(networkingAgendaList!!.pendingRequest, moduleContent.locationId, this@NetworkingAgendaListFragment))
            }

        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // SETUP
    // -----------------------------------------------------------------------------------------------------------------
    override fun setupData() {
        // Contents are read from result.contents when a non-null "result" key exists, otherwise
        // from the top-level contents. getJSONObject throws JSONException if the chosen key is
        // missing.
        val json = if (!moduleContent.`object`.isNull("result"))
            moduleContent.`object`.getJSONObject("result").getJSONObject("contents")
        else
            moduleContent.`object`.getJSONObject("contents")

        networkingAgendaList = NetworkingAgendaList(json)
        Log.w("AgendaListFrag", json.toString())
        // Header info
        tvDemand.text = networkingAgendaList?.pendingRequestLabel


        // RecyclerView
        val agendas = networkingAgendaList!!.agendaList
        adapter = NetworkingAgendaListAdapter(agendas, object : OnItemClickListener<NetworkingAgenda> {
            override fun onItemClicked(agenda: NetworkingAgenda) {
                // Each agenda opens by its id. This fragment is registered as the refresh
                // callback, so changes made in the opened fragment come back through
                // refreshModule.
                val fragment = ModuleContentFragment(agenda.id, moduleContent.locationId).apply {
                    setRefreshModuleCallback(this@NetworkingAgendaListFragment)
                }

                val activity = activity as? MainActivity
                activity?.apply {
                    val index = Tools.getCurrentContainer(this)
                    pushFragment(index, fragment)
                }
            }
        }, )

        // The title is only hidden here and is never shown again in this method.
        if (networkingAgendaList?.agendaList?.isEmpty() == true) {
            tvMyAgenda.visibility = View.GONE
        }
        recyclerView.adapter = adapter

        // The loader is dismissed only after the adapter is attached.
        dismissLoader()
    }



    // -----------------------------------------------------------------------------------------------------------------
    // LISTENERS
    // -----------------------------------------------------------------------------------------------------------------

    override fun scrollIsOnTop(): Boolean {
        val scrollIsOnTop: Boolean
        val scrollYAxis: Int

        // When no rows are laid out, the list counts as being at the top without asking for an
        // offset.
        val isCollectionEmpty = recyclerView.childCount == 0

        if (isCollectionEmpty) {
            scrollIsOnTop = true
        } else {
            // An offset of 0 means the content is scrolled fully to its start.
            scrollYAxis = recyclerView.computeVerticalScrollOffset()
            scrollIsOnTop = (scrollYAxis == 0)
        }

        return scrollIsOnTop
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    /**
     * Reloads this list first and then passes the same data to the upstream callback. For example,
     * a change inside an agenda refreshes this list, and then refreshes whatever opened it.
     */
    override fun <T> refreshModule(data: T) {
        refresh()
        refreshModuleCallback?.refreshModule(data)
    }


}
