/*
 * Base class for child panels inside a module content screen: it gives each root view a card
 * background, then calls initializeChildView and waits until both a view and a ModuleContent exist
 * before calling onModuleContentLoaded. Loader and refresh requests go to a parent
 * ModuleContentFragment when there is one, and periodic refreshes stop in onDestroy.
 */
package imagina.imaginaconnect.ui.module.module_content

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getMainColor
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

abstract class ChildModuleContentFragment(
    @LayoutRes resId: Int
) : Fragment(resId), MainActivity.FragmentScrollListener {

    /**
     * Set through the getSetModuleContent lambda or by subclasses; readers must check
     * isInitialized first, as getMainColor and dispatchOnModuleContentLoaded do.
     */
    lateinit var moduleContent: ModuleContent
        protected set

    private val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor()
    }

    /**
     * Prevents a second periodic task; it is never reset, so after stopRefreshScheduler no new
     * schedule starts.
     */
    private var isSchedulerStarted = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val radius = this.getDimension(R.dimen.card_corner_radius)
        view.applyCardBackground(
            this.getCompatColor(R.color.light_color),
            radius, radius, radius, radius,
            0f,
            false
        )
        // Children build their views before the dispatch, so onModuleContentLoaded can rely on
        // them when content was already set.
        initializeChildView(view)
        dispatchOnModuleContentLoaded()
    }

    open fun getFragmentResultRequestKey(): String? = null

    open fun onModuleContentLoaded(moduleContent: ModuleContent) {}

    abstract fun initializeChildView(view: View)

    open fun getMenuOptions(): ModuleContentMenuOptions? {
        return ModuleContentFragment.EMPTY_MENU_OPTIONS
    }

    open fun onMenuClick() {}

    override fun scrollIsOnTop(): Boolean {
        return true
    }

    override fun scrollToTop() {}

    protected fun RecyclerView.scrollToTop() {
        smoothScrollToPosition(0)
    }

    protected fun RecyclerView.isScrollOnTop(): Boolean {
        // canScrollVertically(-1) is false when no more content lies above, meaning the list is at
        // its top.
        return !this.canScrollVertically(-1)
    }

    open fun onFavoriteStateChanged(isFavorite: Boolean) {}

    open fun onModuleContentRefresh(moduleContent: ModuleContent) {
        onModuleContentLoaded(moduleContent)
    }

    internal fun dispatchOnModuleContentLoaded() {
        Log.w("ChildModuleContentFrag", "dispatchOnModuleContentLoaded -> view? ${view != null}, moduleContent? ${this::moduleContent.isInitialized}")
        // Reached from onViewCreated and from the setter lambda; only the later of the two passes,
        // and each later content delivery fires the callback again.
        if (view != null && this::moduleContent.isInitialized) {
            onModuleContentLoaded(moduleContent)
        }
    }

    open fun getFragmentResultListener(): (requestKey: String, result: Bundle) -> Unit {
        return { _, _ -> }
    }

    open fun onHeaderExpanded() {}

    open fun onHeaderCollapsed() {}

    /**
     * Inside the returned lambda, moduleContent and the dispatch resolve to the lambda's receiver,
     * so invoking it on a child stores content there and fires that child's load callback once its
     * view exists.
     */
    fun getSetModuleContent(): ChildModuleContentFragment.(ModuleContent) -> Unit {
        return {
            moduleContent = it
            dispatchOnModuleContentLoaded()
        }
    }

    protected fun callLoader() {
        (parentFragment as? ModuleContentFragment)?.callLoader()
    }

    protected fun dismissLoader() {
        (parentFragment as? ModuleContentFragment)?.dismissLoader()
    }

    protected fun refresh() {
        (parentFragment as? ModuleContentFragment)?.refresh()
    }

    /**
     * Calls refresh every delay milliseconds, the first after one delay, on the scheduler thread;
     * a delay of 0 or less is ignored, and 30000 gives one refresh every 30 seconds.
     */
    protected fun scheduleRefreshAtFixedDelay(delay: Long) {
        if (delay > 0 && !isSchedulerStarted) {
            scheduler.scheduleAtFixedRate(
                { refresh() },
                delay,
                delay,
                TimeUnit.MILLISECONDS
            )
            isSchedulerStarted = true
        }
    }

    protected fun stopRefreshScheduler() {
        if (isSchedulerStarted) {
            // shutdownNow cancels the pending periodic task, and the executor cannot be reused
            // afterwards.
            scheduler.shutdownNow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopRefreshScheduler()
    }

    @ColorInt
    protected fun getMainColor(@ColorRes defaultColorId: Int = R.color.primary_color): Int {
        val defaultColor = getCompatColor(defaultColorId)
        // Falls back to the resource color until content has arrived.
        return if (this::moduleContent.isInitialized) {
            moduleContent.getMainColor(defaultColor)
        } else defaultColor
    }

    // Looks up a string resource by its name; returns "" when no such resource exists
    protected fun getStringDynamic(key: String): String {
        val resourceId =
            resources.getIdentifier(key, "string", context?.applicationContext?.packageName)
        if (resourceId == 0) {
            return ""
        }

        return getString(resourceId)
    }
}
