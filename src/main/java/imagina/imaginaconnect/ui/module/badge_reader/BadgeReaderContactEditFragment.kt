/*
 * Shows a badge-reader contact's parts in an editable list and posts each field's id and value to
 * the server when the validate button is pressed. The contact, its numeric id and an optional
 * customization come in through the arguments bundle built by newInstance. They are read in
 * onCreate before onViewCreated uses them. The adapter is given the same parts list that
 * formatFields later reads. On success a fragment result reports the edit and the fragment removes
 * itself; on failure only the button animation is reset, so the user can press validate again.
 */
package imagina.imaginaconnect.ui.module.badge_reader

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getMainColor
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.common.webservice.WebServiceFailure
import imagina.imaginaconnect.ui.common.webservice.createCallback
import imagina.imaginaconnect.ui.module.badge_reader.adapter.BadgeReaderContactAdapter
import org.json.JSONArray
import org.json.JSONObject

class BadgeReaderContactEditFragment : Fragment(R.layout.fragment_badge_reader_edit_contact),
    MainActivity.CustomToolbarListener, MainActivity.FragmentScrollListener {

    private var contact: BadgeReaderContact? = null
    /**
     * Stays 0 when the argument is absent and is sent as an Int in sendEdition.
     */
    private var contactId: Long = 0
    private var customization: Customization? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var btValidate: ImaginaCircularButton
    private lateinit var btBack: ImageView
    private lateinit var toolbar: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            contact = it.getParcelable(BADGE_READER_CONTACT_ARG)
            contactId = it.getLong(BADGE_READER_CONTACT_ID_ARG)
            customization = it.getParcelable(CUSTOMIZATION_ARG)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.recyclerView = view.findViewById(R.id.fragment_badge_reader_edit_contact_recycler_view)
        this.btValidate = view.findViewById(R.id.fragment_badge_reader_edit_contact_validate_button)
        this.btBack = view.findViewById(R.id.fragment_badge_reader_edit_contact_back)
        this.toolbar = view.findViewById(R.id.fragment_badge_reader_edit_contact_header)

        // Uses the customization's main color, with primary_color passed as the fallback, for both
        // the validate button and the header.
        val mainColor = customization.getMainColor(getCompatColor(R.color.primary_color))

        btValidate.applyRoundBackground(getDimension(R.dimen.small_corner_radius), mainColor)
        toolbar.setBackgroundColor(mainColor)
        // A radius of half the icon size makes the corners fully round when the icon is square.
        btBack.applyRoundBackground(getDimension(R.dimen.toolbar_icon_size) / 2)

        val adapter = BadgeReaderContactAdapter(true)
        // A null contact shows an empty list; unlike the read-only screen, hidden parts are not
        // filtered out here.
        adapter.submitList(contact?.parts ?: emptyList())

        // Keep the last item clear of the floating validate button
        btValidate.getHeightAsync { height ->
            adapter.lastBottomMargin = height + ((btValidate.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
            // With an empty list, itemCount - 1 would be -1. Rebinding only the last row applies
            // the new bottom margin without redrawing the whole list.
            if (adapter.itemCount > 0) {
                adapter.notifyItemChanged(adapter.itemCount - 1)
            }
        }

        this.recyclerView.adapter = adapter

        this.btValidate.setOnClickListener { onValidateClick() }
        this.btBack.setOnClickListener { removeFragment() }
    }

    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.hide()
    }

    private fun onValidateClick() {
        sendEdition()
    }

    private fun sendEdition() {
        // The animation keeps running until success removes the fragment or failure resets it.
        btValidate.startAnimation()
        SynchronizationWebServices.sendBadgeReaderContactEdit(context, formatFields(), contactId.toInt(), createCallback(::onEditionSuccess, ::onEditionFailure))
    }

    private fun formatFields(): String {
        val jsonFields = JSONArray()

        // Fields are flattened in part order. For example, fields (3, "a") and (5, "b") give
        // [{"id":3,"value":"a"},{"id":5,"value":"b"}], and a null contact gives "[]".
        contact?.parts?.forEach { part ->
            part.fields.forEach {
                val jsonField = JSONObject()
                jsonField.put("id", it.id)
                jsonField.put("value", it.value)
                jsonFields.put(jsonField)
            }
        }

        return jsonFields.toString()
    }

    private fun onEditionSuccess(json: JSONObject) {
        // The true flag is what makes the contact screen's listener refresh. The result is set
        // before removeFragment so it is waiting when that screen's listener becomes active.
        setFragmentResult(CONTACT_EDIT_REQUEST_KEY, bundleOf(CONTACT_EDIT_RESULT_KEY to true))
        removeFragment()
    }

    private fun onEditionFailure(failure: WebServiceFailure) {
        btValidate.resetAnimation()
    }

    override fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun scrollIsOnTop(): Boolean {
        // Passing -1 tests upward scrolling, so false means the list already shows its first row.
        return !recyclerView.canScrollVertically(-1)
    }

    companion object {

        const val CONTACT_EDIT_REQUEST_KEY = "contact_edit"
        const val CONTACT_EDIT_RESULT_KEY = "contact_edit_result"

        private const val BADGE_READER_CONTACT_ARG = "badge_reader_contact"
        private const val BADGE_READER_CONTACT_ID_ARG = "contact_id"
        private const val CUSTOMIZATION_ARG = "customization"

        /**
         * Puts the contact, its id and the optional customization under the private keys that
         * onCreate reads back, so they survive fragment recreation.
         */
        fun newInstance(contact: BadgeReaderContact, contactId: Long, customization: Customization?) = BadgeReaderContactEditFragment().apply {
            arguments = bundleOf(BADGE_READER_CONTACT_ARG to contact, BADGE_READER_CONTACT_ID_ARG to contactId, CUSTOMIZATION_ARG to customization)
        }
    }
}
