/*
 * Exposes the app's server operations (orders, hitchhike rides, registration, loyalty, payments,
 * tickets) as RxJava Single and Completable streams backed by GarteBexApi. Callers pass UI or
 * domain inputs, which are packed into network request objects. Some results are converted by
 * extension mappers inside map, so a mapping failure arrives as an error on the stream.
 * Completable endpoints whose callers want a flag become Single<Boolean> via toSingle { true }.
 * getAddressesFromLocation is the one method that does not call the API; it asks the Android
 * Geocoder on the calling thread.
 */
package com.gartebex.data.repository

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location

import com.gartebex.client.veterok.R
import com.gartebex.data.entities.HitchhikeAddress
import com.gartebex.data.network.GarteBexApi
import com.gartebex.model.domain.PaymentMethod
import com.gartebex.model.domain.PersonalAccount
import com.gartebex.model.network.AddCreditCardRequest
import com.gartebex.model.network.AddressSuggestion
import com.gartebex.model.network.Bonuses
import com.gartebex.model.network.ChatPath
import com.gartebex.model.network.ClientTicket
import com.gartebex.model.network.Country
import com.gartebex.model.network.CreateOrderParams
import com.gartebex.model.network.CreditCard
import com.gartebex.model.network.DriverShortTicket
import com.gartebex.model.network.DriverTicketResponse
import com.gartebex.model.network.EstimationParams
import com.gartebex.model.network.EstimationResponse
import com.gartebex.model.network.FcmTokenRequest
import com.gartebex.model.network.FeedbackRequest
import com.gartebex.model.network.FinishedOrderInfo
import com.gartebex.model.network.HistoryTicket
import com.gartebex.model.network.HitchhikeOrderParams
import com.gartebex.model.network.HitchhikeOrderResult
import com.gartebex.model.network.HitchhikeStatus
import com.gartebex.model.network.LineInfo
import com.gartebex.model.network.LoyaltyDayStat
import com.gartebex.model.network.LoyaltyProgram
import com.gartebex.model.network.LoyaltyTransaction
import com.gartebex.model.network.NearbyDriver
import com.gartebex.model.network.NearestDriversParams
import com.gartebex.model.network.Order
import com.gartebex.model.network.OrderAddress
import com.gartebex.model.network.OrderCommentsParams
import com.gartebex.model.network.OrderInfo
import com.gartebex.model.network.OrderOptionsParams
import com.gartebex.model.network.OrderResult
import com.gartebex.model.network.PaymentMethodEditParams
import com.gartebex.model.network.PhoneRegistrationRequest
import com.gartebex.model.network.PhoneRegistrationResponse
import com.gartebex.model.network.PickupPoint
import com.gartebex.model.network.ProlongationRequest
import com.gartebex.model.network.PromoCodeRequest
import com.gartebex.model.network.ReferralRequest
import com.gartebex.model.network.RegistrationResult
import com.gartebex.model.network.RouteUpdateRequest
import com.gartebex.model.network.ServiceInfo
import com.gartebex.model.network.ServiceParams
import com.gartebex.model.network.SubmissionDetailsParams
import com.gartebex.model.toGeocodedAddress
import com.gartebex.model.toLoyaltyDayStatList
import com.gartebex.model.toLoyaltyTransactionList
import com.gartebex.model.toOrderAddress
import com.gartebex.model.toPaymentMethod
import com.gartebex.model.toPersonalAccount
import com.gartebex.model.toUiModel
import com.gartebex.model.ui.DriversTicketsParams
import com.gartebex.model.ui.Feedback
import com.gartebex.model.ui.FeedbackSuggestion
import com.gartebex.model.ui.FirstScreenInfo
import com.gartebex.model.ui.GeocodedAddress
import com.gartebex.model.ui.MapRectangle
import com.gartebex.model.ui.PromoValue
import com.gartebex.model.ui.RouteAddress

import io.reactivex.Completable
import io.reactivex.Single

import java.math.BigDecimal

/**
 * Thin layer over GarteBexApi. Most calls pass straight through, and some map network models to
 * domain or UI models before returning.
 */
class GarteBexRepository(context: Context, private val garteBexApi: GarteBexApi) {

    /**
     * Built once from the context, so lookups use the device's default locale at construction
     * time.
     */
    private val geocoder: Geocoder = Geocoder(context)
    /**
     * Resolved once here and handed to every address mapped in getAddressesFromLocation, so each
     * result carries the same label.
     */
    private val pointToMapsLabel: String = context.getString(R.string.point_to_maps)

    fun getHistoryTickets(periodId: Long?, count: Int?): Single<List<HistoryTicket>> {
        // Both arguments are forwarded unchanged, null included.
        return garteBexApi.getHistoryTickets(periodId, count)
    }

    fun getHitchhikeAddresses(
        pattern: String,
        pickupLocation: Long?,
        page: Int
    ): Single<ArrayList<HitchhikeAddress>> {
        // An empty pattern is sent as no filter at all
        val searchLine = pattern.ifEmpty { null }
        // Only a truly empty string becomes null: a pattern of a single space is not empty and is
        // sent as is. pickupLocation and page are forwarded untouched.
        return garteBexApi.getHitchhikeAddresses(searchLine, pickupLocation, page)
    }

    fun getHitchhikeStatus(): Single<HitchhikeStatus> {
        return garteBexApi.getHitchhikeStatus()
    }

    fun getLines(orderId: Long): Single<LineInfo> {
        return garteBexApi.getLines(orderId)
    }

    fun getLoyaltyProgram(): Single<LoyaltyProgram> {
        return garteBexApi.getLoyaltyProgram()
    }

    fun getLoyaltyProgramByDay(): Single<ArrayList<LoyaltyDayStat>> {
        // The list conversion runs inside map, so an exception from toLoyaltyDayStatList reaches
        // subscribers as onError rather than being thrown to the caller.
        return garteBexApi.getLoyaltyProgramByDay().map { it.toLoyaltyDayStatList() }
    }

    fun getLoyaltyProgramDetailedTransactions(periodId: Long?): Single<ArrayList<LoyaltyTransaction>> {
        // Same conversion pattern as the daily stats; a null periodId is passed through to the API
        // call.
        return garteBexApi.getLoyaltyProgramDetailedTransactions(periodId)
            .map { it.toLoyaltyTransactionList() }
    }

    fun getNearestDrivers(params: NearestDriversParams): Single<List<NearbyDriver>> {
        return garteBexApi.getNearestDrivers(params)
    }

    fun getOrderHistoryAddresses(): Single<List<OrderAddress>> {
        return garteBexApi.getOrderHistoryAddresses()
    }

    fun getOrderInfo(orderId: Long): Single<OrderInfo> {
        return garteBexApi.getOrderInfo(orderId)
    }

    fun getOrderInfoFinished(orderId: Long): Single<FinishedOrderInfo> {
        return garteBexApi.getOrderInfoFinished(orderId)
    }

    fun getOrderHistory(lastOrder: Long?, count: Int): Single<List<Order>> {
        return garteBexApi.getOrderHistory(lastOrder, count)
    }

    fun getPaymentMethod(): Single<List<PaymentMethod>> {
        // The mapper turns the whole response into the domain list in one step, not element by
        // element here.
        return garteBexApi.getPaymentMethod().map { it.toPaymentMethod() }
    }

    fun getPersonalAccount(): Single<PersonalAccount> {
        return garteBexApi.getPersonalAccount().map { it.toPersonalAccount() }
    }

    fun getPickupPoints(mapRectangle: MapRectangle): Single<List<PickupPoint>> {
        // The rectangle is flattened into four positional arguments in the order north-east
        // latitude, north-east longitude, south-west latitude, south-west longitude, which must
        // line up with the API method's parameters.
        return garteBexApi.getPickupPoints(
            mapRectangle.northEastLatitude,
            mapRectangle.northEastLongitude,
            mapRectangle.southWestLatitude,
            mapRectangle.southWestLongitude
        )
    }

    fun getServerTime(): Single<String> {
        return garteBexApi.getServerTime()
    }

    fun getService(params: ServiceParams): Single<ServiceInfo> {
        return garteBexApi.getService(params)
    }

    fun getShortOrders(): Single<List<Order>> {
        return garteBexApi.getShortOrders()
    }

    fun checkOkStatusWait(idRoute: Long): Single<Boolean> {
        // toSingle { true } emits true only when the Completable finishes; a failed request comes
        // through as onError, so subscribers never see false and must handle errors to detect
        // failure.
        return garteBexApi.isOkStatusWait(idRoute)
            .toSingle { true }
    }

    fun payForDebt(port: Long): Completable {
        return garteBexApi.payForDebt(port)
    }

    fun confirmRegistration(port: Long, codeFromSms: String): Single<RegistrationResult> {
        // The port value and the SMS code are forwarded together unchanged.
        return garteBexApi.registrationConfirm(port, codeFromSms)
    }

    fun registerLoyaltyProgram(referralCode: String): Completable {
        // The referral code is wrapped in a ReferralRequest body before sending.
        return garteBexApi.registrationLoyaltyProgram(ReferralRequest(referralCode))
    }

    fun requestPhoneRegistration(
        clientPhoneNumber: String,
        confirmationType: String,
        deviceToken: String?
    ): Single<PhoneRegistrationResponse> {
        // confirmationType is written into the request's defaultDeviceType field; deviceToken may
        // be null and is passed through as is.
        val request = PhoneRegistrationRequest(
            defaultDeviceType = confirmationType,
            phone = clientPhoneNumber,
            deviceToken = deviceToken
        )
        return garteBexApi.registrationPhone(request)
    }

    fun resubmitRegistration(port: Long, confirmationType: String): Completable {
        return garteBexApi.registrationReSubmit(port, confirmationType)
    }

    fun requestDriverCall(orderId: Long): Completable {
        return garteBexApi.requestDriverCall(orderId)
    }

    fun searchAddresses(searchLine: String): Single<List<AddressSuggestion>> {
        return garteBexApi.searchAddresses(searchLine)
    }

    fun activatePromoCode(promoValueNetworkModel: PromoCodeRequest): Single<PromoValue> {
        // The caller builds the request model; only the response is converted, to the PromoValue
        // UI model.
        return garteBexApi.activatePromoCode(promoValueNetworkModel).map { it.toUiModel() }
    }

    fun sendFeedback(id: Long, feedback: Feedback): Completable {
        // Only comment, complaint and rating are copied from the UI Feedback into the request.
        val feedbackNetworkModel = FeedbackRequest(
            comment = feedback.comment,
            complaint = feedback.complaint,
            rating = feedback.rating
        )
        return garteBexApi.sendFeedback(id, feedbackNetworkModel)
    }

    fun addCreditCard(): Single<CreditCard> {
        // The request is created with no arguments, so it carries only AddCreditCardRequest's own
        // defaults.
        val addCreditCardRequest = AddCreditCardRequest()
        return garteBexApi.addCreditCard(addCreditCardRequest)
    }

    fun sendMyLocation(id: Long): Completable {
        return garteBexApi.sendMyLocation(id)
    }

    fun findDispatcherCall(phoneNumber: String): Completable {
        return garteBexApi.findDispatcherCall(phoneNumber)
    }

    fun sendSavedTokenToServer(fcmToken: String): Completable {
        // The token string is wrapped in an FcmTokenRequest body.
        val fcmTokenNetworkModel = FcmTokenRequest(fcmToken)
        return garteBexApi.sendSavedTokenToServer(fcmTokenNetworkModel)
    }

    fun cancelOrder(idRoute: Long): Single<Boolean> {
        // Same Completable-to-true conversion as checkOkStatusWait: success gives true, failure
        // gives an error.
        return garteBexApi.cancelOrder(idRoute)
            .toSingle { true }
    }

    fun setFixedPrice(orderId: Long, fixAmount: BigDecimal): Completable {
        // The amount is forwarded as the given BigDecimal, with no rounding or scale change here.
        return garteBexApi.setFixedPrice(orderId, fixAmount)
    }

    fun createHitchhikeOrder(params: HitchhikeOrderParams): Single<HitchhikeOrderResult> {
        return garteBexApi.createHitchhikeOrder(params)
    }

    fun setProlongation(orderId: Long, prolongationTime: Int): Single<Boolean> {
        val requestModel = ProlongationRequest(prolongationTime)
        // The time value is wrapped in a ProlongationRequest; completion is reported as true,
        // failure as an error.
        return garteBexApi.setProlongation(orderId, requestModel).toSingle { true }
    }

    fun createOrder(params: CreateOrderParams): Single<OrderResult> {
        return garteBexApi.createOrder(params)
    }

    fun updateRoute(orderId: Long, addresses: List<RouteAddress>): Completable {
        // Addresses are converted in list order, so the route's stop order is kept; an empty list
        // produces a request with no addresses.
        val orderAddresses = addresses.map { it.toOrderAddress() }
        val requestModel = RouteUpdateRequest(orderAddresses)
        return garteBexApi.updateRoute(orderId, requestModel)
    }

    fun deleteCard(cardId: Long): Completable {
        return garteBexApi.deleteCard(cardId)
    }

    fun deleteHistoryOrder(orderId: Long): Completable {
        return garteBexApi.deleteHistoryOrder(orderId)
    }

    fun deleteHitchhikeHistoryOrder(orderId: Long): Completable {
        return garteBexApi.deleteHitchhikeHistoryOrder(orderId)
    }

    fun deleteHitchhikeOrder(orderId: Long): Completable {
        return garteBexApi.deleteHitchhikeOrder(orderId)
    }

    fun editHitchhikeOrder(orderId: Long, params: HitchhikeOrderParams): Completable {
        return garteBexApi.editHitchhikeOrder(orderId, params)
    }

    fun editOrderComments(orderId: Long, paramsCommentsNetworkModel: OrderCommentsParams): Single<Boolean> {
        // Completion is reported as true; a failed edit surfaces as an error, not false.
        return garteBexApi.editOrderComments(orderId, paramsCommentsNetworkModel)
            .toSingle { true }
    }

    fun editOrderOptions(id: Long, params: OrderOptionsParams): Single<Boolean> {
        // Same true-on-completion conversion as the other edit calls.
        return garteBexApi.editOrderOptions(id, params).toSingle { true }
    }

    fun editPaymentMethod(
        orderId: Long,
        editPaymentMethod: PaymentMethodEditParams
    ): Single<Boolean> {
        // The order id and edit parameters go straight to the API; completion becomes true.
        return garteBexApi.editPaymentMethod(orderId, editPaymentMethod).toSingle { true }
    }

    fun editSubmissionDetails(
        id: Long,
        params: SubmissionDetailsParams
    ): Single<Boolean> {
        // Same true-on-completion conversion; failures surface as errors.
        return garteBexApi.editSubmissionDetails(id, params).toSingle { true }
    }

    fun getAddressByGeocode(): Single<List<AddressSuggestion>> {
        return garteBexApi.getAddressByGeocode()
    }

    fun getAddressesFromLocation(location: Location, maxResults: Int): List<GeocodedAddress> {

        // A blocking Geocoder call that is not wrapped in Rx, so the caller decides the thread; it
        // can throw IOException when the lookup fails, and maxResults caps how many addresses come
        // back.
        val fromLocation: List<Address> = geocoder.getFromLocation(
            location.latitude,
            location.longitude,
            maxResults
        )

        // Each Address is mapped with the same label; an empty result gives an empty list.
        return fromLocation.map { it.toGeocodedAddress(pointToMapsLabel) }
    }

    fun getBonuses(): Single<Bonuses> {
        return garteBexApi.getBonuses()
    }

    fun getChatPath(orderId: Long): Single<ChatPath> {
        return garteBexApi.getChatPath(orderId)
    }

    fun getClientTickets(): Single<List<ClientTicket>> {
        return garteBexApi.getClientTickets()
    }

    fun getCountries(): Single<List<Country>> {
        return garteBexApi.getCountries()
    }

    fun getDriverShortTickets(requestDriversTicketsParams: DriversTicketsParams): Single<List<DriverShortTicket>> {

        // The parameter object is spread into five positional arguments (driverId, lastId, count,
        // type, status) in the order the API method expects.
        return garteBexApi.getDriverShortTickets(
            requestDriversTicketsParams.driverId,
            requestDriversTicketsParams.lastId,
            requestDriversTicketsParams.count,
            requestDriversTicketsParams.type,
            requestDriversTicketsParams.status
        )
    }

    fun getDriverTicket(
        driverId: Long,
        ticketId: Long
    ): Single<DriverTicketResponse> {

        return garteBexApi.getDriverTicket(
            driverId,
            ticketId
        )
    }

    fun getEstimations(params: EstimationParams): Single<EstimationResponse> {
        return garteBexApi.getEstimations(params)
    }

    fun getFeedbackSuggestions(issueCount: Int): Single<List<FeedbackSuggestion>> {
        // The outer map works on the Single, the inner map converts each suggestion; an empty list
        // stays empty.
        return garteBexApi.getFeedBackSuggestions(issueCount).map { list ->
            list.map { it.toUiModel() }
        }
    }

    fun getFirstScreenInfo(): Single<FirstScreenInfo> {
        // The network response is converted to the FirstScreenInfo UI model inside map, so
        // conversion errors arrive as onError.
        return garteBexApi.getFirstScreenInfo().map { it.toUiModel() }
    }
}
