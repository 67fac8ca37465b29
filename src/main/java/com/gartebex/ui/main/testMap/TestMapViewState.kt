package com.gartebex.ui.main.testMap

import com.gartebex.ui.common.base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleStrategy

class TestMapViewState : BaseViewState<TestMapView>(), TestMapView {
    override fun setupMapControls() = command("setupMapControls", AddToEndSingleStrategy::class.java) { it.setupMapControls() }
    override fun showMarker(leftMargin: Int, topMargin: Int) =
        command("showMarker", AddToEndSingleStrategy::class.java) { it.showMarker(leftMargin, topMargin) }
}
