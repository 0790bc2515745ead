/*
 * Base class for fragments nested inside a ModuleFragment. It draws a card background on the root
 * view, lets subclasses build their views, and passes them the Module once both the view and the
 * module exist. The module is set either by the lambda from getSetModule or by onModuleRefresh.
 * Header, loader and refresh requests go to the parent fragment and are dropped if the parent is
 * not a ModuleFragment. An optional single-thread scheduler calls refresh repeatedly until the
 * fragment is destroyed.
 */
package imagina.imaginaconnect.ui.module

import android.os.Bundle
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollCallback
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getMainColor
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

abstract class ChildModuleFragment(@LayoutRes resId: Int) : Fragment(resId), MainActivity.FragmentScrollListener,
    InfiniteScrollCallback<Module> {

    lateinit var module: Module
        protected set

    private var isSchedulerStarted = false
    private val scheduler: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

    /**
     * Marked final so no subclass can skip the card background or the dispatch; subclasses hook in
     * through initializeChildView instead.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val cornerRadius = getDimension(R.dimen.card_corner_radius)
        view.applyCardBackground(
            getCompatColor(R.color.light_color),
            cornerRadius,
            cornerRadius,
            0f, 0f, 0f, false
        )
        initializeChildView(view)
        // If the module was set before the view existed, onModuleLoaded first runs here; otherwise
        // this call does nothing.
        dispatchOnModuleLoaded()
    }

    /**
     * Cette méthode est appelée pour initialiser le fragment
     *
     * Attention ce callback est appelé même si [module] n'est pas encore initialisé.
     * C'est uniquement [onModuleLoaded] qui est appelé quand le [module] est chargé
     *
     * @param view vue racine du fragment
     */
    abstract fun initializeChildView(view: View)

    open fun onModuleLoaded(module: Module) {}

    open fun collapseHeader() {
        (parentFragment as? ModuleFragment)
            ?.collapseHeader()
    }

    open fun onHeaderCollapsed() {}

    open fun onHeaderExpanded() {}

    open fun disableHeaderDragGesture() {
        (parentFragment as? ModuleFragment)
            ?.disableDragGesture()
    }

    protected fun callLoader() {
        (parentFragment as? ModuleFragment)
            ?.callLoader()
    }

    protected fun dismissLoader() {
        (parentFragment as? ModuleFragment)
            ?.dismissLoader()
    }

    fun refresh() {
        (parentFragment as? ModuleFragment)
            ?.refresh()
    }

    open fun getMenuOptions(): ModuleMenuOptions = ModuleFragment.EMPTY_MENU_OPTIONS

    open fun onMenuClick() {}

    /**
     * Calls onModuleLoaded directly, without the view check in dispatchOnModuleLoaded.
     */
    open fun onModuleRefresh(module: Module) {
        this.module = module
        onModuleLoaded(module)
    }

    open fun getFragmentResultListener(): (String, Bundle) -> Unit = { _, _ -> }

    open fun getFragmentResultRequestKey(): String? = null

    override fun scrollIsOnTop() = true

    override fun isContentFullyLoaded() = true

    override fun onMoreContentLoaded(content: Module, page: Int) {}

    override fun scrollToTop() {}

    internal fun dispatchOnModuleLoaded() {
        // Checking isInitialized prevents the exception a lateinit property throws when it is read
        // too early.
        if (view != null && this::module.isInitialized) {
            onModuleLoaded(module)
        }
    }

    /**
     * The lambda sets the module on whichever fragment it receives, not necessarily this one, and
     * then tries the dispatch.
     */
    fun getSetModule(): (ChildModuleFragment, Module) -> Unit =
        { fragment, module ->
            fragment.module = module
            fragment.dispatchOnModuleLoaded()
        }

    protected fun RecyclerView.scrollToTop() = smoothScrollToPosition(0)

    /**
     * If the list cannot scroll up any further, it is already at the top.
     */
    protected fun RecyclerView.isScrollOnTop() = !canScrollVertically(-1)

    protected fun scheduleRefreshAtFixedDelay(delay: Long) {
        // Calls with a delay of zero or less, and any call after the first, are ignored.
        if (delay > 0 && !isSchedulerStarted) {
            // refresh runs on the scheduler's thread, not on the main thread.
            scheduler.scheduleAtFixedRate({ refresh() }, delay, delay, TimeUnit.MILLISECONDS)
            isSchedulerStarted = true
        }
    }

    protected fun stopRefreshScheduler() {
        if (isSchedulerStarted) {
            // isSchedulerStarted stays true after shutdown, so later schedule calls are ignored
            // instead of being sent to a stopped executor.
            scheduler.shutdownNow()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        stopRefreshScheduler()
    }

    protected fun getMainColor(@ColorRes defaultColorRes: Int = R.color.primary_color): Int {
        val defaultColor = getCompatColor(defaultColorRes)
        // Falls back to the resource colour until the module is set.
        return if (this::module.isInitialized) module.getMainColor(defaultColor) else defaultColor
    }
}
