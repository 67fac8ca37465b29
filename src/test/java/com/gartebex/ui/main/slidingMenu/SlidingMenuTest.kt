/*
 * Robolectric tests of the sliding menu in MainActivity. Each test sets stored preferences and the
 * replies for named requests, launches the activity, and waits for the first screen or for a menu
 * value. It then checks the menu's texts, which views are visible, and where each click leads. The
 * private extension helpers look views up only inside the menu container, so every assertion is
 * about that container. started launches at once, so the test's preferences and responses must be
 * set before it is called. Native graphics mode gives real bitmap encoding for the temporary
 * profile photo.
 */
package com.gartebex.ui.main.slidingMenu

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartebex.AppTest
import com.gartebex.client.veterok.R
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.AUTH_TOKEN
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.CLIENT_NAME
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.CLIENT_PHOTO
import com.gartebex.data.source.local.PreferencesDataSourceImpl.Companion.PRE_INSTALLATION
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.hitchhiking.filterScreen.HitchhikingFilterFragment
import com.gartebex.ui.main.history.HistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SlidingMenuTest : AppTest() {

    /**
     * The other helpers search only beneath this root, so an id that is not inside the menu makes
     * findViewById return null and the helper throw.
     */
    private fun MainActivity.menu(): View = findViewById(R.id.activityMainSlidingMenuContainer)

    private fun MainActivity.menuText(id: Int) = menu().findViewById<TextView>(id).text.toString()

    /**
     * Only View.VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    private fun MainActivity.visible(id: Int) = menu().findViewById<View>(id).visibility == View.VISIBLE

    /**
     * A token is stored only when asked, then the launched activity is returned after it shows the
     * map start screen.
     */
    private fun started(clientToken: Boolean): MainActivity {
        if (clientToken) preferences(AUTH_TOKEN to "t1")
        return launch().get().also { activity -> waitFor("routed") { activity.texts() == listOf("Where from (map)") } }
    }

    @Test
    fun menuShowsTheClientAndItsBonusItemsOnlyWithAToken() {
        val photo = File.createTempFile("photo", ".png").apply {
            outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // The menu reads the saved answer, which this start's answer may replace first.
        responses["service/pre-installation"] = """{"callDispatcherEnabled":true,"promoEnabled":false}"""
        // The saved answer equals the served one, so whichever the menu reads, call dispatcher is
        // on and promo is off.
        preferences(CLIENT_NAME to "Anna", CLIENT_PHOTO to "file://${photo.path}", PRE_INSTALLATION to responses["service/pre-installation"]!!)
        val client = started(clientToken = true)
        // The balance loads after launch, so the test waits for it before it reads the other
        // views.
        waitFor("balance") { client.menuText(R.id.slidingMenuClientBonusBalanceTextView) == "10" }
        assertEquals("Anna", client.menuText(R.id.slidingMenuClientNameTextView))
        assertEquals(true, client.visible(R.id.slidingMenuProfilePhotoImageView))
        assertEquals(false, client.visible(R.id.slidingMenuDefaultProfileIconImageView))
        assertEquals("Version 5.3.0", client.menuText(R.id.slidingMenuVersionTextView))
        assertEquals(2, client.menu().findViewById<RecyclerView>(R.id.slidingMenuRecyclerView).adapter!!.itemCount)
        // The results follow the id list in order: bonus row, pay-prefer icon, call dispatcher,
        // promo and hitchhiking; only promo is hidden, matching promoEnabled false.
        assertEquals(listOf(true, true, true, false, true),
            listOf(R.id.slidingMenuClientBonusLinerLayout, R.id.slidingMenuClientPayPreferImageView,
                R.id.slidingMenuCallDispatcherTextView, R.id.slidingMenuPromoTextView, R.id.slidingMenuHitchhikingTextView
            ).map { client.visible(it) })
    }

    @Test
    fun menuWithoutATokenHidesTheBonusItems() {
        // With hitchhiking reported as disabled, waiting for that item to hide shows that the
        // status reply was applied before the other checks.
        responses["hitchhike/status"] = """{"enabled":false}"""
        val guest = started(clientToken = false)
        waitFor("hitchhiking hidden") { !guest.visible(R.id.slidingMenuHitchhikingTextView) }
        // With no token, the name row shows the edit-profile prompt instead of a client name.
        assertEquals(guest.getString(R.string.sliding_menu_edit_profile), guest.menuText(R.id.slidingMenuClientNameTextView))
        assertEquals(true, guest.visible(R.id.slidingMenuDefaultProfileIconImageView))
        // A guest sees none of the bonus row, default pay row, call dispatcher or promo.
        assertEquals(listOf(false, false, false, false),
            listOf(R.id.slidingMenuClientBonusLinerLayout, R.id.slidingMenuClientPayPreferDefaultLinerLayout,
                R.id.slidingMenuCallDispatcherTextView, R.id.slidingMenuPromoTextView).map { guest.visible(it) })
    }

    /**
     * The ru qualifier fixes the locale that formats the balance, so 1234.5 is expected as "1
     * 234.5", with a space grouping the thousands.
     */
    @Test
    @Config(qualifiers = "ru")
    fun loyaltyProgrammeRowFollowsItsType() {
        // Each pair is a loyalty reply with the expected label and balance; takeIf maps a hidden
        // balance view to null, so null means the balance is not shown, as for type none and a
        // missing type.
        listOf(
            """{"type":"none","balance":5}""" to listOf("Invite friends", null),
            """{"type":"vip","balance":1234.5}""" to listOf("Bonuses", "1 234.5"),
            """{"balance":5}""" to listOf("Share and earn", null)
        ).forEach { (program, shown) ->
            responses["loyalty"] = program
            // The token is set again on every pass, and a fresh activity is launched for each
            // loyalty reply.
            preferences(AUTH_TOKEN to "t1")
            val controller = launch()
            val activity = controller.get()
            waitFor(program) {
                listOf(activity.menuText(R.id.slidingMenuClientBonusTextView),
                    activity.menuText(R.id.slidingMenuClientBonusBalanceTextView)
                        .takeIf { activity.visible(R.id.slidingMenuClientBonusBalanceTextView) }) == shown
            }
            // Each activity is torn down before the next launch, so the passes do not overlap.
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun eachItemReachesItsTarget() {
        // Empty lists give the history and hitchhiking tickets screens an answer when their items
        // open them.
        responses["orders/history"] = "[]"
        responses["hitchhike/drivers/tickets"] = "[]"
        val activity = started(clientToken = true)
        // The bonus row's target depends on the programme type, as the referral test shows, so the
        // clicks wait until the "Bonuses" label has loaded.
        waitFor("programme") { activity.menuText(R.id.slidingMenuClientBonusTextView) == "Bonuses" }
        listOf(
            R.id.slidingMenuClientNameTextView to "Profile",
            R.id.slidingMenuClientAddressTextView to "My addresses",
            R.id.slidingMenuClientHistoryTextView to HistoryFragment::class.java.simpleName,
            R.id.slidingMenuClientPayPreferDefaultLinerLayout to "Payment methods",
            R.id.slidingMenuHitchhikingTextView to HitchhikingFilterFragment::class.java.simpleName,
            R.id.slidingMenuClientBonusLinerLayout to "Bonuses",
            R.id.slidingMenuSettingsTextView to "Settings",
            R.id.slidingMenuAboutAppView to "About the app",
            R.id.slidingMenuPromoTextView to "Promo code"
        ).forEach { (item, target) ->
            activity.menu().findViewById<View>(item).performClick()
            // A target matches either the shown fragment's class name or the first text on screen,
            // so screens without a listed class are found by their title.
            waitFor(target) { activity.screen()!!.javaClass.simpleName == target || activity.texts().firstOrNull() == target }
        }
    }

    @Test
    fun referralWithAnInvitingProgrammeSharesTheInvitation() {
        // Type none with a referral code turns the bonus row into an invitation instead of a
        // bonuses screen.
        responses["loyalty"] = """{"type":"none","referralCode":"ABC"}"""
        val activity = started(clientToken = true)
        waitFor("programme") { activity.menuText(R.id.slidingMenuClientBonusTextView) == "Invite friends" }
        activity.menu().findViewById<View>(R.id.slidingMenuClientBonusLinerLayout).performClick()
        // The click starts a chooser; the share intent wrapped in its EXTRA_INTENT carries the
        // invite text formatted with the code.
        waitFor("chooser") { shadowOf(activity).peekNextStartedActivity() != null }
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.invite_text, "ABC"), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
