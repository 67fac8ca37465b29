/*
 * Provides the app-wide objects of the Dagger graph: context, Cicerone navigation, the event bus,
 * the Retrofit API, the repository, preferences and the use cases built on them. Providers marked
 * @Singleton give one instance per component, and the others build a new object on each request.
 * Use cases therefore share state only through the singletons they take.
 */
package com.gartebex.di

import android.content.Context
import com.gartebex.App
import com.gartebex.bus.RxBusCommon
import com.gartebex.client.veterok.R
import com.gartebex.data.network.GarteBexApi
import com.gartebex.data.repository.GarteBexRepository
import com.gartebex.data.source.local.AppStateDataSource
import com.gartebex.data.source.local.AppStateDataSourceImpl
import com.gartebex.data.source.local.PreferencesDataSource
import com.gartebex.data.source.local.PreferencesDataSourceImpl
import com.gartebex.domain.usecases.AppSettingsUseCase
import com.gartebex.domain.usecases.FirebaseUseCase
import com.gartebex.domain.usecases.LocationUseCase
import com.gartebex.domain.usecases.LoyaltyProgramUseCase
import com.gartebex.domain.usecases.OrderProcessingUseCase
import com.gartebex.domain.usecases.ProfileUseCase
import com.gartebex.domain.usecases.ServiceUseCase
import com.gartebex.domain.usecases.ServiceUseCaseImpl
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.usecase.history.HistoryUseCase
import com.github.terrakok.cicerone.Cicerone
import com.github.terrakok.cicerone.NavigatorHolder
import com.github.terrakok.cicerone.Router
import dagger.Module
import dagger.Provides
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

@Module
class AppModule {

    /**
     * The App itself serves as Context, so everything given a Context lives as long as the
     * process.
     */
    @Provides
    fun context(app: App): Context = app

    /**
     * Router and NavigatorHolder both come from this one Cicerone, so commands sent on the router
     * reach the navigator set on the holder. A second Cicerone would split them apart.
     */
    @Provides
    @Singleton
    fun cicerone(): Cicerone<Router> = Cicerone.create()

    @Provides
    fun router(cicerone: Cicerone<Router>): Router = cicerone.router

    @Provides
    fun navigatorHolder(cicerone: Cicerone<Router>): NavigatorHolder = cicerone.getNavigatorHolder()

    /**
     * One bus for the whole graph. Without the scope, each user would get its own subject, and
     * events sent on one would never reach subscribers of another.
     */
    @Provides
    @Singleton
    fun rxBusCommon() = RxBusCommon()

    /** The backend's address is the api_base_url setting; the system property of that name overrides it. */
    @Provides
    @Singleton
    fun api(context: Context): GarteBexApi = Retrofit.Builder()
        .baseUrl(System.getProperty(API_BASE_URL) ?: context.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(GarteBexApi::class.java)

    /**
     * Singleton, so every use case and presenter shares one repository.
     */
    @Provides
    @Singleton
    fun repository(context: Context, api: GarteBexApi) = GarteBexRepository(context, api)

    @Provides
    @Singleton
    fun preferences(context: Context): PreferencesDataSource = PreferencesDataSourceImpl(context)

    /**
     * Unscoped, but each instance only reads the one App's counter.
     */
    @Provides
    fun appState(app: App): AppStateDataSource = AppStateDataSourceImpl(app)

    /**
     * ServiceUseCaseImpl takes the raw API as well as the repository, because two of its calls go
     * straight to the API.
     */
    @Provides
    fun serviceUseCase(repository: GarteBexRepository, api: GarteBexApi, preferences: PreferencesDataSource): ServiceUseCase =
        ServiceUseCaseImpl(repository, api, preferences)

    @Provides
    fun appSettingsUseCase(preferences: PreferencesDataSource) = AppSettingsUseCase(preferences)

    @Provides
    fun orderProcessingUseCase(repository: GarteBexRepository) = OrderProcessingUseCase(repository)

    @Provides
    fun firebaseUseCase(repository: GarteBexRepository, preferences: PreferencesDataSource) =
        FirebaseUseCase(repository, preferences)

    @Provides
    fun profileUseCase(preferences: PreferencesDataSource) = ProfileUseCase(preferences)

    @Provides
    fun loyaltyProgramUseCase(repository: GarteBexRepository) = LoyaltyProgramUseCase(repository)

    @Provides
    fun locationUseCase(repository: GarteBexRepository) = LocationUseCase(repository)

    @Provides
    fun permissionUseCase(context: Context) = PermissionUseCase(context)

    /**
     * The only use case kept as a singleton, so one HistoryUseCase instance is shared by every
     * presenter that asks for it.
     */
    @Provides
    @Singleton
    fun historyUseCase(repository: GarteBexRepository) = HistoryUseCase(repository)

    companion object {
        const val API_BASE_URL = "api_base_url"
    }
}
