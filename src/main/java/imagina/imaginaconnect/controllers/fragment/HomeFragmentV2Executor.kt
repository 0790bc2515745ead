/*
 * Each call builds a new single-thread executor, which runs its tasks one at a time.
 */
package imagina.imaginaconnect.controllers.fragment

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object HomeFragmentV2Executor : () -> ExecutorService {

    override fun invoke(): ExecutorService = Executors.newSingleThreadExecutor()
}
