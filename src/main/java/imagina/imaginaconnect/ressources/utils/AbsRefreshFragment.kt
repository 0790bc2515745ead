/*
 * Runs a periodic refresh on a single background thread owned by the fragment. A subclass starts
 * it, and onDestroy shuts it down. The default task calls the callback's onRefresh, and
 * viewHasBeenInitialized lets subclasses check that the view exists first.
 */
package imagina.imaginaconnect.ressources.utils

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

abstract class AbsRefreshFragment<T>(@LayoutRes layoutId: Int,
                                     private var timeUnit: TimeUnit,
                                     private var callback: Callback?
) : AbsFragment(layoutId, callback), OnRefreshFragmentListener<T> {

    /**
     * Delays default to seconds.
     */
    constructor(@LayoutRes layoutId: Int, callback: Callback?) : this(layoutId, TimeUnit.SECONDS, callback)

    interface Callback : AbsFragment.AbsFragmentCallback {
        fun onRefresh()
    }

    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    protected var viewHasBeenInitialized = false
    private var schedulerIsStarted = false

    /**
     * Ignored if already started or if the delay isn't positive. Runs are spaced one delay apart,
     * measured from the end of the previous run, and they happen on the executor's thread rather
     * than the main thread.
     */
    protected fun startScheduler(delay: Long, runnable: Runnable) {
        if (!schedulerIsStarted && checkDelay(delay)) {
            schedulerIsStarted = true
            scheduler.scheduleWithFixedDelay(runnable, delay, delay, timeUnit)
        }
    }

    protected fun startScheduler(delay: Long) {
        startScheduler(delay, Runnable {
            this.callback?.onRefresh()
        })
    }

    protected fun stopScheduler() {
        scheduler.shutdownNow()
    }

    @CallSuper
    override fun onViewInitialized() {
        super.onViewInitialized()
        viewHasBeenInitialized = true
    }

    override fun onDestroy() {
        super.onDestroy()
        stopScheduler()
    }

    private fun checkDelay(delay: Long) : Boolean {
        return delay > 0
    }


}
