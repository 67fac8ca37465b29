/*
 * Commands for the test map screen; the annotation marks each one as keep-latest.
 */
package com.gartebex.ui.main.testMap

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface TestMapView : MvpView {
    fun setupMapControls()
    fun showMarker(leftMargin: Int, topMargin: Int)
}
