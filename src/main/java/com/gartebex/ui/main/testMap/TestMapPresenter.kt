/*
 * Asks the view to set up its map controls once, on its first attach.
 */
package com.gartebex.ui.main.testMap

import moxy.InjectViewState
import moxy.MvpPresenter

@InjectViewState
class TestMapPresenter : MvpPresenter<TestMapView>() {

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.setupMapControls()
    }
}
