/*
 * Receives push messages, plays a sound chosen by the message's "kind", and either posts a grouped
 * system notification or publishes the order id on the event bus. The injected data sources supply
 * the app's visibility and store the push token. A single MediaPlayer is reset and prepared
 * asynchronously for each message, and playback starts in onPrepared. Notification taps open
 * MainActivity with the order id through createOrderPendingIntent.
 */
package com.gartebex

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.gartebex.bus.OrderEvent
import com.gartebex.bus.RxBusCommon
import com.gartebex.client.veterok.R
import com.gartebex.data.source.local.AppStateDataSource
import com.gartebex.data.source.local.PreferencesDataSource
import com.gartebex.ui.main.MainActivity
import dagger.android.AndroidInjection
import java.util.Random
import javax.inject.Inject

/**
 * Also acts as the MediaPlayer's prepared listener, so playback is started by the service itself
 * once preparation finishes.
 */
class GarteBexFirebaseMessagingService : FirebaseMessagingService(), MediaPlayer.OnPreparedListener {

    @Inject
    lateinit var preferencesDataSourceImpl: PreferencesDataSource

    @Inject
    lateinit var appStateDataSourceImpl: AppStateDataSource

    @Inject
    lateinit var rxBusCommon: RxBusCommon


    private val notificationTexts = ArrayList<String>()
    /**
     * One player is shared by all messages, so a new message resets it and cuts off any sound
     * still playing.
     */
    private val mediaPlayer = MediaPlayer()
    /**
     * Waits 0 ms, then vibrates for 1000 ms, with no repeat.
     */
    private val vibratePattern = longArrayOf(0L, 1000L)


    override fun onCreate() {
        // Injection runs before super.onCreate so the injected fields are set before any callback
        // can use them.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)
        preferencesDataSourceImpl.saveFcmToken(fcmToken)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val kind = message.data["kind"] ?: ""

        // reset returns the reused player to its idle state, which setDataSource requires after an
        // earlier message has prepared or played it.
        mediaPlayer.reset()
        mediaPlayer.setDataSource(
            this, when (kind) {
                "order-assigned" -> Uri.parse("android.resource://" + packageName + "/" + R.raw.car_is_here)
                "order-driver-arrived" -> Uri.parse("android.resource://" + packageName + "/" + R.raw.zakaz_ok)
                else -> Uri.parse("android.resource://" + packageName + "/" + R.raw.push)
            }
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val mediaAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build()
            mediaPlayer.setAudioAttributes(mediaAttributes)
        } else {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
        }

        mediaPlayer.setOnPreparedListener(this)
        // Preparation runs in the background; onPrepared starts the sound, so it plays whether or
        // not a notification is shown below.
        mediaPlayer.prepareAsync()

        // A notification is posted only while the app is not visible and the message has non-empty
        // text; otherwise control goes to the else branch.
        if (!appStateDataSourceImpl.isAppVisible() && !message.data["text"].isNullOrEmpty()) {
            message.data.let { data ->
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel =
                        NotificationChannel(
                            "GarteBexChannel",
                            getString(R.string.app_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                        )
                    notificationChannel.enableVibration(true)
                    // The channel has no sound because the MediaPlayer already plays one, which
                    // avoids a second sound.
                    notificationChannel.setSound(null, null)
                    notificationChannel.vibrationPattern = vibratePattern
                    notificationManager.createNotificationChannel(notificationChannel)
                }
                notificationTexts.add(data["text"] ?: "")

                val notification =
                    NotificationCompat.Builder(this, "GarteBexChannel")
                        .setSmallIcon(R.mipmap.ic_notification)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(data["text"] ?: "")
                        .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                        .setSound(null)
                        .setAutoCancel(true)
                        .setTicker(data["text"] ?: "")
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setGroup("GarteBexNotificationGroupKey")
                        .setStyle(NotificationCompat.BigTextStyle().bigText(data["text"] ?: ""))
                // A null or empty orderId leaves the notification without a tap action; otherwise
                // orderId must be a decimal number for toLong.
                if (data["orderId"]?.isNotEmpty() == true) {
                    notification.setContentIntent(createOrderPendingIntent(data["orderId"]!!.toLong()))
                }
               val summaryNotification =
                   NotificationCompat.Builder(this, "GarteBexChannel")
                   .setSmallIcon(R.mipmap.ic_notification)
                   .setGroupSummary(true)
                   .setContentTitle(getString(R.string.app_name))
                   .setContentText(data["text"] ?: "")
                   .setTicker(data["text"] ?: "")
                   .setVibrate(vibratePattern)
                   .setGroup("GarteBexNotificationGroupKey")
                   .setStyle(NotificationCompat.BigTextStyle().bigText(data["text"] ?: ""))
               if (data["orderId"]?.isNotEmpty() == true) {
                   summaryNotification.setContentIntent(createOrderPendingIntent(data["orderId"]!!.toLong()))
               }
                val notificationManagerCompat = NotificationManagerCompat.from(this)
                // A random id gives each message its own notification within the group instead of
                // replacing the previous one.
                notificationManagerCompat.notify(Random().nextInt(), notification.build())
                // From Android N on, the fixed id 1001 makes each message replace the single group
                // summary; older versions post every summary under a new random id.
                notificationManagerCompat.notify(
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) Random().nextInt() else 1001,
                    summaryNotification.build()
                )
            }

        } else {
            // No system notification is shown; the order update goes to the bus instead
            message.data["orderId"]?.let { rxBusCommon.send(OrderEvent(it.toLong())) }
        }
    }

    override fun onPrepared(mediaPlayer: MediaPlayer?) {
        // The player is null-checked because the listener's parameter is nullable.
        mediaPlayer?.start()
    }


    private fun createOrderPendingIntent(orderId: Long): PendingIntent {
        val intent =
            Intent(applicationContext, MainActivity::class.java)
        // The 1005 code and the order id travel as extras; for orderId "42" the intent carries
        // notificationIntent = 42L.
        intent.putExtra("notificationIntentRequestCode", 1005)
        intent.putExtra("notificationIntent", orderId)
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity at the top receives the intent
        // instead of a new instance being created.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // The order's id is the request code, so each order's notifications keep their own
        // PendingIntent; FLAG_UPDATE_CURRENT only refreshes the same order's extras.
        return PendingIntent.getActivity(
            applicationContext,
            orderId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
    }
}
