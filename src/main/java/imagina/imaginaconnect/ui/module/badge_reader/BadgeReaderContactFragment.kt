/*
 * Displays a badge-reader contact parsed from loaded module content and opens the edit screen from
 * the menu icon. When content arrives, it is turned into a BadgeReaderContact, its visible parts
 * go to a read-only adapter, and the loader is dismissed. The edit icon pushes
 * BadgeReaderContactEditFragment with that contact, the module's id and its customization. When
 * that screen reports a successful edit under the shared request key, the content is refreshed.
 */
package imagina.imaginaconnect.ui.module.badge_reader

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.module.badge_reader.adapter.BadgeReaderContactAdapter
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentMenuOptions

class BadgeReaderContactFragment : ChildModuleContentFragment(R.layout.fragment_badge_reader_contact) {

    /**
     * Set only in onModuleContentLoaded; onMenuClick needs it to be set first.
     */
    private lateinit var contact: BadgeReaderContact

    private lateinit var recyclerView: RecyclerView

    private val adapter: BadgeReaderContactAdapter by lazy { BadgeReaderContactAdapter(false) }

    override fun getFragmentResultListener(): (String, Bundle) -> Unit {
        return { key, result ->
            if (key == BadgeReaderContactEditFragment.CONTACT_EDIT_REQUEST_KEY && result.getBoolean(BadgeReaderContactEditFragment.CONTACT_EDIT_RESULT_KEY)) {
                refresh()
            }
        }
    }

    override fun initializeChildView(view: View) {
        this.recyclerView = view.findViewById(R.id.badge_reader_contact_recycler_view)
        this.recyclerView.adapter = this.adapter
    }

    override fun onModuleContentLoaded(moduleContent: ModuleContent) {
        super.onModuleContentLoaded(moduleContent)

        this.contact = BadgeReaderContact.create(moduleContent.getContentJSONObject())
        // Hidden parts are dropped here, while the edit screen lists them all.
        this.adapter.submitList(contact.parts.filter { !it.isHidden })

        dismissLoader()
    }

    override fun getMenuOptions(): ModuleContentMenuOptions {
        return ModuleContentMenuOptions(R.drawable.icon_edit)
    }

    override fun onMenuClick() {
        (activity as? MainActivity)?.pushFragment(BadgeReaderContactEditFragment.newInstance(contact, moduleContent.id.toLong(), moduleContent.customization))
    }

    /**
     * This is the same key the edit screen passes to setFragmentResult, so its results reach the
     * listener above.
     */
    override fun getFragmentResultRequestKey(): String {
        return BadgeReaderContactEditFragment.CONTACT_EDIT_REQUEST_KEY
    }

    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        return recyclerView.isScrollOnTop()
    }
}
