/*
 * Tells Dagger how to build each screen presenter from the router, repository, preferences, bus
 * and use cases that AppModule provides. The providers are unscoped, so each call to an
 * AppComponent accessor builds a fresh presenter. Every presenter that takes RxBusCommon gets the
 * one singleton bus, so events sent by one reach the others.
 */
package com.gartebex.di

import android.content.Context
import com.gartebex.bus.RxBusCommon
import com.gartebex.data.repository.GarteBexRepository
import com.gartebex.data.source.local.PreferencesDataSource
import com.gartebex.domain.usecases.AppSettingsUseCase
import com.gartebex.domain.usecases.FirebaseUseCase
import com.gartebex.domain.usecases.LoyaltyProgramUseCase
import com.gartebex.domain.usecases.OrderProcessingUseCase
import com.gartebex.domain.usecases.ProfileUseCase
import com.gartebex.domain.usecases.ServiceUseCase
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.ui.main.MainPresenter
import com.gartebex.ui.main.hitchhiking.filterScreen.HitchhikingFilterPresenter
import com.gartebex.ui.main.history.HistoryPresenter
import com.gartebex.ui.main.slidingMenu.SlidingMenuPresenter
import com.gartebex.ui.main.splash.SplashPresenter
import com.gartebex.ui.main.timePicker.TimePickerPresenter
import com.gartebex.usecase.history.HistoryUseCase
import com.github.terrakok.cicerone.Router
import dagger.Module
import dagger.Provides

/** Each call builds a new presenter; Moxy keeps it for its view. */
@Module
class PresenterModule {

    /**
     * The router comes from the shared Cicerone, so this presenter and the others drive the same
     * navigator.
     */
    @Provides
    fun main(router: Router, repository: GarteBexRepository, profileUseCase: ProfileUseCase, bus: RxBusCommon) =
        MainPresenter(router, repository, profileUseCase, bus)

    /**
     * The arguments are passed by position, so their order must match SplashPresenter's
     * constructor.
     */
    @Provides
    fun splash(
        router: Router,
        serviceUseCase: ServiceUseCase,
        appSettingsUseCase: AppSettingsUseCase,
        orderProcessingUseCase: OrderProcessingUseCase,
        permissionUseCase: PermissionUseCase,
        firebaseUseCase: FirebaseUseCase,
        profileUseCase: ProfileUseCase,
        loyaltyProgramUseCase: LoyaltyProgramUseCase,
        bus: RxBusCommon
    ) = SplashPresenter(
        router, serviceUseCase, appSettingsUseCase, orderProcessingUseCase, permissionUseCase,
        firebaseUseCase, profileUseCase, loyaltyProgramUseCase, bus
    )

    /**
     * The Context here is the App, from AppModule's context provider, so no activity is held.
     */
    @Provides
    fun slidingMenu(
        router: Router,
        context: Context,
        profileUseCase: ProfileUseCase,
        loyaltyProgramUseCase: LoyaltyProgramUseCase,
        preferences: PreferencesDataSource,
        repository: GarteBexRepository,
        bus: RxBusCommon
    ) = SlidingMenuPresenter(router, context, profileUseCase, loyaltyProgramUseCase, preferences, repository, bus)

    @Provides
    fun history(router: Router, historyUseCase: HistoryUseCase) = HistoryPresenter(router, historyUseCase)

    /**
     * Gets the singleton repository and preferences.
     */
    @Provides
    fun hitchhikingFilter(router: Router, repository: GarteBexRepository, preferences: PreferencesDataSource) =
        HitchhikingFilterPresenter(router, repository, preferences)

    /**
     * AppSettingsUseCase is unscoped, but every instance sits on the singleton preferences. An
     * order time saved through one is therefore read by the others.
     */
    @Provides
    fun timePicker(router: Router, appSettingsUseCase: AppSettingsUseCase) = TimePickerPresenter(router, appSettingsUseCase)
}
