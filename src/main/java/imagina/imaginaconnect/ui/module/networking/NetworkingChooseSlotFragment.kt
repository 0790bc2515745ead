/*
 * Shows the request's session parts in a list so the user can pick one slot, then returns that
 * slot to whoever listens for the fragment result and removes itself. Its inputs travel through
 * the argument bundle that create builds and onCreate reads back. onViewCreated then colours the
 * adapter and submits the parts. The scroll methods use recyclerView, which is assigned only in
 * onViewCreated, so they must not run before the view exists.
 */
package imagina.imaginaconnect.ui.module.networking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.networking.NetworkingRequest
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import kotlin.jvm.JvmStatic

class NetworkingChooseSlotFragment : Fragment(), MainActivity.FragmentScrollListener {

    private var sessionParts: List<NetworkingRequest.NetworkingRequestPart> = listOf()
    /**
     * Stays -1 only when there are no arguments at all; if the bundle exists but lacks the key,
     * getLong gives 0.
     */
    private var selectedSessionSlotId: Long = -1

    private var customization: Customization? = null

    /**
     * Lazy, so the adapter is first built in onViewCreated, after onCreate has read the selected
     * id; touching it earlier would capture -1 instead.
     */
    private val adapter by lazy { NetworkingSessionSlotPartAdapter(::onSessionSlotSelected, selectedSessionSlotId) }

    private lateinit var recyclerView: RecyclerView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            if(bundle.containsKey(SESSION_PARTS_ARG)){
                // A missing or null list leaves an empty list, so submitList still receives a
                // value.
                sessionParts = bundle.getParcelableArrayList<NetworkingRequest.NetworkingRequestPart>(SESSION_PARTS_ARG)?.toList()?: emptyList()
            }
            selectedSessionSlotId = bundle.getLong(SELECTED_SESSION_SLOT_ID_ARGS)
            customization = bundle.getParcelable(CUSTOMIZATION_ARGS)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_meeting_choose_slot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.fragment_meeting_choose_slot_recycler_view)
        // Falls back to the app's primary colour when there is no customization or it has no main
        // colour.
        adapter.mainColor = customization?.mainColor?.let { Customization.parseColor(it) } ?: getCompatColor(R.color.primary_color)
        recyclerView.adapter = adapter
        adapter.submitList(sessionParts)
    }

    private fun onSessionSlotSelected(sessionSlot: NetworkingRequest.NetworkingRequestSlot){
        // The listener must register under ON_SESSION_SLOT_SELECTED_RESULT_KEY and read the slot
        // from the bundle under ON_SESSION_SLOT_SELECTED_KEY.
        setFragmentResult(ON_SESSION_SLOT_SELECTED_RESULT_KEY, bundleOf(ON_SESSION_SLOT_SELECTED_KEY to sessionSlot))
        removeFragment()

    }


    companion object {

        const val ON_SESSION_SLOT_SELECTED_RESULT_KEY = "on_session_slot_selected_result"
        const val ON_SESSION_SLOT_SELECTED_KEY = "on_session_slot_selected"


        private const val SESSION_PARTS_ARG = "session_parts"
        private const val SELECTED_SESSION_SLOT_ID_ARGS = "selected_session_slot_id"
        private const val CUSTOMIZATION_ARGS = "customization"

        @JvmStatic
        fun create(parts: List<NetworkingRequest.NetworkingRequestPart>, selectedSessionSlotId: Long, customization: Customization?) =
            NetworkingChooseSlotFragment().apply {
                arguments = Bundle().apply {
                    putLong(SELECTED_SESSION_SLOT_ID_ARGS, selectedSessionSlotId)
                    // The list is copied into an ArrayList because putParcelableArrayList takes
                    // that type.
                    putParcelableArrayList(SESSION_PARTS_ARG, arrayListOf(*parts.toTypedArray()))
                    putParcelable(CUSTOMIZATION_ARGS, customization)
                }
            }
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun scrollIsOnTop(): Boolean {
        // canScrollVertically(-1) is false only when nothing is left above, which counts as being
        // at the top.
        return !recyclerView.canScrollVertically(-1)
    }


}
