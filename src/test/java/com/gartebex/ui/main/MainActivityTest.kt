/*
 * Drives MainActivity under Robolectric through AppTest's helpers. launch builds the activity with
 * intent extras, waitFor waits for a condition, and texts reports what the current screen shows.
 * The mock server's responses and refused paths decide what the backend answers. The checks cover
 * routing from launch extras and new intents, the chat message, the call-dispatcher dialogs,
 * permission result codes, the GPS and geocoding panels, and the drawer lock that depends on
 * loading orders. Some checks reach private fields by reflection to feed the geocoder shadow or to
 * use a known screen.
 */
package com.gartebex.ui.main

import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.gartebex.AppTest
import com.gartebex.bus.ReloadEvent
import com.gartebex.client.veterok.R
import com.gartebex.widgets.GestureListener
import com.gartebex.data.repository.GarteBexRepository
import com.gartebex.domain.usecases.LocationUseCase
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.AUTH_TOKEN
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.CLIENT_PHONE
import com.gartebex.ui.navigation.BonusesRegistrationScreen
import com.gartebex.ui.navigation.ProfileScreen
import com.gartebex.ui.scanQrCode.ScanQrCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.util.Locale

class MainActivityTest : AppTest() {

    @Test
    fun launchKindsReachTheirScreens() {
        // Every launch in this test runs with a saved auth token. Each entry pairs launch extras
        // with the exact texts of the screen that launch must reach.
        preferences(AUTH_TOKEN to "t1")
        val expected = listOf(
            arrayOf("kind" to "order-completed", "orderId" to "5") to listOf("Order completed", "orderId: 5", "source: targetingNavigation"),
            arrayOf("kind" to "order-assigned", "orderId" to "7") to listOf("Order", "orderId: 7"),
            arrayOf("kind" to "order-bonus", "orderId" to "3") to listOf("Bonuses"),
            arrayOf("kind" to "chat-join-request", "orderId" to "9", "location" to "chat/9") to
                listOf("Chat", "chatLocation: chat/9", "orderId: 9"),
            arrayOf("kind" to "unknown") to listOf("Where from (map)"),
            arrayOf<Pair<String, String>>() to listOf("Where from (map)")
        )
        // All texts are joined into one string, so an extra or missing line fails the wait. An
        // unknown kind and an empty intent both end on the map screen.
        expected.forEach { (extras, texts) ->
            val controller = launch(*extras)
            // The extras' string form names the wait, so a timeout shows which case failed.
            waitFor(extras.toList().toString()) { controller.get().texts().joinToString("\n") == texts.joinToString("\n") }
            // Each activity is taken down before the next launch, so only one is alive at a time.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun newIntentRestartsTheActivityWithItsExtras() {
        val controller = launch()
        val activity = controller.get()
        // The new intent is not handled in place: the activity finishes and starts a fresh
        // MainActivity that carries the same extras, checked here through orderId.
        controller.newIntent(Intent().putExtra("kind", "order-assigned").putExtra("orderId", "7"))

        assertTrue(activity.isFinishing)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertEquals("7", restart.getStringExtra("orderId"))
    }

    @Test
    fun flingClosesTheChatMessage() {
        val activity = launch("kind" to "chat-join-request", "orderId" to "9").get()
        val message = activity.findViewById<View>(R.id.activityMainChatMessageView)
        // The chat message slides in to a negative translationY, so a value below zero means it is
        // on screen.
        waitFor("message up") { message.translationY < 0 }

        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400f, 50f, 0)
        // A leftward fling from x 400 to 10 in 30 ms at velocity -13000 must hide the message,
        // which brings translationY back to 0.
        GestureListener(activity).onFling(down, MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10f, 50f, 0), -13000f, 0f)

        waitFor("message hidden") { message.translationY == 0f }
    }

    @Test
    fun callDispatcherAsksThenShowsTheAnswer() {
        // The phone is stored because the dispatcher request carries it as the phone query
        // parameter.
        preferences(AUTH_TOKEN to "t1", CLIENT_PHONE to "+7001")
        // The pre-installation answer turns callDispatcherEnabled on for this launch.
        responses["service/pre-installation"] = """{"callDispatcherEnabled":true}"""
        val activity = launch().get()
        val menuItem = activity.findViewById<View>(R.id.activityMainSlidingMenuContainer)
            .findViewById<View>(R.id.slidingMenuCallDispatcherTextView)

        // Shown dialogs are kept in order even after dismissal, so the latest dialog is the last
        // one, and answer clicks a button on it.
        fun dialogs() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
        fun answer(button: Int) = dialogs().last().getButton(button).performClick()

        menuItem.performClick()
        waitFor("dialog") { dialogs().size == 1 }
        answer(AlertDialog.BUTTON_POSITIVE)
        waitFor("success") { activity.snackbarText() == activity.getString(R.string.sliding_menu_call_dispatcher_request_success) }
        assertEquals("+7001", requestsTo("dispatcher/call").single().requestUrl!!.queryParameter("phone"))

        // Refusing the path makes the second request fail, which should produce the error
        // snackbar.
        refused += "dispatcher/call"
        menuItem.performClick()
        waitFor("second dialog") { dialogs().size == 2 }
        // The first dialog was dismissed after its answer, so only the newest one is open.
        assertFalse(dialogs()[0].isShowing)
        answer(AlertDialog.BUTTON_POSITIVE)
        waitFor("error") { activity.snackbarText() == activity.getString(R.string.sliding_menu_call_dispatcher_error) }

        menuItem.performClick()
        waitFor("third dialog") { dialogs().size == 3 }
        // A negative answer sends nothing, so after idling the dispatcher request count stays at
        // two.
        answer(AlertDialog.BUTTON_NEGATIVE)
        idle()
        assertEquals(2, requestsTo("dispatcher/call").size)
    }

    /**
     * Swaps a fragment into the main container synchronously, without the router, so that
     * permission results meet a known screen.
     */
    private fun MainActivity.show(fragment: Fragment) =
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitNow()

    @Test
    fun permissionResultsDoWhatTheirRequestAsked() {
        val activity = launch().get()
        val locations = shadowOf(activity.getSystemService(LocationManager::class.java))
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        // Stopping the tracker first leaves the listener list empty, so a grant is the only thing
        // that can add one.
        activity.stopLocationTracker()

        // Request code 1001 is the location request: a denial registers no listener and a grant
        // registers exactly one.
        activity.onRequestPermissionsResult(1001, arrayOf("a"), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(locations.requestLocationUpdateListeners.isEmpty())
        activity.onRequestPermissionsResult(1001, arrayOf("a"), granted)
        assertEquals(1, locations.requestLocationUpdateListeners.size)

        val profile = ProfileScreen().getFragment()
        activity.show(profile)
        // The placeholder title is blanked, so the assertion below can pass only if code 5 fills
        // the profile screen again.
        profile.requireView().findViewById<TextView>(R.id.placeholderTitleTextView).text = ""
        activity.onRequestPermissionsResult(5, arrayOf("a"), granted)
        assertEquals("Profile", texts(profile.view).first())

        activity.show(BonusesRegistrationScreen().getFragment())
        // Code 6 from the bonuses registration screen opens the QR scanner when granted and shows
        // a toast when denied.
        activity.onRequestPermissionsResult(6, arrayOf("a"), granted)
        idle()
        assertEquals(ScanQrCodeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.onRequestPermissionsResult(6, arrayOf("a"), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.profile_return_permission_error_message), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Builds a GPS fix stamped with the current wall-clock and elapsed times, so it reads as a
     * fresh fix.
     */
    private fun location(latitude: Double, longitude: Double) = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.time = System.currentTimeMillis()
        it.elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun locationTrackerGeocodesOrShowsThePanels() {
        val activity = launch().get()
        val manager = activity.getSystemService(LocationManager::class.java)
        val panel = activity.findViewById<View>(R.id.activityMainGpsInfoLayout)
        // The geocoder is reached through LocationUseCase's private repository field and then that
        // repository's private geocoder, so its shadow can be given results.
        val repository = LocationUseCase::class.java.getDeclaredField("repository")
            .apply { isAccessible = true }.get(activity.locationUseCase)
        val geocoder = shadowOf(GarteBexRepository::class.java.getDeclaredField("geocoder")
            .apply { isAccessible = true }.get(repository) as Geocoder)

        activity.stopLocationTracker()
        // With GPS disabled, hiding the splash shows the panel with the GPS-unavailable message.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        activity.hideSplash()
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(activity.getString(R.string.gps_unavailable),
            activity.findViewById<TextView>(R.id.activityMainGpsMessageTextView).text.toString())
        // The enable button opens the location settings and hides the panel.
        activity.findViewById<View>(R.id.activityMainEnableGpsButton).performClick()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(View.GONE, panel.visibility)

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        activity.hideSplash()
        val address = Address(Locale.US).apply {
            setAddressLine(0, "Omsk, Lenina 1")
            latitude = 54.97
            longitude = 73.38
        }
        geocoder.setFromLocation(listOf(address))
        shadowOf(manager).simulateLocation(location(54.97, 73.38))
        // A fresh fix with GPS on is geocoded into lastAddress.
        waitFor("address") { activity.locationUseCase.lastAddress?.address == "Omsk, Lenina 1" }

        // The second fix is only sent after 11 seconds of main-looper time have passed since the
        // first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11))
        // The one-element list throws IOException when its element is read, so geocoding fails as
        // if offline and the panel shows the geocoding-unavailable message.
        geocoder.setFromLocation(object : AbstractList<Address>() {
            override val size = 1
            override fun get(index: Int): Address = throw IOException("offline")
        })
        shadowOf(manager).simulateLocation(location(55.0, 73.0))
        waitFor("geocoding panel") { panel.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.geocoding_unavailable),
            activity.findViewById<TextView>(R.id.activityMainGpsMessageTextView).text.toString())
        // The close icon hides the panel again.
        activity.findViewById<View>(R.id.activityMainCloseGpsPopUpImageView).performClick()
        assertEquals(View.GONE, panel.visibility)
    }

    @Test
    fun startsWithoutPlayServicesAndDrawerLockedUntilAClientIsKnown() {
        preferences(AUTH_TOKEN to "t1")
        // Refusing orders at launch is meant to keep the client unknown, which leaves the drawer
        // locked closed.
        refused += "orders"
        val activity = launch().get()
        val drawer = activity.findViewById<DrawerLayout>(R.id.activityMainDrawerLayout)
        // Under Robolectric Play Services are unavailable, and the platform AlertDialog shown at
        // start is the one expected for that case.
        assertTrue(ShadowDialog.getShownDialogs().any { it is android.app.AlertDialog })
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START))

        // Once orders answer again, a ReloadEvent reloads them and the drawer unlocks.
        refused.clear()
        activity.rxBusCommon.send(ReloadEvent())
        waitFor("unlocked") { drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED }
    }
}
