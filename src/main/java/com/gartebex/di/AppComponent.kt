/*
 * Declares the app's singleton Dagger graph from four modules; App.onCreate builds it and binds
 * the App instance through the builder. inject fills App's injector field. The accessor methods
 * hand the router and the presenters to code that reads App.component. Each presenter accessor
 * returns a new instance, because their providers are unscoped.
 */
package com.gartebex.di

import com.gartebex.App
import com.gartebex.ui.main.MainPresenter
import com.gartebex.ui.main.hitchhiking.filterScreen.HitchhikingFilterPresenter
import com.gartebex.ui.main.history.HistoryPresenter
import com.gartebex.ui.main.slidingMenu.SlidingMenuPresenter
import com.gartebex.ui.main.splash.SplashPresenter
import com.gartebex.ui.main.timePicker.TimePickerPresenter
import com.github.terrakok.cicerone.Router
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, AndroidBindings::class, AppModule::class, PresenterModule::class])
interface AppComponent {

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(app: App): Builder
        fun build(): AppComponent
    }

    fun inject(app: App)

    fun router(): Router

    fun mainPresenter(): MainPresenter

    fun splashPresenter(): SplashPresenter

    fun slidingMenuPresenter(): SlidingMenuPresenter

    fun historyPresenter(): HistoryPresenter

    fun hitchhikingFilterPresenter(): HitchhikingFilterPresenter

    fun timePickerPresenter(): TimePickerPresenter
}
