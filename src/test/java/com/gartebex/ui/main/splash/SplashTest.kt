/*
 * Robolectric tests of the splash flow in MainActivity. The flow covers loading the session and
 * settings and saving them to shared preferences, sending the FCM token, asking for location
 * permission, and routing to a first screen. That screen is chosen from the launch extras or from
 * server replies. Each test shapes the server through responses, refused and dropped, launches the
 * activity, and waits until the shown texts or the back-stack chain match. One test installs a
 * TestScheduler as the computation scheduler, so resetSchedulers restores the RxJava hooks after
 * every test.
 */
package com.gartebex.ui.main.splash

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import com.gartebex.AppTest
import com.gartebex.bus.ReloadEvent
import com.gartebex.client.veterok.R
import com.gartebex.data.source.local.PreferencesDataSourceImpl
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.AUTH_TOKEN
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.FCM_TOKEN
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.TOKEN_SENT
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.slidingMenu.SlidingMenuFragment
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

class SplashTest : AppTest() {

    /**
     * This reads the same preferences file the app writes, so checks see the values the splash
     * saved.
     */
    private val preferences get() = app.getSharedPreferences(PreferencesDataSourceImpl.NAME, Context.MODE_PRIVATE)

    /** The screens that a back press passes through, then the screen shown. */
    private fun MainActivity.chain() = (0 until supportFragmentManager.backStackEntryCount)
        .map { supportFragmentManager.getBackStackEntryAt(it).name!!.substringAfterLast('.') } + texts().first()

    /**
     * This removes the computation scheduler hook set by the retry test; without it, later tests
     * would run on a clock that only moves by hand.
     */
    @After
    fun resetSchedulers() = RxJavaPlugins.reset()

    @Test
    fun loadingSavesTheSettingsAndRoutesToTheFirstScreen() {
        // With departureMapSelected false, the splash is expected to open the one-screen "New
        // order" screen and set ONE_SCREEN_ORDER_CREATION to true.
        responses["service/first-screen"] = """{"departureMapSelected":false}"""
        responses["service/pre-installation"] = """{"currencySign":"$","promoEnabled":true}"""
        val controller = launch()
        val activity = controller.get()
        waitFor("one-screen creation") { activity.texts() == listOf("New order") }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.activityMainSlidingMenuContainer) is SlidingMenuFragment)
        assertTrue(preferences.getBoolean(PreferencesDataSourceImpl.ONE_SCREEN_ORDER_CREATION, false))
        // The saved pre-installation answer is checked as a string, so the currency field must
        // appear in it as served.
        assertTrue(preferences.getString(PreferencesDataSourceImpl.PRE_INSTALLATION, "")!!.contains("\"currencySign\":\"$\""))
        controller.pause().stop().destroy()

        // When first-screen is refused, the next launch falls back to the departure map screen.
        refused += "service/first-screen"
        val fallback = launch().get()
        waitFor("departure map") { fallback.texts() == listOf("Where from (map)") }
    }

    @Test
    fun failedLoadShowsItsMessageAndRunsAgainTenSecondsLater() {
        // Delays on the computation scheduler now pass only when the clock is advanced by hand,
        // which makes the ten-second retry deterministic.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        refused += "service/session"
        val activity = launch().get()
        // A refused session request shows the generic failure message.
        waitFor("generic message") { activity.snackbarText() == activity.getString(R.string.fail_screen_something_went_wrong) }
        // One reload gives two first-screen requests, so the first load asked for it too, even
        // though the session was refused.
        activity.rxBusCommon.send(ReloadEvent())
        waitFor("reloaded") { requestsTo("service/first-screen").size == 2 }

        refused.clear()
        // A dropped session request is expected to show the connection message instead of the
        // generic one.
        dropped += "service/session"
        // Ten seconds on the clock fires the scheduled retry; the next step advances another ten
        // for a second retry.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        waitFor("connection message") { activity.snackbarText() == activity.getString(R.string.fail_screen_please_check_connection) }

        dropped.clear()
        // With nothing refused or dropped, the second retry succeeds and routes to the default
        // screen.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        waitFor("routed after the retry") { activity.texts() == listOf("Where from (map)") }
    }

    @Test
    fun fcmTokenIsSentOnceAndAgainAfterAFailure() {
        // With both a client token and an FCM token saved, the first launch sends the token and
        // sets TOKEN_SENT.
        preferences(AUTH_TOKEN to "t1", FCM_TOKEN to "f1")
        val first = launch()
        waitFor("token sent") { preferences.getBoolean(TOKEN_SENT, false) }
        first.pause().stop().destroy()
        val second = launch().get()
        waitFor("routed") { second.texts() == listOf("Where from (map)") }
        // single() requires exactly one request over both launches, so a launch that finds
        // TOKEN_SENT true does not send again.
        assertEquals("""{"token":"f1"}""", requestsTo("client/fcm-token").single().body.readUtf8())
        assertTrue(preferences.getBoolean(TOKEN_SENT, false))

        // Clearing the mark and refusing the request makes the third launch send again, which
        // gives the second request.
        preferences.edit().putBoolean(TOKEN_SENT, false).commit()
        refused += "client/fcm-token"
        val activity = launch().get()
        waitFor("second try") { requestsTo("client/fcm-token").size == 2 }
        // The default of true in getBoolean means a missing key fails the check, so TOKEN_SENT
        // must be stored as false after the failed send.
        waitFor("mark cleared") { activity.texts().isNotEmpty() && !preferences.getBoolean(TOKEN_SENT, true) }
    }

    @Test
    fun navigationTypesReachTheirScreenChains() {
        preferences(AUTH_TOKEN to "t1")
        // Each case pairs launch extras with the expected chain of back-stack entry names and then
        // the shown screen's first text; chat-join-request gives OrderProcessingScreen and
        // ChatScreen below a screen titled Chat, and no extras gives only the map.
        listOf(
            arrayOf("kind" to "order-completed", "orderId" to "5") to listOf("Order completed"),
            arrayOf("kind" to "chat-join-request", "orderId" to "9") to listOf("OrderProcessingScreen", "ChatScreen", "Chat"),
            arrayOf("kind" to "order-assigned", "orderId" to "7") to listOf("OrderProcessingScreen", "Order"),
            arrayOf("kind" to "order-bonus") to listOf("BonusesTypeBasicScreen", "Bonuses"),
            arrayOf<Pair<String, String>>() to listOf("Where from (map)")
        ).forEach { (extras, chain) ->
            val controller = launch(*extras)
            // Leaving out SplashFragment keeps the wait from passing before routing has finished.
            waitFor(extras.toList().toString()) { controller.get().screen() !is SplashFragment && controller.get().chain() == chain }
            controller.pause().stop().destroy()
        }

        // A non-empty orders reply makes a plain launch open My orders instead of the map.
        responses["orders"] = """[{"id":1}]"""
        val withOrders = launch().get()
        waitFor("orders list") { withOrders.chain() == listOf("My orders") }
    }

    @Test
    fun bonusScreenFollowsTheLoyaltyProgrammeType() {
        preferences(AUTH_TOKEN to "t1")
        // Each loyalty type is matched to the title of the screen that order-bonus opens.
        listOf("basic" to "Bonuses", "vip" to "VIP bonuses", "registration" to "Bonus programme registration").forEach { (type, title) ->
            responses["loyalty"] = """{"type":"$type"}"""
            val controller = launch("kind" to "order-bonus")
            waitFor(type) { controller.get().texts().firstOrNull() == title }
            controller.pause().stop().destroy()
        }

        // Type none and a refused loyalty request both make order-bonus fall back to the map.
        responses["loyalty"] = """{"type":"none"}"""
        val none = launch("kind" to "order-bonus")
        waitFor("no bonus screen: default screen") { none.get().texts() == listOf("Where from (map)") }
        none.pause().stop().destroy()

        refused += "loyalty"
        val failed = launch("kind" to "order-bonus").get()
        waitFor("default screen") { failed.texts() == listOf("Where from (map)") }
    }

    @Test
    fun eitherPermissionAnswerStartsLoading() {
        // With location denied, the splash asks for both permissions, and no first-screen request
        // is made before an answer arrives.
        shadowOf(app as Application).denyPermissions(*PermissionUseCase.locationPermissions)
        val denied = intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED)

        val controller = launch()
        val request = shadowOf(controller.get()).lastRequestedPermission
        assertEquals(PermissionUseCase.locationPermissions.toList(), request.requestedPermissions.toList())
        assertTrue(requestsTo("service/first-screen").isEmpty())
        // A denial delivered as the answer still starts loading.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied)
        waitFor("loading after a refusal") { controller.get().texts() == listOf("Where from (map)") }
        controller.pause().stop().destroy()

        val activity = launch().get()
        val again = shadowOf(activity).lastRequestedPermission
        // Granting before the answer is delivered lets the activity register exactly one location
        // listener.
        shadowOf(app as Application).grantPermissions(*PermissionUseCase.locationPermissions)
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(0, 0))
        waitFor("loading after a grant") { activity.texts() == listOf("Where from (map)") }
        // Each launch made one first-screen request, so there are two in all.
        assertEquals(2, requestsTo("service/first-screen").size)
        assertEquals(1, shadowOf(activity.getSystemService(LocationManager::class.java)).requestLocationUpdateListeners.size)
    }
}
