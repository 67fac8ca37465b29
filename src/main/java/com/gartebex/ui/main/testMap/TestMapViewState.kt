/*
 * Queues each test map command under its own tag with AddToEndSingleTagStrategy. A view that
 * attaches later gets its controls set up again and only the latest marker position.
 */
package com.gartebex.ui.main.testMap

import com.gartebex.ui.common.base.BaseViewState
import moxy.viewstate.strategy.AddToEndSingleTagStrategy

class TestMapViewState : BaseViewState<TestMapView>(), TestMapView {
    override fun setupMapControls() = command("setupMapControls", AddToEndSingleTagStrategy::class.java) { it.setupMapControls() }
    override fun showMarker(leftMargin: Int, topMargin: Int) =
        command("showMarker", AddToEndSingleTagStrategy::class.java) { it.showMarker(leftMargin, topMargin) }
}
