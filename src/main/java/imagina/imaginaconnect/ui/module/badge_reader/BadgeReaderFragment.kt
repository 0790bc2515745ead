/*
 * Lists the contacts collected by a badge reader module under a search bar, and lets the user open
 * a contact, share exports or start a scan. The module content is parsed into badgeReader in
 * onModuleLoaded; until then it is null, and search and export fall back to empty lists. A search
 * bar adapter and the contact adapter are chained in one RecyclerView, and each search input
 * re-filters the full contact list into the contact adapter. The scan button pushes the scanner
 * screen, and a positive scan result reported back under the request key triggers refresh().
 */
package imagina.imaginaconnect.ui.module.badge_reader

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.badge_reader.BadgeReader
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ressources.getHeightAsync
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ui.common.adapter.SearchViewAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.badge_reader.adapter.BadgeReaderAdapter
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

class BadgeReaderFragment : ChildModuleFragment(R.layout.fragment_badge_reader),
    View.OnClickListener, SearchBarView.OnSearchChangedListener {
    private val searchEngine by lazy { SearchEngine() }
    private lateinit var buttonLaunchReader: TextView
    private lateinit var recyclerView: RecyclerView
    /**
     * Built when the fragment is constructed, before any view exists; its two callbacks route
     * contact taps and export taps back to this fragment.
     */
    private val badgeReaderAdapter = BadgeReaderAdapter(
        { contact -> onContactSelected(contact) },
        { onExportSelected() }
    )
    private var badgeReader: BadgeReader? = null

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_badge_reader_recycler_view)
        buttonLaunchReader = view.findViewById(R.id.fragment_badge_reader_button_scan)
        recyclerView.adapter =
            ConcatAdapter(
                SearchViewAdapter(
                    options = SearchViewAdapter.SearchViewOptions.create(
                        searchChangedListener = this,
                        marginTop = getDimension(
                            R.dimen.spacing_large
                        ).toInt(),
                        marginBottom = getDimension(
                            R.dimen.spacing_large
                        ).toInt(),
                        marginStart = getDimension(
                            R.dimen.spacing_medium
                        ).toInt(),
                    )
                ),
                badgeReaderAdapter
            )
        recyclerView.disableAnimation()
        badgeReaderAdapter.submitHeaders(1)
        buttonLaunchReader.setCompoundDrawable(
            drawable = R.drawable.ic_barcode_qr,
            position = CompoundDrawablePosition.Start,
            padding = buttonLaunchReader.getDimension(R.dimen.spacing_medium).toInt(),
            size = buttonLaunchReader.getDimension(
                R.dimen.default_icon_size
            ).toInt(),
            tint = -1
        )
        buttonLaunchReader.setOnClickListener(this)
        // Once the scan button is measured, its height is stored on the adapter and the last row
        // is rebound to pick it up. With 5 items, item 4 is redrawn; with one item or none,
        // nothing is redrawn.
        buttonLaunchReader.getHeightAsync {
            badgeReaderAdapter.floatingViewHeight = it
            if (badgeReaderAdapter.itemCount > 1) {
                badgeReaderAdapter.notifyItemChanged(badgeReaderAdapter.itemCount - 1)
            }
        }
    }

    override fun getFragmentResultRequestKey(): String = "scan_result_request_key"

    /**
     * Refreshes only when the result arrives under this fragment's request key and carries
     * scan_result set to true; a missing flag reads as false.
     */
    override fun getFragmentResultListener(): ((String, Bundle) -> Unit) =
        { key: String, results: Bundle ->
            if (key == "scan_result_request_key" && results.getBoolean("scan_result")) {
                refresh()
            }
        }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        buttonLaunchReader.applyRoundBackground(
            cornerRadius = getDimension(
                R.dimen.spacing_medium
            ),
            backgroundColor = getMainColor()
        )
        badgeReader = BadgeReader(module.getContentJSONObject())
        // Replaces whatever list is shown, including a search result, with the full contact list.
        badgeReaderAdapter.submitList(badgeReader?.contacts ?: listOf())
        dismissLoader()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_badge_reader_button_scan -> {
                launchScanner()
            }
        }
    }

    /**
     * Does nothing when the host activity is not a MainActivity; the contact id is converted to
     * Long for the content screen.
     */
    internal fun onContactSelected(contact: BadgeReader.Contact) {
        (activity as? MainActivity)?.pushFragment(
            ModuleContentFragment.create(
                moduleContentId = contact.id.toLong(),
                customization = module.customization,
                locationId = module.locationId.toLong()
            )
        )
    }

    internal fun onExportSelected() {
        // Shown through the child fragment manager with no tag; the exports reach the dialog as a
        // copy stored in its arguments.
        BadgeReaderExportFragment(badgeReader?.exports ?: listOf()).show(
            childFragmentManager,
            null
        )
    }

    private fun launchScanner() {
        (activity as? MainActivity)?.pushFragment(
            BadgeReaderScannerFragment.newInstance(
                module.id.toLong(), module.locationId.toLong()
            )
        )
    }

    /**
     * Each search starts from the full contact list held in badgeReader, not from the rows
     * currently shown, so narrowing or widening the query always works from the same source.
     */
    override fun onSearchInputChanged(text: String) {
        val contacts: List<BadgeReader.Contact> = badgeReader?.contacts ?: listOf()
        badgeReaderAdapter.submitList(searchEngine.search(contacts, text))
    }

    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        return recyclerView.isScrollOnTop()
    }
}
