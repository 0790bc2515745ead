/*
 * Gives implementers a default one-second countdown that calls onTimerTick with the remaining time
 * and onTimerFinish at the end. The running timer is kept in countDownTimer so cancelTimer can
 * stop it, and remaining times are formatted as minutes and seconds.
 */
package imagina.imaginaconnect.ui.module.registration

import android.os.CountDownTimer

interface RegistrationTimer {

    var countDownTimer: CountDownTimer?

    var displayTimer: Boolean

    fun onTimerTick(millis: Long)

    fun onTimerFinish()

    fun initTimer(timing: Long) {


        countDownTimer = object : CountDownTimer(timing, 1000) {

            override fun onTick(millisUntilFinished: Long) {

                onTimerTick(millisUntilFinished)

            }

            override fun onFinish() {

                onTimerFinish()
            }
        }.start()
    }

    fun cancelTimer() {
        countDownTimer?.cancel()
    }

    fun formatMillisecondsToCountDown(millis: Long): String {


        // 125,500 ms gives 125 s, shown as "02:05". Minutes are not capped: 3,600,000 ms is
        // "60:00".
        var seconds = ((millis / 1000).toInt()).toInt()

        val minutes = seconds / 60
        seconds %= 60

        val displayMinute = String.format("%02d", minutes)
        val displaySecond = String.format("%02d", seconds)
        return "$displayMinute:$displaySecond"
    }


}
