/*
 * Hosts the main screen: it routes launch extras to presenter screens, runs location tracking and
 * carries out the presenter's view calls for dialogs, chat animations, GPS notices and the side
 * drawer. The location tracker is built in onCreate and started in onResume, after a location
 * grant or in hideSplash. It is paused in onStop and stopped only by stopLocationTracker.
 * onNewIntent replaces this activity with a fresh one carrying the new extras, so the routing in
 * onCreate runs again. Permission results are sent, by request code, to the tracker or to
 * whichever matching fragment is visible.
 */
package com.gartebex.ui.main

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.GestureDetector
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.gartebex.client.veterok.R
import com.gartebex.bus.RxBusCommon
import com.gartebex.domain.location.LocationTracker
import com.gartebex.domain.usecases.LocationUseCase
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.extensions.hide
import com.gartebex.utils.dpToPx
import com.gartebex.utils.onClick
import com.gartebex.utils.showMessage
import com.gartebex.widgets.GestureListener
import com.gartebex.widgets.dialogs.DialogBuilder
import com.gartebex.ui.common.base.BaseActivity
import com.gartebex.ui.main.bonuses.registration.BonusesRegistrationFragment
import com.gartebex.ui.main.profileScreen.ProfileFragment
import com.gartebex.ui.navigation.CiceroneNavigator
import com.gartebex.ui.scanQrCode.ScanQrCodeActivity
import com.yandex.metrica.YandexMetrica

import eu.dkaratzas.android.inapp.update.InAppUpdateManager

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_main.*

import moxy.presenter.InjectPresenter

import com.github.terrakok.cicerone.Navigator

import timber.log.Timber

class MainActivity : BaseActivity(), MainView, GestureListener.Callbacks {

    @InjectPresenter lateinit var presenter: MainPresenter

    override fun getLayoutResId(): Int = R.layout.activity_main

    /**
     * Built when the activity is constructed, before onCreate, and handed to BaseActivity through
     * getNavigatorHolder; screens are placed into main_container.
     */
    private val navigator = CiceroneNavigator.create(this, R.id.main_container)

    @field:[Inject]
    lateinit var permissionUseCase: PermissionUseCase

    @field:[Inject]
    lateinit var locationUseCase: LocationUseCase

    @field:[Inject]
    lateinit var rxBusCommon: RxBusCommon

    /**
     * Null until onCreate, which is why every lifecycle call on it uses a safe call.
     */
    private var locationTracker: LocationTracker? = null

    /**
     * Holds only the last dialog built by showCallDispatcherDialog and is not cleared when that
     * dialog closes.
     */
    private var activeDialog: Dialog? = null

    /**
     * Public so code outside this class can close the dispatcher dialog.
     */
    fun dismissDialog() {
        activeDialog?.dismiss()
    }

    override fun getNavigatorHolder(): Navigator = navigator

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both branches build the same tracker. The check only decides whether the restart notice
        // is shown, and each check may also show the Play Services dialog.
        locationTracker = if (checkPlayServices()) {
            LocationTracker(permissionUseCase, locationUseCase, rxBusCommon, this)
        } else {
            activityMainCoordinatorLayout.showMessage(getString(R.string.info_restart))
            LocationTracker(permissionUseCase, locationUseCase, rxBusCommon, this)
        }

        // The drawer starts closed and locked until setDrawerUnlocked(true) is called.
        setDrawerUnlocked(false)

        if (!checkPlayServices()) {
            activityMainCoordinatorLayout.showMessage(getString(R.string.info_restart))
        }

        // Asks for an immediate in-app update and checks for one on every onCreate, including the
        // restarts made by onNewIntent.
        val appUpdateManager = InAppUpdateManager.Builder(this, 530)
        appUpdateManager.resumeUpdates(true)
        appUpdateManager.mode(eu.dkaratzas.android.inapp.update.Constants.UpdateMode.IMMEDIATE)
        appUpdateManager.checkForAppUpdate()

        // Touches on the chat message view go to a GestureDetector whose GestureListener reports
        // back to this activity.
        activityMainChatMessageView.context.also {
            val gestureListener = GestureListener(this)
            val detector = GestureDetector(it, gestureListener)
            activityMainChatMessageView.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
        }

        // also returns the non-null bundle, so the elvis fallback runs only when there are no
        // extras at all. For example, kind "order-assigned" with orderId "42" calls openOrder(42).
        intent?.extras?.also {
            // Routing by the "kind" extra. A missing "orderId" becomes 0, and a non-numeric one
            // makes toLong throw. A notification's tap carries its order as "notificationIntent";
            // other unknown kinds fall back to the default screen.
            when (it.getString("kind")) {
                "order-completed" -> presenter.openCompletedOrder(it.getString("orderId")?.toLong() ?: 0)
                "order-assigned", "order-unassigned",
                "order-arrived", "order-created" -> {
                    presenter.openOrder(it.getString("orderId")?.toLong() ?: 0)
                }
                "order-bonus", "order-bonus-deposit",
                "order-bonus-withdrawal" -> {
                    presenter.openOrderBonuses(it.getString("orderId")?.toLong() ?: 0)
                }
                "chat-join-request" -> {
                    // location may be null and is passed on unchanged. The join request is shown
                    // before the chat is opened.
                    val orderId = it.getString("orderId")?.toLong() ?: 0L
                    val location = it.getString("location")
                    presenter.showChatJoinRequest(orderId, location)
                    presenter.openChat(orderId)
                }
                else -> {
                    // Bundle.getLong returns 0 if the value is missing or is not a Long.
                    if (it.containsKey("notificationIntent")) presenter.openOrder(it.getLong("notificationIntent"))
                    else presenter.openDefaultScreen()
                }
            }
        } ?: presenter.openDefaultScreen()
    }

    /**
     * Returns true only on SUCCESS. A user-resolvable error also shows Google's dialog with
     * request code 9000; any other error returns false without showing anything.
     */
    private fun checkPlayServices(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val available = availability.isGooglePlayServicesAvailable(this)
        if (available != ConnectionResult.SUCCESS) {
            if (availability.isUserResolvableError(available)) {
                availability.getErrorDialog(this, available, 9000).show()
            }
            return false
        }
        return true
    }

    /**
     * The new intent is never stored with setIntent. The activity finishes and a new MainActivity
     * is started with the incoming extras, so onCreate routes it from scratch.
     */
    override fun onNewIntent(data: Intent?) {
        super.onNewIntent(data)

        data?.also {
            finish()
            startActivity(Intent(this, MainActivity::class.java).apply { putExtras(it) })
        }
    }

    override fun onChatClosed() {
        presenter.closeChatMessage()
    }

    override fun showCallDispatcherError() {
        slidingMenuCallDispatcherTextView.showMessage(
            resources.getString(R.string.sliding_menu_call_dispatcher_error))
    }

    override fun showCallDispatcherDialog() {
        // Dismisses any earlier dispatcher dialog first, so at most one is open and tracked. Yes
        // asks the presenter to place the call; No only closes the dialog.
        activeDialog?.dismiss()
        DialogBuilder(this).apply {
            setTitle(getString(R.string.sliding_menu_call_dispatcher_title))
            setMessage(getString(R.string.sliding_menu_call_dispatcher_dialog_message))
            setNegativeButton(getString(R.string.no))
            setPositiveButton(getString(R.string.yes))
            setPositiveListener {
                presenter.callDispatcher()
            }
        }.build().apply {
            activeDialog = this
        }.show()
    }

    override fun showCallDispatcherSuccess() {
        slidingMenuCallDispatcherTextView.showMessage(
            resources.getString(R.string.sliding_menu_call_dispatcher_request_success))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // A location request with no DENIED entry starts the tracker. An empty result array,
            // as from a cancelled request, also passes this check.
            LocationTracker.LOCATION_PERMISSION_REQUEST -> {
                if (!grantResults.contains(PackageManager.PERMISSION_DENIED)) {
                    locationTracker?.start()
                }
            }
            // Code 5 refreshes a visible ProfileFragment whatever the grant result was.
            5 -> {
                supportFragmentManager.fragments.forEach {
                    if (it is ProfileFragment && it.isVisible) {
                        it.refreshProfile()
                    }
                }
            }
            6 -> {
                // Only the first result is checked. On a grant, the scanner is started from the
                // visible BonusesRegistrationFragment with code 1004, so its result returns to
                // that fragment.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    supportFragmentManager.fragments.forEach { f ->
                        if (f is BonusesRegistrationFragment && f.isVisible) {
                            f.startActivityForResult(Intent(f.activity, ScanQrCodeActivity::class.java),
                                1004)
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.profile_return_permission_error_message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Starts the tracker on every resume, paired with the pause in onStop.
        locationTracker?.start()

        YandexMetrica.resumeSession(this)

        // Looks up a dynamic link in the current intent on each resume. Listeners tied to the
        // activity are removed when it stops, and failures are only logged.
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, DynamicLinkSuccessListener(this))
                .addOnFailureListener(this) { e -> Timber.d(e) }
    }

    override fun onStop() {
        super.onStop()
        locationTracker?.also {
            it.pause()
        }

        YandexMetrica.pauseSession(this)
    }

    override fun dialPhone(inputPhone: String) {
        // ACTION_DIAL only fills in the number in a dialer, shown through a chooser, and places no
        // call itself.
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$inputPhone"))
        startActivity(Intent.createChooser(callIntent, getString(R.string.call)))
    }

    override fun moveChatMessageUp() {
        // Raises the view 250dp. hideChatMessage returns it to translationY 0.
        activityMainChatMessageView.animate()
            .translationY(dpToPx(resources, -250.0f))
    }

    override fun hideChatMessage() {
        activityMainChatMessageView.animate()
            .translationY(0f)
    }

    override fun slideChatMessageOut() {
        // Slides 500dp to the left. The end action then resets X to 0 and Y to -250dp, the same
        // raised offset as moveChatMessageUp. slideChatMessageIn does the same to the right.
        activityMainChatMessageView.animate()
            .translationX(dpToPx(resources, -500.0f))
            .withEndAction { resetChatMessagePosition(this) }
    }

    override fun slideChatMessageIn() {
        activityMainChatMessageView.animate()
            .translationX(dpToPx(resources, 500.0f))
            .withEndAction { resetChatMessagePosition(this) }
    }

    /**
     * Shares the info layout and button with showGeocodingUnavailable. The two differ only in the
     * message text and the settings screen the button opens, and the panel is hidden after opening
     * it.
     */
    override fun showGpsUnavailable() {
        showGpsInfo()

        activityMainGpsMessageTextView.also {
            it.text = getString(R.string.gps_unavailable)
        }
        activityMainEnableGpsButton.onClick {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            hideGpsInfo()
        }
    }

    fun showGeocodingUnavailable() {
        showGpsInfo()

        activityMainGpsMessageTextView.also {
            it.text = getString(R.string.geocoding_unavailable)
        }
        activityMainEnableGpsButton.onClick {
            // Open app settings.
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // A package URI with this app's name points the details screen at this app.
                data = Uri.fromParts("package", packageName, null)
            }.also { startActivity(it) }

            hideGpsInfo()
        }
    }

    fun hideGpsInfo() {
        activityMainGpsInfoLayout.hide()
    }

    override fun openSlidingMenu() {
        activityMainDrawerLayout.openDrawer(Gravity.START)
    }

    // true unlocks the drawer, false closes and locks it
    override fun setDrawerUnlocked(unlocked: Boolean) {
        // Unlocking leaves the drawer where it is. Locking closes it first, so it cannot stay
        // locked open.
        if (unlocked) {
            activityMainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            activityMainDrawerLayout.closeDrawer(Gravity.START)
            activityMainDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * Makes the shared panel visible and lets the close icon hide it without opening any settings.
     */
    private fun showGpsInfo() {
        activityMainGpsInfoLayout.apply {
            visibility = View.VISIBLE
        }

        activityMainCloseGpsPopUpImageView.onClick {
            activityMainGpsInfoLayout.hide()
        }
    }

    /** The splash is done: the location tracker starts. */
    fun hideSplash() {
        locationTracker?.start()
    }

    /**
     * Unlike the pause in onStop, this calls stop; the next onResume still calls start again.
     */
    fun stopLocationTracker() {
        locationTracker?.stop()
    }

    companion object {

        /**
         * Takes the activity as a parameter because it lives in the companion object, and the
         * animation end actions pass this.
         */
        private fun resetChatMessagePosition(mainActivity: MainActivity) {
            mainActivity.activityMainChatMessageView.translationX = 0f
            mainActivity.activityMainChatMessageView.translationY = dpToPx(mainActivity.resources, -250.0f)
        }
    }
}
