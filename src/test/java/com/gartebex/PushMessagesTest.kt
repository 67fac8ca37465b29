/*
 * Drives the app's Firebase messaging service directly with built RemoteMessages and checks what
 * each kind of message does. A new FCM token is sent at the next start, and each kind plays its
 * sound on one shared MediaPlayer. A hidden app posts notifications, while a visible app gets an
 * OrderEvent instead. Notifications and played sources are read from Robolectric's shadows.
 */
package com.gartebex

import android.app.NotificationManager
import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.gartebex.bus.OrderEvent
import com.gartebex.client.veterok.R
import com.gartebex.data.source.local.PreferencesDataSourceImpl
import com.gartebex.ui.main.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class PushMessagesTest : AppTest() {

    /**
     * Created on first use, once per test, apart from any activity.
     */
    private val service by lazy { Robolectric.buildService(GarteBexFirebaseMessagingService::class.java).create().get() }
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    private fun sound(name: Int) = Uri.parse("android.resource://${app.packageName}/$name")

    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("client").setData(mapOf(*data)).build())

    /**
     * Registers each raw sound with the shadow player, 500 ms long with no preparation delay, so
     * the service can set it as a data source.
     */
    @Before
    fun sounds() = listOf(R.raw.car_is_here, R.raw.zakaz_ok, R.raw.push).forEach {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound(it)), ShadowMediaPlayer.MediaInfo(500, 0))
    }

    @Test
    fun newTokenIsSavedForTheNextStartToSend() {
        preferences(PreferencesDataSourceImpl.AUTH_TOKEN to "t1")
        val preferences = app.getSharedPreferences(PreferencesDataSourceImpl.NAME, Context.MODE_PRIVATE)
        // The first start sends an empty token. The activity is then fully closed before the new
        // token arrives.
        launch().also { waitFor("empty token sent") { preferences.getBoolean(PreferencesDataSourceImpl.TOKEN_SENT, false) } }.pause().stop().destroy()
        service.onNewToken("fcm-2")
        // The new token is only stored here; it is sent with the next start.
        assertEquals("fcm-2", preferences.getString(PreferencesDataSourceImpl.FCM_TOKEN, null))
        val activity = launch().get()
        waitFor("routed") { activity.texts() == listOf("Where from (map)") }
        // Exactly two token requests, in order: the empty one, then fcm-2.
        assertEquals(listOf("""{"token":""}""", """{"token":"fcm-2"}"""), requestsTo("client/fcm-token").map { it.body.readUtf8() })
    }

    @Test
    fun eachKindPlaysItsSoundThroughTheOnePlayer() {
        // Reads the service's private mediaPlayer field, so every kind is checked against the same
        // instance.
        val player = GarteBexFirebaseMessagingService::class.java.getDeclaredField("mediaPlayer")
            .apply { isAccessible = true }.get(service) as MediaPlayer
        listOf("order-assigned" to R.raw.car_is_here, "order-driver-arrived" to R.raw.zakaz_ok, "order-created" to R.raw.push)
            .forEach { (kind, raw) ->
                receive("kind" to kind)
                assertEquals(DataSource.toDataSource(app, sound(raw)), shadowOf(player).dataSource)
            }
    }

    @Test
    fun hiddenAppShowsTheMessageAsANotificationOpeningItsOrder() {
        preferences(PreferencesDataSourceImpl.AUTH_TOKEN to "t1")
        receive("kind" to "order-assigned", "text" to "Driver on the way", "orderId" to "12")
        // One message notification plus its group summary.
        assertEquals(2, notifications.size)
        val (summaries, messages) = notifications.partition { it.flags and android.app.Notification.FLAG_GROUP_SUMMARY != 0 }
        val (message, summary) = messages.single() to summaries.single()
        assertEquals("Driver on the way", shadowOf(message).contentText)
        assertEquals("Veterok", shadowOf(message).contentTitle)
        assertEquals("GarteBexChannel", message.channelId)
        // The summary carries order id 12 as a long extra.
        assertEquals(12L, shadowOf(summary.contentIntent).savedIntent.getLongExtra("notificationIntent", 0))
        assertEquals(MainActivity::class.java.name, shadowOf(message.contentIntent).savedIntent.component!!.className)

        receive("kind" to "chat", "text" to "Hello")
        // A chat message gets a notification with no content intent.
        assertEquals(null, notifications.single { shadowOf(it).contentText == "Hello" && it.flags and android.app.Notification.FLAG_GROUP_SUMMARY == 0 }.contentIntent)
        receive("kind" to "order-driver-arrived", "text" to "The car is waiting", "orderId" to "13")

        // Starting MainActivity with the message's saved intent opens order 12, even after the
        // message about order 13 arrived.
        val tapped = Robolectric.buildActivity(MainActivity::class.java, shadowOf(message.contentIntent).savedIntent).setup().get()
        waitFor("order 12") { tapped.texts() == listOf("Order", "orderId: 12") }
    }

    @Test
    fun visibleAppGetsTheOrderEventInsteadOfANotification() {
        val events = ArrayList<OrderEvent>()
        // Launching makes the app visible, so the same message becomes one OrderEvent and posts no
        // notification.
        launch()
        service.rxBusCommon.toObservable(OrderEvent::class.java).subscribe { events += it }
        receive("kind" to "order-assigned", "text" to "Driver on the way", "orderId" to "12")
        assertEquals(listOf(OrderEvent(12)), events)
        assertTrue(notifications.isEmpty())
    }
}
