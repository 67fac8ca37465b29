package com.gartebex.ui.main.hitchhikingFilterScreen

import moxy.MvpView
import moxy.viewstate.MvpViewState

/** The older hitchhiking screen's view has no commands. */
class HitchhikingFilterViewState : MvpViewState<MvpView>(), MvpView
