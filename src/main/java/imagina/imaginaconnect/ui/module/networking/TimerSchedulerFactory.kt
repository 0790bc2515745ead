/*
 * Each invoke creates a new single-thread scheduled executor, so callers never share one and each
 * caller owns its thread.
 */
package imagina.imaginaconnect.ui.module.networking

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object TimerSchedulerFactory : Function0<ScheduledExecutorService> {
    override fun invoke(): ScheduledExecutorService {
        return Executors.newSingleThreadScheduledExecutor()
    }
}
