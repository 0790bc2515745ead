/*
 * Runs as a bound service that can move itself into the foreground with an ongoing notification
 * while screen capture runs. A client binds, gets the instance through LocalBinder.service, then
 * calls startForeground and later endForeground. Starting it through startService does nothing
 * beyond returning START_NOT_STICKY, so the system does not recreate it after killing it.
 */
package imagina.imaginaconnect.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import androidx.core.app.NotificationCompat
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.LaunchingActivity

class ScreenCapturerService : Service() {

    companion object {

        /**
         * This ID links the channel registered in startForeground to the notification built there;
         * on Android O and later the channel has to exist before the notification is posted.
         */
        private const val CHANNEL_ID = "screen_capture"
        private const val CHANNEL_NAME = "Screen_capture"
    }

    private val binder = LocalBinder()

    fun startForeground() {

        val importance = NotificationManager.IMPORTANCE_NONE
        val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O, so older versions skip registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // FLAG_IMMUTABLE is added only from Android M.
        val pendingFlags: Int =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else PendingIntent.FLAG_UPDATE_CURRENT
        val notification =
                NotificationCompat.Builder(this@ScreenCapturerService, CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.ic_notification_screen_sharing)
                        .setContentTitle(getString(R.string.screen_capturer_running))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setContentIntent(
                                PendingIntent.getActivity(
                                        this@ScreenCapturerService,
                                        0,
                                        createIntent(),
                                        pendingFlags
                                )
                        )
                        .build()

        // The ID is the low 32 bits of the current millisecond clock, so each call posts under a
        // new ID.
        startForeground(System.currentTimeMillis().toInt(), notification)
    }

    /**
     * Tapping the notification reopens LaunchingActivity. CLEAR_TOP finishes any activities above
     * an existing instance, and the extras mark the launch as a notification click.
     */
    private fun createIntent(): Intent {
        val intent = Intent(this, LaunchingActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("notif_push", "click")
        intent.putExtra("isProfile", false)
        return intent
    }

    fun endForeground() {
        // Passing true also removes the notification. The service keeps running for as long as it
        // is bound.
        stopForeground(true)
    }

    override fun onBind(intent: Intent?): LocalBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return Service.START_NOT_STICKY
    }

    /**
     * Gives same-process clients a direct reference to the running service.
     */
    inner class LocalBinder : Binder() {
        val service: ScreenCapturerService
            get() = this@ScreenCapturerService
    }
}
