/*
 * Lists the animations of an interactivity module and opens a content screen when one is picked.
 * initializeChildView sets up recyclerView, which onModuleLoaded later uses. Each onModuleLoaded
 * call parses Interactivity again from the module's JSON content. It scrolls to the top if a new
 * animation has appeared, submits the list to the adapter and schedules the next refresh from
 * module.timeReactualize.
 */
package imagina.imaginaconnect.ui.module.interactivity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.content_type.Animation
import imagina.imaginaconnect.models.entities.content_type.Interactivity
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.disableAnimation
import imagina.imaginaconnect.ressources.getContentJSONObject
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

class InteractivityFragment : ChildModuleFragment(R.layout.fragment_interactivity) {

    private var interactivity : Interactivity? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Created on first use in initializeChildView. On each load, its primary_color is replaced
     * with the module's main color.
     */
    private val adapter by lazy { InteractivityAdapter(getCompatColor(R.color.primary_color), this::onAnimationSelected) }

    override fun initializeChildView(view: View) {
        recyclerView = view.findViewById(R.id.fragment_interactivity_animations)
        recyclerView.adapter = adapter
        recyclerView.disableAnimation()
    }


    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)

        interactivity?.let { interactivity ->
            val oldAnimations = ArrayList(interactivity.animations)
            this.interactivity = Interactivity.create(module.getContentJSONObject())
            // Scroll back to the top when a new animation has appeared
            this.interactivity?.run {
                for(animation in this.animations){
                    // contains uses equals. For example, old [A, B] and new [C, A, B] scroll to 0
                    // once, at C. A list that only loses items does not scroll.
                    if(!oldAnimations.contains(animation)){
                        recyclerView.scrollToPosition(0)
                        break
                    }
                }
            }
        }?: kotlin.run {
            interactivity = Interactivity.create(module.getContentJSONObject())
        }

        // Only holders created after this change use the new color.
        adapter.mainColor = Customization.parseColor(module.customization.mainColor)
        adapter.submitList(interactivity?.animations ?: emptyList())
        scheduleRefreshAtFixedDelay(module.timeReactualize.toLong())
        dismissLoader()
    }

    /**
     * The pushed screen gets this module's customization and location id together with the
     * animation's id.
     */
    private fun onAnimationSelected(animation: Animation){
        (activity as? MainActivity)?.pushFragment(ModuleContentFragment.create(moduleContentId = animation.id.toLong(), customization = module.customization, locationId = module.locationId.toLong()))
    }

    override fun scrollToTop() {
        recyclerView.scrollToTop()
    }

    override fun scrollIsOnTop(): Boolean {
        return  recyclerView.isScrollOnTop()
    }
}
