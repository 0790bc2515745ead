/*
 * Lets the user pick one meeting slot from a set of session parts. create() packs the participant
 * id and the parts into the arguments, and onCreate reads them back. map flattens each part into a
 * header row followed by its slot rows for a grid. Typing in the search bar filters the original
 * parts and submits a newly flattened list. Choosing a slot hands it to the listener and leaves
 * the screen.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingSessionSlotAdapter
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingRequest.MeetingRequestPart
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingRequest.MeetingRequestSlot
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.ui.FloatingScrollListener

class NetworkingChooseSlotFragment : Fragment(), SearchBarView.OnSearchChangedListener, NetworkingSessionSlotAdapter.OnSessionSlotSelectedListener {

    /**
     * Stays -1 when the argument is absent.
     */
    private var participantId: Int = -1
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchBarView: SearchBarView
    private var sessionParts: List<MeetingRequestPart> = emptyList()

    /**
     * Lazy, so it is built on first use in onViewCreated, after onCreate has filled sessionParts
     * from the arguments.
     */
    private val adapter: NetworkingSessionSlotAdapter by lazy {
        NetworkingSessionSlotAdapter(map(sessionParts).toMutableList(), this)
    }

    /**
     * Set only by create(). It is a plain field and is not stored in the arguments bundle.
     */
    var listener: OnSessionSlotSelectedListener? = null

    interface OnSessionSlotSelectedListener {
        fun onSessionSlotSelected(sessionSlot: MeetingRequestSlot)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing key keeps the default (-1 or an empty list), and a null parcelable list also
        // yields an empty list.
        arguments?.apply {
            if (containsKey(PARTICIPANT_ID_ARG)) {
                participantId = getInt(PARTICIPANT_ID_ARG, -1)
            }

            if (containsKey(SESSION_PARTS_ARG)) {
                sessionParts = getParcelableArrayList<MeetingRequestPart>(SESSION_PARTS_ARG)?.toList() ?: emptyList()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_meeting_choose_slot, container, false)
    }


    companion object {
        private const val PARTICIPANT_ID_ARG = "participant_id"
        private const val SESSION_PARTS_ARG = "session_parts"

        /**
         * Number of grid columns. map uses it to compute each slot's column and row flags, and
         * getSpanSize gives headers this full width.
         */
        private const val SPAN_COUNT = 3
        @JvmStatic
        fun create(
            participantId: Int,
            parts: List<MeetingRequestPart>,
            listener: OnSessionSlotSelectedListener
        ): NetworkingChooseSlotFragment {

            return NetworkingChooseSlotFragment().apply {
                arguments = Bundle().apply {
                    putInt(PARTICIPANT_ID_ARG, participantId)

                    // ArrayList is REQUIRED for Parcelable lists
                    putParcelableArrayList(
                        SESSION_PARTS_ARG,
                        ArrayList(parts)
                    )
                }

                this.listener = listener
            }
        }
    }

    /**
     * Passes the slot on and then goes back, which closes this picker. The position argument is
     * not used.
     */
    override fun onSessionSlotSelected(sessionSlot: MeetingRequestSlot, position: Int) {
        listener?.onSessionSlotSelected(sessionSlot)
        activity?.onBackPressed()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchBarView = view.findViewById(R.id.fragment_meeting_choose_slot_search_view)
        recyclerView = view.findViewById(R.id.fragment_meeting_choose_slot_recycler_view)

        searchBarView.setSearchListener(this)

        (recyclerView.layoutManager as? GridLayoutManager)?.spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    // Header rows (MeetingRequestPart) take all SPAN_COUNT columns, and slot rows
                    // take one. This only applies if the layout supplies a GridLayoutManager.
                    override fun getSpanSize(position: Int): Int {
                        return if (adapter.dataSet[position] is MeetingRequestPart) SPAN_COUNT else 1
                    }
                }

        recyclerView.apply {
            val floatingScrollListener = FloatingScrollListener(searchBarView)
            floatingScrollListener.setMaxRange(resources.getDimension(R.dimen.default_margin).toInt())
            addOnScrollListener(floatingScrollListener)
        }

        // Measures without constraints to get a first height before layout. The adapter reserves
        // that height plus one margin above and one below, e.g. 120 + 2 × 16 = 152 px.
        searchBarView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)


        adapter.setFloatingViewHeight(searchBarView.measuredHeight + (resources.getDimension(R.dimen.default_margin).toInt() * 2))

        // Once the real height is known it replaces the estimate, and row 0 is rebound so the
        // first item picks up the new spacing.
        searchBarView.getHeightAsync { height ->
            adapter.setFloatingViewHeight(height + (resources.getDimension(R.dimen.default_margin).toInt() * 2))
            if (adapter.itemCount > 0) adapter.notifyItemChanged(0)
        }

        recyclerView.adapter = adapter
    }

    override fun onSearchInputChanged(text: String) {
        // Each keystroke filters the full sessionParts list, not the previous result.
        adapter.submitList(map(search(sessionParts, text)))
    }

    /**
     * A part whose own fields match is kept whole. Otherwise a copy holding only its matching
     * slots is kept, and parts with no matches are dropped. For example, a non-matching part with
     * 2 of 5 slots matching becomes a copy with those 2 slots.
     */
    private fun search(items: List<MeetingRequestPart>, query: String): List<MeetingRequestPart> {
        val results = mutableListOf<MeetingRequestPart>()
        val filter = SearchEngine.normalize(query)

        for (part in items) {
            if (SearchEngine.match(part, filter)) {
                results.add(part)
            } else {
                val resultSlots = part.slotList.filter { SearchEngine.match(it, filter) }

                if (resultSlots.isNotEmpty()) {
                    results.add(part.copy(slotList = resultSlots))
                }
            }
        }

        return results
    }

    /**
     * Writes the layout flags directly onto the slot objects, then adds the part header followed
     * by its slots to the flat list.
     */
    private fun map(parts: List<MeetingRequestPart>): List<NetworkingSessionSlotAdapter.SessionSlotItem> {
        val mapped = mutableListOf<NetworkingSessionSlotAdapter.SessionSlotItem>()

        for (part in parts) {
            mapped.add(part)

            for (i in part.slotList.indices) {
                // True for the third column, i.e. indices 2, 5, 8.
                part.slotList[i].isLastColumn = i % SPAN_COUNT == (SPAN_COUNT - 1)
                // A slot is in the last row when the remaining count (size − i) fits in the
                // columns left on its row (3 − i % 3). With 7 slots: i=6 gives 1 ≤ 3, true; i=5
                // gives 2 ≤ 1, false. With 6 slots, i=3 gives 3 ≤ 3, true.
                part.slotList[i].isLastRow = part.slotList.size - i <= SPAN_COUNT - i % SPAN_COUNT

                mapped.add(part.slotList[i])
            }
        }

        return mapped
    }

}
