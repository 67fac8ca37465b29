/*
 * Declares the backend's REST endpoints for Retrofit, grouped into orders, hitchhiking,
 * registration, loyalty and promo, payments, addresses and service info. Each call returns an
 * RxJava Single when there is a reply body to parse, or a Completable when only success or failure
 * matters. Paths are relative to the base URL that AppModule gives the Retrofit builder, which
 * also adds the Gson converter and the RxJava2 call adapter. @Path values fill the braces in a
 * path, @Query values are appended to the URL and @Body objects are written as JSON. No request is
 * sent until the returned Single or Completable is subscribed.
 */
package com.gartebex.data.network

import com.gartebex.data.entities.HitchhikeAddress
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
import com.gartebex.model.network.FeedbackSuggestionResponse
import com.gartebex.model.network.FinishedOrderInfo
import com.gartebex.model.network.FirstScreenInfoResponse
import com.gartebex.model.network.HistoryTicket
import com.gartebex.model.network.HitchhikeOrderParams
import com.gartebex.model.network.HitchhikeOrderResult
import com.gartebex.model.network.HitchhikeStatus
import com.gartebex.model.network.LineInfo
import com.gartebex.model.network.LoyaltyDayStatsResponse
import com.gartebex.model.network.LoyaltyProgram
import com.gartebex.model.network.LoyaltyTransactionsResponse
import com.gartebex.model.network.NearbyDriver
import com.gartebex.model.network.NearestDriversParams
import com.gartebex.model.network.Order
import com.gartebex.model.network.OrderAddress
import com.gartebex.model.network.OrderCommentsParams
import com.gartebex.model.network.OrderInfo
import com.gartebex.model.network.OrderOptionsParams
import com.gartebex.model.network.OrderResult
import com.gartebex.model.network.PaymentMethodEditParams
import com.gartebex.model.network.PaymentMethodResponse
import com.gartebex.model.network.PersonalAccountResponse
import com.gartebex.model.network.PhoneRegistrationRequest
import com.gartebex.model.network.PhoneRegistrationResponse
import com.gartebex.model.network.PickupPoint
import com.gartebex.model.network.PreInstallationData
import com.gartebex.model.network.ProlongationRequest
import com.gartebex.model.network.PromoCodeRequest
import com.gartebex.model.network.PromoCodeResponse
import com.gartebex.model.network.ReferralRequest
import com.gartebex.model.network.RegistrationResult
import com.gartebex.model.network.RouteUpdateRequest
import com.gartebex.model.network.ServiceInfo
import com.gartebex.model.network.ServiceParams
import com.gartebex.model.network.SessionInfo
import com.gartebex.model.network.SubmissionDetailsParams
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import java.math.BigDecimal

/** The GarteBex backend's client API. */
interface GarteBexApi {

    // Orders

    @GET("orders")
    fun getShortOrders(): Single<List<Order>>

    /**
     * Retrofit leaves out a null query value, so a null lastOrder sends only count, as in
     * orders/history?count=20; a non-null value adds lastId to the URL.
     */
    @GET("orders/history")
    fun getOrderHistory(@Query("lastId") lastOrder: Long?, @Query("count") count: Int): Single<List<Order>>

    /**
     * Takes no arguments; the whole reply is parsed as a list of OrderAddress.
     */
    @GET("orders/history/addresses")
    fun getOrderHistoryAddresses(): Single<List<OrderAddress>>

    /**
     * The id fills {id}, so id 42 calls DELETE orders/history/42; the Completable only reports
     * whether the call succeeded.
     */
    @DELETE("orders/history/{id}")
    fun deleteHistoryOrder(@Path("id") orderId: Long): Completable

    /**
     * This and the next two read one order under different sub-paths, and Gson parses each reply
     * into its own type.
     */
    @GET("orders/{id}")
    fun getOrderInfo(@Path("id") orderId: Long): Single<OrderInfo>

    @GET("orders/{id}/finished")
    fun getOrderInfoFinished(@Path("id") orderId: Long): Single<FinishedOrderInfo>

    @GET("orders/{id}/lines")
    fun getLines(@Path("id") orderId: Long): Single<LineInfo>

    /**
     * The params object is written by the Gson converter as the JSON body, and the reply becomes
     * an OrderResult.
     */
    @POST("orders")
    fun createOrder(@Body params: CreateOrderParams): Single<OrderResult>

    /**
     * A POST with a body rather than a GET, so the whole EstimationParams travels as JSON.
     */
    @POST("orders/estimations")
    fun getEstimations(@Body params: EstimationParams): Single<EstimationResponse>

    /**
     * idRoute fills the same {id} as the other order calls; there is no body.
     */
    @POST("orders/{id}/cancel")
    fun cancelOrder(@Path("id") idRoute: Long): Completable

    @POST("orders/{id}/wait")
    fun isOkStatusWait(@Path("id") idRoute: Long): Completable

    /**
     * Of the order edits, only prolongation sends a body; the surrounding POSTs carry just the
     * path id, or a query value.
     */
    @POST("orders/{id}/prolongation")
    fun setProlongation(@Path("id") orderId: Long, @Body request: ProlongationRequest): Completable

    /**
     * The amount goes as a query value, not a body, and is written with BigDecimal's toString, so
     * 150.50 is sent as amount=150.50.
     */
    @POST("orders/{id}/fixed-price")
    fun setFixedPrice(@Path("id") orderId: Long, @Query("amount") fixAmount: BigDecimal): Completable

    /**
     * Changes to an existing order are PUTs with a JSON body on a sub-path of orders/{id}; each
     * returns only completion.
     */
    @PUT("orders/{id}/route")
    fun updateRoute(@Path("id") orderId: Long, @Body request: RouteUpdateRequest): Completable

    @PUT("orders/{id}/comments")
    fun editOrderComments(@Path("id") orderId: Long, @Body params: OrderCommentsParams): Completable

    @PUT("orders/{id}/options")
    fun editOrderOptions(@Path("id") id: Long, @Body params: OrderOptionsParams): Completable

    @PUT("orders/{id}/payment-method")
    fun editPaymentMethod(@Path("id") orderId: Long, @Body params: PaymentMethodEditParams): Completable

    @PUT("orders/{id}/submission-details")
    fun editSubmissionDetails(@Path("id") id: Long, @Body params: SubmissionDetailsParams): Completable

    @POST("orders/{id}/driver-call")
    fun requestDriverCall(@Path("id") orderId: Long): Completable

    /**
     * Sends no coordinates and no body, only the order id in the path.
     */
    @POST("orders/{id}/location")
    fun sendMyLocation(@Path("id") id: Long): Completable

    @GET("orders/{id}/chat")
    fun getChatPath(@Path("id") orderId: Long): Single<ChatPath>

    @POST("orders/{id}/feedback")
    fun sendFeedback(@Path("id") id: Long, @Body feedback: FeedbackRequest): Completable

    /**
     * The count goes in the query, as in feedback/suggestions?issueCount=3.
     */
    @GET("feedback/suggestions")
    fun getFeedBackSuggestions(@Query("issueCount") issueCount: Int): Single<List<FeedbackSuggestionResponse>>

    /**
     * The search parameters go as a JSON body, and the reply is a list of drivers.
     */
    @POST("drivers/nearest")
    fun getNearestDrivers(@Body params: NearestDriversParams): Single<List<NearbyDriver>>

    /**
     * The phone goes in the query string, which Retrofit encodes, and no body is sent.
     */
    @POST("dispatcher/call")
    fun findDispatcherCall(@Query("phone") phoneNumber: String): Completable

    // Hitchhiking

    @GET("hitchhike/addresses")
    fun getHitchhikeAddresses(
        @Query("search") searchLine: String?,
        @Query("pickupLocation") pickupLocation: Long?,
        @Query("page") page: Int
    ): Single<ArrayList<HitchhikeAddress>>

    /**
     * Takes no arguments and parses the reply as a single HitchhikeStatus.
     */
    @GET("hitchhike/status")
    fun getHitchhikeStatus(): Single<HitchhikeStatus>

    /**
     * Both query values are nullable, and any one left null is dropped from the URL.
     */
    @GET("hitchhike/history")
    fun getHistoryTickets(@Query("periodId") periodId: Long?, @Query("count") count: Int?): Single<List<HistoryTicket>>

    @DELETE("hitchhike/history/{id}")
    fun deleteHitchhikeHistoryOrder(@Path("id") orderId: Long): Completable

    @GET("hitchhike/tickets")
    fun getClientTickets(): Single<List<ClientTicket>>

    /**
     * Create and edit share the params type. Create returns a result body, while edit and delete
     * return only completion.
     */
    @POST("hitchhike/orders")
    fun createHitchhikeOrder(@Body params: HitchhikeOrderParams): Single<HitchhikeOrderResult>

    @PUT("hitchhike/orders/{id}")
    fun editHitchhikeOrder(@Path("id") orderId: Long, @Body params: HitchhikeOrderParams): Completable

    @DELETE("hitchhike/orders/{id}")
    fun deleteHitchhikeOrder(@Path("id") orderId: Long): Completable

    /**
     * Every filter is optional. With all five arguments null, the request is
     * hitchhike/drivers/tickets with no query at all.
     */
    @GET("hitchhike/drivers/tickets")
    fun getDriverShortTickets(
        @Query("driverId") driverId: Long?,
        @Query("lastId") lastId: Long?,
        @Query("count") count: Int?,
        @Query("type") type: String?,
        @Query("status") status: String?
    ): Single<List<DriverShortTicket>>

    /**
     * Two path values: driver 5 and ticket 9 give hitchhike/drivers/5/tickets/9.
     */
    @GET("hitchhike/drivers/{driverId}/tickets/{ticketId}")
    fun getDriverTicket(@Path("driverId") driverId: Long, @Path("ticketId") ticketId: Long): Single<DriverTicketResponse>

    // Registration

    @POST("registration/phone")
    fun registrationPhone(@Body request: PhoneRegistrationRequest): Single<PhoneRegistrationResponse>

    /**
     * port fills the path and the SMS code goes as a query value; the reply is parsed into a
     * RegistrationResult.
     */
    @POST("registration/{port}/confirm")
    fun registrationConfirm(@Path("port") port: Long, @Query("code") codeFromSms: String): Single<RegistrationResult>

    /**
     * confirmationType is passed on as a plain string query value, with no check here.
     */
    @POST("registration/{port}/resubmit")
    fun registrationReSubmit(@Path("port") port: Long, @Query("confirmationType") confirmationType: String): Completable

    // Loyalty and promo

    @GET("loyalty")
    fun getLoyaltyProgram(): Single<LoyaltyProgram>

    @GET("loyalty/days")
    fun getLoyaltyProgramByDay(): Single<LoyaltyDayStatsResponse>

    /**
     * A null periodId drops the filter from the query.
     */
    @GET("loyalty/transactions")
    fun getLoyaltyProgramDetailedTransactions(@Query("periodId") periodId: Long?): Single<LoyaltyTransactionsResponse>

    /**
     * The referral request goes as a JSON body, and only completion comes back.
     */
    @POST("loyalty/registration")
    fun registrationLoyaltyProgram(@Body request: ReferralRequest): Completable

    @GET("bonuses")
    fun getBonuses(): Single<Bonuses>

    /**
     * The code request goes as JSON, and the reply is parsed into a PromoCodeResponse.
     */
    @POST("promo")
    fun activatePromoCode(@Body request: PromoCodeRequest): Single<PromoCodeResponse>

    // Payments

    @GET("payment-methods")
    fun getPaymentMethod(): Single<List<PaymentMethodResponse>>

    @GET("personal-account")
    fun getPersonalAccount(): Single<PersonalAccountResponse>

    /**
     * port fills the path; no body is sent.
     */
    @POST("personal-account/debt/{port}")
    fun payForDebt(@Path("port") port: Long): Completable

    /**
     * The card request goes as a JSON body, and the reply is parsed into a CreditCard.
     */
    @POST("cards")
    fun addCreditCard(@Body request: AddCreditCardRequest): Single<CreditCard>

    @DELETE("cards/{id}")
    fun deleteCard(@Path("id") cardId: Long): Completable

    // Addresses and geocoding

    @GET("addresses/search")
    fun searchAddresses(@Query("searchLine") searchLine: String): Single<List<AddressSuggestion>>

    @GET("addresses/geocode")
    fun getAddressByGeocode(): Single<List<AddressSuggestion>>

    /**
     * The corners of a map box go as four query values, north-east first, as in
     * neLat=55.8&neLon=37.7&swLat=55.6&swLon=37.5.
     */
    @GET("pickup-points")
    fun getPickupPoints(
        @Query("neLat") northEastLatitude: Double,
        @Query("neLon") northEastLongitude: Double,
        @Query("swLat") southWestLatitude: Double,
        @Query("swLon") southWestLongitude: Double
    ): Single<List<PickupPoint>>

    // Service info

    @GET("service/time")
    fun getServerTime(): Single<String>

    /**
     * A POST with a body, so the ServiceParams travel as JSON.
     */
    @POST("service")
    fun getService(@Body params: ServiceParams): Single<ServiceInfo>

    @GET("service/countries")
    fun getCountries(): Single<List<Country>>

    @GET("service/first-screen")
    fun getFirstScreenInfo(): Single<FirstScreenInfoResponse>

    @GET("service/session")
    fun getSessionInfo(): Single<SessionInfo>

    @GET("service/pre-installation")
    fun getPreInstallationData(): Single<PreInstallationData>

    /**
     * The token request goes as a JSON body, and only completion comes back.
     */
    @POST("client/fcm-token")
    fun sendSavedTokenToServer(@Body request: FcmTokenRequest): Completable
}
