package com.gartebex.ui.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import com.gartebex.client.veterok.R
import moxy.MvpAppCompatFragment

abstract class BaseFragment : MvpAppCompatFragment() {

    abstract val layoutId: Int

    /** false: the fragment comes and goes without its transition animation. */
    open fun isAnimated(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? =
        if (isAnimated()) super.onCreateAnimation(transit, enter, nextAnim) else null

    /** Shows the back icon on the toolbar; a tap on it calls onBackClick. */
    fun setupToolbar(toolbar: Toolbar, @DrawableRes icon: Int = R.drawable.ic_arrow_back_white_24dp, onBackClick: () -> Unit) {
        toolbar.setNavigationIcon(icon)
        toolbar.setNavigationOnClickListener { onBackClick() }
    }
}
