/*
 * Moxy view fragment for the sliding side menu, driven by an injected SlidingMenuPresenter. The
 * presenter pushes state into the view methods: loyalty bonus, client name and photo, preferred
 * payment icon, menu list, app version, and which rows are visible. Each tap on a menu row goes
 * back to the presenter through postDelayedAction, which delays it by 130 ms. Several show/hide
 * methods run inside activity?.runOnUiThread; setBonusTitle, showMenuItems, showAppVersion,
 * shareText and the hitchhiking and promo toggles touch views directly on the calling thread.
 */
package com.gartebex.ui.main.slidingMenu

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.core.net.toFile
import androidx.core.widget.TextViewCompat
import com.gartebex.LoyaltyType
import com.gartebex.client.veterok.R
import com.gartebex.extensions.formatAmount
import com.gartebex.extensions.hide
import com.gartebex.extensions.setClickListener
import com.gartebex.model.entities.ClientInfo
import com.gartebex.model.network.LoyaltyProgram
import com.gartebex.model.entities.MenuItem
import com.gartebex.model.payment.PaymentMethod
import com.gartebex.ui.common.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_sliding_menu.*
import moxy.presenter.InjectPresenter

class SlidingMenuFragment : BaseFragment(), SlidingMenuView {

    /**
     * Filled in by Moxy; the click lambdas set up in onViewCreated read it only when a tap fires.
     */
    @InjectPresenter
    lateinit var presenter: SlidingMenuPresenter

    override fun isAnimated(): Boolean = false

    override val layoutId = R.layout.fragment_sliding_menu

    /**
     * Traced cases: a null type gives the share_and_earn title with the balance hidden; a type
     * equal to NONE's or UNDEFINE's lpType gives the invite-friends title and icon with the
     * balance hidden; any other type gives the bonus title, and the balance is shown only when
     * balance is non-null. With a null balance, the balance view keeps whatever visibility an
     * earlier call left it.
     */
    override fun showLoyaltyProgram(loyaltyProgram: LoyaltyProgram) {
        activity?.runOnUiThread {
            val lpType = loyaltyProgram.type
            if (lpType != null) {
                if (lpType == LoyaltyType.NONE.lpType || lpType == LoyaltyType.UNDEFINE.lpType) {
                    slidingMenuClientBonusTextView.setText(R.string.bonuses_view_invite_friends)
                    slidingMenuClientBonusImageView.setImageResource(R.drawable.ic_invite_friends)
                    slidingMenuClientBonusBalanceTextView.hide()
                } else {
                    slidingMenuClientBonusTextView.setText(R.string.bonus_for_client)
                    slidingMenuClientBonusImageView.setImageResource(R.drawable.ic_ref_money2)
                    loyaltyProgram.balance?.let { bonusBalance ->
                        slidingMenuClientBonusBalanceTextView.visibility = View.VISIBLE
                        slidingMenuClientBonusBalanceTextView.text = bonusBalance.formatAmount()

                    }
                }
            } else {
                slidingMenuClientBonusTextView.setText(R.string.share_and_earn)
                slidingMenuClientBonusImageView.setImageResource(R.drawable.ic_invite_friends)
                slidingMenuClientBonusBalanceTextView.hide()
            }
        }
    }

    override fun showClientInfo(clientInfo: ClientInfo) {
        activity?.runOnUiThread {
            // A null or empty name switches the label to the light style and the edit-profile
            // prompt; otherwise the regular style shows the name. The text appearance is set
            // before the text in both branches.
            clientInfo.name.run {
                if (this != null && this.isNotEmpty()) {
                    TextViewCompat.setTextAppearance(slidingMenuClientNameTextView, R.style.RegularTextRobotoWhite)
                    slidingMenuClientNameTextView.text = this
                } else {
                    TextViewCompat.setTextAppearance(slidingMenuClientNameTextView, R.style.LightTextRobotoWhite)
                    slidingMenuClientNameTextView.setText(R.string.sliding_menu_edit_profile)
                }
            }
            clientInfo.photoUri.run {
                // The real photo replaces the default icon only when the URI is non-null and
                // points to a file that exists; androidx toFile accepts only file-scheme URIs.
                if (this != null && this.toFile()?.exists() == true) {
                    slidingMenuDefaultProfileIconImageView.hide()
                    slidingMenuProfilePhotoImageView.visibility = View.VISIBLE
                    slidingMenuProfilePhotoImageView.setImageURI(this)
                } else {
                    slidingMenuProfilePhotoImageView.hide()
                    slidingMenuDefaultProfileIconImageView.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun showPaymentMethod(typePaymentMethod: PaymentMethod) {
        activity?.runOnUiThread {
            // The safe call skips the update when the synthetic view lookup yields null, for
            // example once the fragment has no view.
            slidingMenuClientPayPreferImageView?.setImageResource(typePaymentMethod.iconResId)
        }
    }

    /**
     * Hides the payment, bonus and dispatcher rows, and also the promo row through hidePromo. A
     * later showCallDispatcher or showPromo call can still bring those back individually;
     * showAllBonusItems reverses this whole set.
     */
    override fun hideAllBonusItems() {
        activity?.runOnUiThread {
            slidingMenuClientPayPreferDefaultLinerLayout?.hide()
            slidingMenuClientBonusLinerLayout?.hide()
            slidingMenuCallDispatcherImageView?.hide()
            slidingMenuCallDispatcherTextView?.hide()
            slidingMenuClientBonusImageView?.hide()
            slidingMenuClientPayPreferImageView?.hide()
            hidePromo()
        }
    }

    override fun showCallDispatcher() {
        activity?.runOnUiThread {
            slidingMenuCallDispatcherImageView?.visibility = View.VISIBLE
            slidingMenuCallDispatcherTextView?.visibility = View.VISIBLE
        }
    }

    override fun hideCallDispatcher() {
        activity?.runOnUiThread {
            slidingMenuCallDispatcherImageView?.hide()
            slidingMenuCallDispatcherTextView?.hide()
        }
    }


    /**
     * Writes the same TextView that showLoyaltyProgram sets, so whichever of the two runs last
     * decides the title.
     */
    override fun setBonusTitle(isShareEnable: Boolean) {

        if (isShareEnable) {
            slidingMenuClientBonusTextView.setText(R.string.share_and_earn)
        } else {
            slidingMenuClientBonusTextView.setText(R.string.bonus_for_client)
        }
    }


    override fun showAllBonusItems() {
        activity?.runOnUiThread {
            slidingMenuClientPayPreferDefaultLinerLayout?.visibility = View.VISIBLE
            slidingMenuClientBonusLinerLayout?.visibility = View.VISIBLE
            slidingMenuCallDispatcherImageView?.visibility = View.VISIBLE
            slidingMenuCallDispatcherTextView?.visibility = View.VISIBLE
            slidingMenuClientBonusImageView?.visibility = View.VISIBLE
            slidingMenuClientPayPreferImageView?.visibility = View.VISIBLE
            showPromo()
        }
    }

    /**
     * Wires every row to its presenter handler; each tap is routed through postDelayedAction
     * rather than calling the presenter at once.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        slidingMenuClientNameTextView.setClickListener {
            postDelayedAction { presenter.onNameClick() }
        }

        slidingMenuClientAddressTextView.setClickListener {
            postDelayedAction { presenter.onAddressClick() }
        }

        slidingMenuClientHistoryTextView.setClickListener {
            postDelayedAction { presenter.onHistoryClick() }
        }

        slidingMenuClientPayPreferDefaultLinerLayout.setClickListener {
            postDelayedAction { presenter.onPayPreferClick() }
        }

        slidingMenuHitchhikingTextView.setClickListener {
            postDelayedAction { presenter.onHitchhikingClick() }
        }

        slidingMenuClientBonusLinerLayout.setClickListener {
            postDelayedAction { presenter.onReferralClick() }
        }
        slidingMenuCallDispatcherTextView.setClickListener {
            postDelayedAction { presenter.onCallDispatcherClick() }
        }

        slidingMenuSettingsTextView.setClickListener {
            postDelayedAction { presenter.onSettingsClick() }
        }

        slidingMenuAboutAppView.setClickListener {
            postDelayedAction { presenter.onAboutAppClick() }
        }

        slidingMenuPromoTextView.setClickListener {
            postDelayedAction { presenter.onPromoClick() }
        }
    }

    override fun showMenuItems(menuItems: List<MenuItem>) {
        // Each call builds a new adapter, so the previous list is replaced, not merged.
        slidingMenuRecyclerView?.adapter = SlidingMenuAdapter(menuItems)
    }

    override fun showAppVersion(appVersion: String) {
        // OR-ing the flag into the existing paint flags adds the underline without clearing other
        // flags, and repeating the call changes nothing.
        slidingMenuAboutAppTextView.paintFlags = slidingMenuAboutAppTextView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Text is the version string resource, a space, then appVersion as passed.
        slidingMenuVersionTextView.text = "${getString(R.string.version)} $appVersion"
    }

    override fun shareText(shareMessage: String) {
        // A plain-text ACTION_SEND intent wrapped in a chooser, titled by R.string.send_to, so the
        // user picks the target app.
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, shareMessage)
            type = "text/plain"
        }

        startActivity(Intent.createChooser(sendIntent, resources.getText(R.string.send_to)))
    }

    override fun showHitchhiking() {
        slidingMenuHitchhikingImageView?.visibility = View.VISIBLE
        slidingMenuHitchhikingTextView?.visibility = View.VISIBLE
    }

    override fun hideHitchhiking() {
        slidingMenuHitchhikingImageView?.hide()
        slidingMenuHitchhikingTextView?.hide()
    }

    override fun showPromo() {
        slidingMenuPromoImageView?.visibility = View.VISIBLE
        slidingMenuPromoTextView?.visibility = View.VISIBLE
    }

    override fun hidePromo() {
        slidingMenuPromoImageView?.hide()
        slidingMenuPromoTextView?.hide()
    }

    // Runs the action after a short delay so the menu can react to the tap first
    private fun postDelayedAction(action: () -> Unit) {
        // If the fragment's view is already null when tapped, nothing is scheduled; otherwise the
        // action runs 130 ms later on the view's handler.
        view?.postDelayed ({
            action.invoke()
        }, 130L)
    }
}
