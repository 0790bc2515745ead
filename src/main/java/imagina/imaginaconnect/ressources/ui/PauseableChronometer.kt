/*
 * A chronometer that resumes from its stopped reading instead of jumping ahead by the paused time;
 * reset returns it to zero.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.Chronometer

class PauseableChronometer @JvmOverloads constructor(context: Context,
                               attrs: AttributeSet? = null,
                               defStyleAttr: Int = 0): Chronometer(context, attrs, defStyleAttr) {

    private var stoppedTime = 0L

    override fun start() {
        base = SystemClock.elapsedRealtime() + stoppedTime
        super.start()
    }

    override fun stop() {
        super.stop()
        // Stores minus the elapsed time: stopping 5000 ms after base gives -5000, and start then
        // sets base 5000 ms in the past.
        stoppedTime = base - SystemClock.elapsedRealtime()
    }

    fun reset() {
        stop()
        base = SystemClock.elapsedRealtime()
        stoppedTime = 0L
    }
}
