/*
 * Shows the hitchhiking filter screen. Once the view is created, it sets up the toolbar with a
 * back arrow, a gradient background and a visible title, and sends the back press to the presenter
 * that Moxy injects.
 */
package com.gartebex.ui.main.hitchhikingFilterScreen

import android.os.Bundle
import android.view.View
import com.gartebex.client.veterok.R
import com.gartebex.extensions.hideKeyboard
import com.gartebex.extensions.makeVisible
import com.gartebex.ui.common.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_hitchhiking_filter.*
import moxy.MvpView
import moxy.presenter.InjectPresenter

class HitchhikingFilterFragment : BaseFragment(), MvpView {

    @InjectPresenter
    lateinit var presenter: HitchhikingFilterPresenter
    override val layoutId = R.layout.fragment_hitchhiking_filter

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The keyboard is hidden before exiting so it does not stay open after this screen closes.
        setupToolbar(toolbar, R.drawable.ic_arrow_back_white_24dp, {
            view.hideKeyboard()
            presenter.exit()
        })
        toolbar.setBackgroundResource(R.drawable.bg_my_address_gradient)
        toolbarTitleTextView.apply {
            makeVisible()
            text = getString(R.string.hitchhiking)
        }
    }
}
