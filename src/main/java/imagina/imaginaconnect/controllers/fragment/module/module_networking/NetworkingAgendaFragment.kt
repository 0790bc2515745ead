/*
 * Shows one networking agenda entry: its begin and end dates, category and location, each with an
 * icon, above a list of participants. initializeViews binds the views and adds a list divider.
 * setupData parses the entry from the module content's JSON, fills the views and hands the
 * participants to the list adapter. The location row and each participant push a
 * ModuleContentFragment into the main activity's current container. The scroll hooks let
 * MainActivity jump the participant list to its top and ask whether it is already there.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_networking

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.adapter.content_type.module_networking.NetworkingParticipantAdapter
import imagina.imaginaconnect.controllers.fragment.ModuleContentFragment
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingAgenda
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingParticipant
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.utils.AbsFragment
import imagina.imaginaconnect.ressources.utils.AbsModuleContentFragment
import imagina.imaginaconnect.ressources.utils.OnItemClickListener

class NetworkingAgendaFragment: AbsModuleContentFragment,
    MainActivity.FragmentScrollListener
{
    private lateinit var ivDateBeginIcon: URLImageView
    private lateinit var ivDateEndIcon: URLImageView
    private lateinit var ivCategoryIcon: URLImageView
    private lateinit var ivLocationIcon: URLImageView
    private lateinit var tvDateBegin: TextView
    private lateinit var tvDateEnd: TextView
    private lateinit var tvCategory: TextView
    private lateinit var tvLocation: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var llLocation: LinearLayout

    // Stays null until setupData parses the JSON; the location click handler reads it at click
    // time.
    private var networkingAgenda: NetworkingAgenda? = null

    // Supplies only the layout; the second constructor also gives the base class the content and
    // callback that are later read through moduleContent.
    constructor(): super(R.layout.fragment_meeting_agenda)

    constructor(moduleContent: ModuleContent, callback: AbsFragment.AbsFragmentCallback):
        super(R.layout.fragment_meeting_agenda, moduleContent, callback)

    override fun initializeViews(view: View?)
    {
        view?.let {
            ivDateBeginIcon = view.findViewById(R.id.fragment_meeting_agenda_date_begin_icon)
            ivCategoryIcon = view.findViewById(R.id.fragment_meeting_agenda_category_icon)
            ivLocationIcon = view.findViewById(R.id.fragment_meeting_agenda_location_icon)
            tvDateBegin = view.findViewById(R.id.fragment_meeting_agenda_date_begin_text)
            tvCategory = view.findViewById(R.id.fragment_meeting_agenda_category_text)
            tvLocation = view.findViewById(R.id.fragment_meeting_agenda_location_text)
            recyclerView = view.findViewById(R.id.fragment_meeting_agenda_recycler_view)
            llLocation = view.findViewById(R.id.fragment_meeting_agenda_ll_location)
            ivDateEndIcon = view.findViewById(R.id.fragment_meeting_agenda_date_end_icon)
            tvDateEnd = view.findViewById(R.id.fragment_meeting_agenda_date_end_text)

            // The custom drawable replaces the default divider between participant rows.
            val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            dividerItemDecoration.setDrawable(this.resources.getDrawable(R.drawable.recycler_view_divider, null))
            recyclerView.addItemDecoration(dividerItemDecoration)
        }
    }

    override fun initializeListeners()
    {
        // While networkingAgenda is still null, the id falls back to 0, so a click does nothing.
        llLocation?.setOnClickListener {
            // Only locations tied to a video call open a detail screen
            if((networkingAgenda?.videoCallId ?: 0) != 0)
            {
                (activity as? MainActivity)?.let {
                    val currentContainer = Tools.getCurrentContainer(it)
                    // The video call id becomes the content id of the pushed screen, and the
                    // current location id is passed along.
                    it.pushFragment(
                        currentContainer, ModuleContentFragment(networkingAgenda!!.videoCallId, moduleContent.locationId)
                    )
                }
            }
        }
    }

    override fun setupData()
    {
        // isNull is true both for a missing "result" key and for a JSON null, so the contents sit
        // either at the top level, as in {"contents":{...}}, or one level down, as in
        // {"result":{"contents":{...}}}.
        val `object` = if(moduleContent.`object`.isNull("result"))
        {
            moduleContent.`object`.getJSONObject("contents")
        }
        else
        {
            moduleContent.`object`.getJSONObject("result").getJSONObject("contents")
        }
        networkingAgenda = NetworkingAgenda(`object`)

        ivDateBeginIcon.setImageUrl(networkingAgenda?.dateBeginIcon)
        ivDateEndIcon.setImageUrl(networkingAgenda?.dateEndIcon)
        ivCategoryIcon.setImageUrl(networkingAgenda?.categoryIcon)
        ivLocationIcon.setImageUrl(networkingAgenda?.locationIcon)

        tvDateBegin.text = networkingAgenda?.dateBeginValue
        tvDateEnd.text = networkingAgenda?.dateEndValue
        tvCategory.text = networkingAgenda?.categoryValue
        tvLocation.text = networkingAgenda?.locationValue

        val onItemClickListener = object: OnItemClickListener<NetworkingParticipant>
        {
            override fun onItemClick(item: NetworkingParticipant)
            {
                (activity as? MainActivity)?.let {
                    // The tapped participant's id becomes the content id of the pushed screen, and
                    // the current location id is passed along.
                    it.pushFragment(
                        Tools.getCurrentContainer(activity as MainActivity),
                        ModuleContentFragment(item.id, moduleContent.locationId)
                    )
                }
            }
        }

        val naitwokringParticipantAdapter = NetworkingParticipantAdapter(onItemClickListener)
        // A null participant list is submitted as an empty list, so the adapter shows no rows
        // instead of keeping stale ones.
        naitwokringParticipantAdapter.submitList(networkingAgenda?.participants ?: ArrayList())
        recyclerView.adapter = naitwokringParticipantAdapter

        context?.let {
            // Blue marks the same video call id that the location click handler checks; black is
            // used when that id is 0.
            val locationColor = if(networkingAgenda?.videoCallId != 0) ContextCompat.getColor(it, R.color.colorBlueMedium) else Color.BLACK
            tvLocation.setTextColor(locationColor)
        }

        // The loader is hidden only after every view and the adapter have been filled.
        dismissLoader()
    }

    override fun scrollToTop()
    {
        // Animates the list back to the first participant row.
        recyclerView.smoothScrollToPosition(0)
    }

    override fun scrollIsOnTop(): Boolean
    {
        // canScrollVertically(-1) is false once nothing lies above, which means the list is at its
        // top; the childCount check makes an empty list report false.
        return (recyclerView.childCount > 0) && !recyclerView.canScrollVertically(-1)
    }
}
