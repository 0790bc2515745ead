/*
 * Turns a loaded module's JSON content into a Dynamic model, flattens its parts into one list of
 * rows and shows them in a card-styled DynamicAdapter. The RecyclerView is looked up in
 * initializeChildView, which has to run before onModuleLoaded reads it, and the loader is
 * dismissed only after the list is submitted.
 */
package imagina.imaginaconnect.ui.module.dynamic

import android.view.View
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.dynamic.Dynamic
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.dynamic.adapter.DynamicAdapter
import imagina.imaginaconnect.ui.module.dynamic.adapter.DynamicItem
import androidx.recyclerview.widget.RecyclerView

class DynamicFragment : ChildModuleFragment(R.layout.fragment_dynamic) {

    private lateinit var recyclerView: RecyclerView

    private lateinit var dynamic: Dynamic

    override fun initializeChildView(view: View) {
        recyclerView   = view.findViewById(R.id.fragment_dynamic_recycler)
    }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)
        dynamic = Dynamic.create(module.getContentJSONObject())
        val items = arrayListOf<DynamicItem>()
        // Each part adds its own title row only when displayTitle is set, then all its contents:
        // parts A (title shown, two contents) and B (title hidden, one content) give A, a1, a2,
        // b1.
        dynamic.parts.forEach { part ->
            if(part.displayTitle) items.add(part)
            items.addAll(part.contents)
        }
        recyclerView.adapter  = DynamicAdapter().apply {
            elevation = getDimension(R.dimen.card_elevation)
            radius = getDimension(R.dimen.card_corner_radius)
            submitList(items)
        }
        dismissLoader()
    }


    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        return recyclerView.isScrollOnTop()
    }



}
