/*
 * Holds thin use cases between the presenters and the repository, raw API and preferences, each
 * passing calls through with little logic of its own. Most hand back the repository's or API's
 * Single or Completable unchanged and leave threading to the caller. LocationUseCase alone holds
 * state: its Single does the blocking geocoding lookup when subscribed and records the first
 * address found. ProfileUseCase and FirebaseUseCase read preferences on each call, so they see the
 * latest saved values.
 */
package com.gartebex.domain.usecases

import android.location.Location
import android.net.Uri
import com.gartebex.data.network.GarteBexApi
import com.gartebex.data.repository.GarteBexRepository
import com.gartebex.data.source.local.PreferencesDataSource
import com.gartebex.model.entities.ClientInfo
import com.gartebex.model.network.LoyaltyProgram
import com.gartebex.model.network.Order
import com.gartebex.model.network.PreInstallationData
import com.gartebex.model.network.SessionInfo
import com.gartebex.model.ui.FirstScreenInfo
import com.gartebex.model.ui.GeocodedAddress
import io.reactivex.Completable
import io.reactivex.Single
import org.joda.time.LocalDateTime

interface ServiceUseCase {
    fun getFirstScreenInfo(): Single<FirstScreenInfo>
    fun getSessionInfo(): Single<SessionInfo>
    fun getPreInstallationData(): Single<PreInstallationData>
    fun savePreInstallationData(data: PreInstallationData)
}

/**
 * Session and pre-installation data come straight from the API, while first-screen info goes
 * through the repository.
 */
class ServiceUseCaseImpl(
    private val repository: GarteBexRepository,
    private val api: GarteBexApi,
    private val preferences: PreferencesDataSource
) : ServiceUseCase {
    override fun getFirstScreenInfo() = repository.getFirstScreenInfo()
    override fun getSessionInfo() = api.getSessionInfo()
    override fun getPreInstallationData() = api.getPreInstallationData()
    /**
     * Returns at once; preferences write to disk later with apply.
     */
    override fun savePreInstallationData(data: PreInstallationData) = preferences.savePreInstallationData(data)
}

class AppSettingsUseCase(private val preferences: PreferencesDataSource) {
    fun setOneScreenOrderCreation(enabled: Boolean) = preferences.setOneScreenOrderCreation(enabled)
    fun getOrderTime(): LocalDateTime? = preferences.getOrderTime()
    fun saveOrderTime(time: LocalDateTime) = preferences.saveOrderTime(time)
}

class OrderProcessingUseCase(private val repository: GarteBexRepository) {
    fun getOrders(): Single<List<Order>> = repository.getShortOrders()
}

class FirebaseUseCase(private val repository: GarteBexRepository, private val preferences: PreferencesDataSource) {
    fun isTokenSent() = preferences.isTokenSent()
    fun setTokenSent(sent: Boolean) = preferences.setTokenSent(sent)
    /**
     * The token is read when sendToken is called, not when the Completable is subscribed. The sent
     * flag is left unchanged, so setTokenSent is up to the caller.
     */
    fun sendToken(): Completable = repository.sendSavedTokenToServer(preferences.getFcmToken() ?: "")
}

class ProfileUseCase(private val preferences: PreferencesDataSource) {
    /** A client is authorized once registration has left a token. */
    fun isAuthorized() = preferences.getAuthToken() != null
    fun getClientPhone() = preferences.getClientPhone() ?: ""
    /**
     * Name and photo stay null when unsaved, and the photo text becomes a Uri only when present.
     */
    fun getClientInfo() = ClientInfo(preferences.getClientName(), preferences.getClientPhotoUri()?.let { Uri.parse(it) })
}

class LoyaltyProgramUseCase(private val repository: GarteBexRepository) {
    fun getLoyaltyProgram(): Single<LoyaltyProgram> = repository.getLoyaltyProgram()
}

/** Turns the client's locations into addresses; the last one found is kept. */
class LocationUseCase(private val repository: GarteBexRepository) {

    /**
     * Only the private setter changes it, and only after a lookup that found an address.
     */
    var lastAddress: GeocodedAddress? = null
        private set

    /**
     * fromCallable defers the lookup to subscription, so it runs on the subscriber's scheduler,
     * which is io in LocationTracker. At most 1 address is asked for, and an empty list leaves
     * lastAddress as it was.
     */
    fun onLocationChanged(location: Location): Single<List<GeocodedAddress>> =
        Single.fromCallable { repository.getAddressesFromLocation(location, 1) }
            .doOnSuccess { it.firstOrNull()?.let { address -> lastAddress = address } }
}
