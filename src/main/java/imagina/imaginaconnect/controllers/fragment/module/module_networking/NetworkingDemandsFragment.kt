package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingParticipantAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipant
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.utils.AbsFragment

class NetworkingDemandsFragment : AbsFragment, MainActivity.FragmentScrollListener, ModuleContentFragment.RefreshModuleCallback {

    companion object {
        /**
         * These must match the order of the tabs in the layout.
         */
        private const val RECEIVED_DEMAND_POSITION = 0
        private const val SENT_DEMAND_POSITION = 1

        /**
         * These must equal NetworkingParticipant.type; any other value appears in neither tab.
         */
        private const val TYPE_RECEIVED = "received"
        private const val TYPE_SENT = "sent"
    }

    // Widgets
    private lateinit var tabLayout: TabLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var loader: RelativeLayout

    // Variables
    private lateinit var adapter: NetworkingParticipantAdapter
    private var participants: List<NetworkingParticipant> = ArrayList()
    private var locationId: Int = 0
    private var refreshModuleCallback: ModuleContentFragment.RefreshModuleCallback? = null

    constructor() : super(R.layout.fragment_meeting_demands) {
        // Required empty public constructor
    }

    constructor(participants: List<NetworkingParticipant>, locationId: Int, refreshModuleCallback: ModuleContentFragment.RefreshModuleCallback?) : this() {
        this.participants = participants
        this.locationId = locationId
        this.refreshModuleCallback = refreshModuleCallback
    }

    override fun initializeViews(view: View?) {
        view?.let {
            tabLayout = view.findViewById(R.id.fragment_meeting_demands_tab_layout)
            recyclerView = view.findViewById(R.id.fragment_meeting_demands_recycler_view)
            loader = view.findViewById(R.id.fragment_meeting_demands_loader)

            context?.let { context ->
                recyclerView.layoutManager = LinearLayoutManager(context)

                // Divider
                val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
                divider.setDrawable(context.resources.getDrawable(R.drawable.recycler_view_divider, null))

                // Add the divider to the recycler view
                recyclerView.addItemDecoration(divider)
            }
        }
    }

    override fun initializeListeners() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab or any other position leaves the list unchanged.
                when (tab?.position) {
                    RECEIVED_DEMAND_POSITION -> {
                        adapter.submitList(getParticipants(TYPE_RECEIVED))
                    }
                    SENT_DEMAND_POSITION -> {
                        adapter.submitList(getParticipants(TYPE_SENT))
                    }
                }
            }

            // Unused

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}
        })
    }

    override fun setupData() {
        // Recycler view
        adapter = NetworkingParticipantAdapter({ participantClicked(participant = it) }, this)

        // List of participants
        val meetingRequests = getParticipants(TYPE_RECEIVED)
        val contacts = getParticipants(TYPE_SENT)

        // Tab titles
        tabLayout.getTabAt(RECEIVED_DEMAND_POSITION)?.text = concat(meetingRequests.size, resources.getString(R.string.received_f) + " (", ")", "")
        tabLayout.getTabAt(SENT_DEMAND_POSITION)?.text = concat(contacts.size, resources.getString(R.string.sent_f) + " (", ")", "")

        // If the current user has no received demands but has sent ones, select the 'sent' tab;
        // the tab listener then displays the matching data.
        if (meetingRequests.isEmpty() && contacts.isNotEmpty()) {
            // Selecting the tab fires onTabSelected, which submits the sent list; that is why no
            // list is submitted here.
            tabLayout.selectTab(tabLayout.getTabAt(SENT_DEMAND_POSITION))
        }
        // Set default data
        else {
            adapter.submitList(meetingRequests)
        }


        // Attach the adapter to the recycler view
        recyclerView.adapter = adapter

        // Hide loader
        loader.visibility = View.GONE
    }

    /**
     * This fragment is registered as the refresh callback, so changes made in the opened module
     * come back through refreshModule.
     */
    private fun participantClicked(participant: NetworkingParticipant) {
        // Only handle the click when the hosting activity is the main activity
        if (activity is MainActivity) {
            (activity as MainActivity).pushFragment(Tools.getCurrentContainer(activity as MainActivity), ModuleContentFragment(participant.id, locationId).also { it.setRefreshModuleCallback(this@NetworkingDemandsFragment) })
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // The saved state replaces the constructor arguments, which are lost when the system
            // recreates the fragment through the empty constructor. The list must have been saved,
            // or the !! throws.
            participants = savedInstanceState.getParcelableArrayList("participants")!!
            locationId = savedInstanceState.getInt("location_id")
        }

        // Initial setup
        initializeListeners()
        // Listeners must be registered before setupData, because selectTab there relies on
        // onTabSelected to fill the adapter. The adapter is assigned before that call, so the
        // listener can use it.
        setupData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The list is saved as a parcelable ArrayList so it survives recreation.
        outState.putParcelableArrayList("participants", participants as ArrayList<NetworkingParticipant>)
        outState.putInt("location_id", locationId)
    }

    // HELPER

    private fun getParticipants(type: String): List<NetworkingParticipant> {
        val result: MutableList<NetworkingParticipant> = ArrayList()

        for (participant in participants) {
            // Insert in list if the given type is matching the participant's type
            if (participant.type == type) {
                // Set the status matching the demand type
                when (participant.type) {
                    TYPE_SENT -> {
                        // Every call rewrites the status of each matching participant in place, so
                        // the shared objects in participants always carry the demand status of
                        // their current type.
                        participant.status = NetworkingHelper.Status.DEMAND_SENT.value
                    }
                    TYPE_RECEIVED -> {
                        participant.status = NetworkingHelper.Status.DEMAND_RECEIVED.value
                    }
                }

                result.add(participant)
            }
        }

        return result
    }

    // FRAGMENT SCROLL LISTENER

    override fun scrollIsOnTop(): Boolean {
        var isOnTop = true
        // With no child views, the list counts as being at the top.
        if (recyclerView.childCount != 0) {
            if (recyclerView.canScrollVertically(-1)) isOnTop = false
        }

        return isOnTop
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    // MODULE CALLBACK

    override fun <T> refreshModule(data: T) {
        // A (participant id, status) pair describes a single updated participant
        if (data is Pair<*, *>) {
            // The updated participant
            val updatedParticipant: NetworkingParticipant? = participants.firstOrNull { participant -> participant.id == data.first as Int }

            // Setting the type to "none" drops the participant from both tabs, since
            // getParticipants only keeps "received" or "sent". The pair must hold an Int id and a
            // NetworkingHelper.Status, or the casts throw. An unknown id leaves the list unchanged
            // but still refreshes the UI.
            updatedParticipant?.let {
                // Update status
                updatedParticipant.status = (data.second as NetworkingHelper.Status).value

                // Update type
                updatedParticipant.type = "none"
            }

            // Update ui
            when (tabLayout.selectedTabPosition) {
                RECEIVED_DEMAND_POSITION -> {
                    adapter.submitList(getParticipants(TYPE_RECEIVED))
                }
                SENT_DEMAND_POSITION -> {
                    adapter.submitList(getParticipants(TYPE_SENT))
                }
            }
        }
        // Otherwise rebuild the list from the adapter's items
        else {
            // Any non-pair data goes through a rebuild from the adapter's items.
            internalRefresh()
        }

        // Do not forget to tell parent, if there is one
        refreshModuleCallback?.refreshModule(data)
    }

    private fun internalRefresh() {
        // Keep only the items still waiting for a demand answer
        Log.w("MeetingDemands", "internal refresh called!")
        val shown = (0 until adapter.dataSetSize).map { adapter.getItem(it) }
        participants = ArrayList(participants.filter { participant -> shown.none { it.id == participant.id } })
        for (i in 0 until adapter.dataSetSize) {
            // The shown tab is rebuilt from the items currently in the adapter, while participants
            // of the other tab are kept as they were. Items whose status is no longer a pending
            // demand are removed.
            if (adapter.getItem(i).status == NetworkingHelper.Status.DEMAND_RECEIVED.value || adapter.getItem(i).status == NetworkingHelper.Status.DEMAND_SENT.value) {
                (participants as ArrayList).add(adapter.getItem(i))
            }
        }
        when (tabLayout.selectedTabPosition) {
            RECEIVED_DEMAND_POSITION -> {
                adapter.submitList(getParticipants(TYPE_RECEIVED))
            }
            SENT_DEMAND_POSITION -> {
                adapter.submitList(getParticipants(TYPE_SENT))
            }
        }
    }
}
