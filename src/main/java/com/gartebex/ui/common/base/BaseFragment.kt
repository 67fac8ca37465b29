package com.gartebex.ui.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.gartebex.client.veterok.R
import moxy.MvpAppCompatFragment

abstract class BaseFragment : MvpAppCompatFragment() {

    abstract val layoutId: Int

    /**
     * false: the fragment comes and goes without a transition animation. The navigator sets none
     * here, so no screen animates yet.
     */
    open fun isAnimated(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    /** Shows the back icon on the toolbar; a tap on it calls onBackClick. */
    fun setupToolbar(toolbar: Toolbar, @DrawableRes icon: Int = R.drawable.ic_arrow_back_white_24dp, onBackClick: () -> Unit) {
        toolbar.setNavigationIcon(icon)
        toolbar.setNavigationOnClickListener { onBackClick() }
    }
}
