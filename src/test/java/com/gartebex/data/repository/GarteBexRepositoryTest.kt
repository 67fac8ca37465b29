/*
 * Checks GarteBexRepository in two ways. Most calls go to the test's mock web server: canned
 * bodies in responses drive the parsing, and last() turns the recorded request into one string
 * that is compared whole. Other calls go to standIn, a second repository that talks to a Python
 * backend process started on first use over a temporary copy of its data directory. While standIn
 * is built, the API base-URL property points at that process, and afterwards it points back at the
 * mock server. stopBackend runs after each test and removes the process and the copied data.
 */
package com.gartebex.data.repository

import android.location.Address
import android.location.Geocoder
import android.location.Location
import com.gartebex.AppTest
import com.gartebex.di.AppModule
import com.gartebex.model.domain.PaymentMethod
import com.gartebex.model.network.CreateOrderParams
import com.gartebex.model.network.EstimationParams
import com.gartebex.model.network.HitchhikeOrderParams
import com.gartebex.model.network.NearestDriversParams
import com.gartebex.model.network.OrderAddress
import com.gartebex.model.network.PromoCodeRequest
import com.gartebex.model.network.ServiceParams
import com.gartebex.model.ui.DriversTicketsParams
import com.gartebex.model.ui.Feedback
import com.gartebex.model.ui.FeedbackSuggestion
import com.gartebex.model.ui.FirstScreenInfo
import com.gartebex.model.ui.GeocodedAddress
import com.gartebex.model.ui.MapRectangle
import com.gartebex.model.ui.PromoValue
import com.gartebex.model.ui.RouteAddress
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigDecimal
import java.nio.file.Files
import java.time.Duration
import java.time.LocalDateTime
import java.util.Locale

class GarteBexRepositoryTest : AppTest() {

    /**
     * Built on first use. standIn restores API_BASE_URL to the mock server right after building
     * its own instance, so this repository keeps talking to the mock server even when a test reads
     * standIn first.
     */
    private val repository by lazy { GarteBexRepository(app, AppModule().api(app)) }
    /**
     * Created for each test instance even when the backend never starts; stopBackend deletes it
     * either way.
     */
    private val data = Files.createTempDirectory("backend").toFile()
    /**
     * Null until standIn is first read.
     */
    private var backend: Process? = null

    /** The repository against the stand-in backend (stubs/backend/server.py) on a copy of its data. */
    private val standIn by lazy {
        // Copies the checked-in data so that whatever the backend writes during a test, such as
        // new registrations or cards, lands in the temporary copy and each test starts from the
        // same files.
        File("../stubs/backend/data").copyRecursively(data, overwrite = true)
        // Port 0 lets the server choose a free port, which it must print as its first output line
        // in the form "port N".
        backend = ProcessBuilder("python3", "../stubs/backend/server.py", "--port", "0", "--data", data.path).start()
        // Blocks until the server prints that first line, so later calls have a port to use; "port
        // 41234" becomes "41234".
        val port = backend!!.inputStream.bufferedReader().readLine().removePrefix("port ")
        System.setProperty(AppModule.API_BASE_URL, "http://127.0.0.1:$port/")
        GarteBexRepository(app, AppModule().api(app)).also { System.setProperty(AppModule.API_BASE_URL, server.url("/").toString()) }
    }

    @After
    fun stopBackend() {
        // Also runs when standIn was never read; backend is then null, and only the empty
        // temporary directory is removed.
        backend?.destroy()
        data.deleteRecursively()
    }

    /** The last request as "METHOD path?query body". */
    private fun last() = requests.last().let { "${it.method} ${it.requestUrl!!.encodedPath}${it.requestUrl!!.encodedQuery?.let { q -> "?$q" } ?: ""} ${it.body.readUtf8()}".trim() }

    @Test
    fun orders() {
        // responses is keyed by the path without a leading slash, and the same key serves any
        // method here: "orders" answers the list now and, after reassignment below, the created
        // order.
        responses["orders"] = """[{"id":7,"status":"assigned"}]"""
        assertEquals(listOf(7L), repository.getShortOrders().blockingGet().map { it.id })
        responses["orders/history"] = "[]"
        repository.getOrderHistory(5, 15).blockingGet()
        // Paging arguments go out in the order lastId, count: 5 and 15 give ?lastId=5&count=15.
        assertEquals("GET /orders/history?lastId=5&count=15", last())
        responses["orders"] = """{"id":9}"""
        assertEquals(9L, repository.createOrder(CreateOrderParams(time = "t")).blockingGet().id)
        // The body holds only the empty addresses list and the given time.
        assertEquals("""POST /orders {"addresses":[],"time":"t"}""", last())
        // The call returns true while the path is served normally.
        assertEquals(true, repository.cancelOrder(9).blockingGet())
        // The mock server now fails this path, so the second cancel must error rather than return
        // false.
        refused += "orders/9/cancel"
        assertTrue(runCatching { repository.cancelOrder(9).blockingGet() }.isFailure)
        assertEquals(true, repository.setProlongation(9, 5).blockingGet())
        assertEquals("""POST /orders/9/prolongation {"prolongationTime":5}""", last())
        // Each RouteAddress becomes an entry with its text in both address and shortAddress, and
        // null coordinates are left out, as for "A".
        repository.updateRoute(9, listOf(RouteAddress("B", 1.0, 2.0), RouteAddress("A", null, null))).blockingAwait()
        assertEquals("""PUT /orders/9/route {"addresses":[{"address":"B","shortAddress":"B","latitude":1.0,"longitude":2.0},""" +
            """{"address":"A","shortAddress":"A"}]}""", last())
        // An empty route still sends the addresses key as an empty array.
        repository.updateRoute(9, emptyList()).blockingAwait()
        assertEquals("""PUT /orders/9/route {"addresses":[]}""", last())
        // The amount goes in the query, not the body, and BigDecimal keeps its scale, so 350.5 is
        // sent as 350.5.
        repository.setFixedPrice(9, BigDecimal("350.5")).blockingAwait()
        assertEquals("POST /orders/9/fixed-price?amount=350.5", last())

        // First standIn call in this test, so the backend process starts here; the expected counts
        // and coordinates come from its data files.
        val drivers = standIn.getNearestDrivers(NearestDriversParams(54.97, 73.38)).blockingGet()
        assertEquals(listOf(5, 54.972, 73.382), listOf(drivers.size, drivers[0].latitude, drivers[0].longitude))
        // The middle stop carries only an address, so the estimation request mixes stops with and
        // without coordinates.
        val route = listOf(OrderAddress(latitude = 54.9, longitude = 73.4), OrderAddress(address = "A"), OrderAddress(latitude = 55.0, longitude = 73.4))
        assertEquals(BigDecimal("299.15"), standIn.getEstimations(EstimationParams(route)).blockingGet().price)
        assertEquals(40, standIn.getOrderHistoryAddresses().blockingGet().size)
        assertEquals(listOf("Omsk, Gagarina 2", "Omsk, Frunze 12"), standIn.getLines(102).blockingGet().lines)
    }

    @Test
    fun hitchhiking() {
        responses["hitchhike/addresses"] = """[{"id":1,"name":"Omsk"}]"""
        // With an empty search string, only pickupLocation and page reach the query.
        assertEquals("Omsk", repository.getHitchhikeAddresses("", 3, 2).blockingGet().single().name)
        assertEquals("GET /hitchhike/addresses?pickupLocation=3&page=2", last())
        // A null pickupLocation is dropped and the search text is sent as search.
        repository.getHitchhikeAddresses("Om", null, 1).blockingGet()
        assertEquals("GET /hitchhike/addresses?search=Om&page=1", last())
        responses["hitchhike/drivers/tickets"] = "[]"
        repository.getDriverShortTickets(DriversTicketsParams(4, 10, 20, "t", "s")).blockingGet()
        // All five ticket filters go into the query in constructor order: driverId, lastId, count,
        // type, status.
        assertEquals("GET /hitchhike/drivers/tickets?driverId=4&lastId=10&count=20&type=t&status=s", last())
        responses["hitchhike/drivers/4/tickets/10"] = """{"id":10,"driver":{"phone":"+7"}}"""
        // getDriverTicket(4, 10) requests hitchhike/drivers/4/tickets/10, driver id first.
        assertEquals("+7", repository.getDriverTicket(4, 10).blockingGet().driver.phone)
        responses["hitchhike/orders"] = """{"id":3}"""
        assertEquals(3L, repository.createHitchhikeOrder(HitchhikeOrderParams(1, 2, "2030-01-07", "07:30")).blockingGet().id)
        assertEquals("""POST /hitchhike/orders {"originId":1,"destinationId":2,"date":"2030-01-07","time":"07:30"}""", last())

        assertEquals(listOf(5L, 10, 15, 20, 25), standIn.getHitchhikeAddresses("lenina", null, 1).blockingGet().map { it.id })
        // With every filter but the driver id null, the backend returns only the tickets of driver
        // 12.
        assertEquals(listOf(2L), standIn.getDriverShortTickets(DriversTicketsParams(12, null, null, null, null)).blockingGet().map { it.id })
    }

    @Test
    fun registration() {
        responses["registration/phone"] = """{"port":44}"""
        assertEquals(44L, repository.requestPhoneRegistration("+7001", "sms", null).blockingGet().port)
        // The null third argument leaves its field out of the body.
        assertEquals("""POST /registration/phone {"defaultDeviceType":"sms","phone":"+7001"}""", last())
        repository.resubmitRegistration(44, "call").blockingAwait()
        // The port returned by the request addresses later calls, and the confirmation type goes
        // in the query.
        assertEquals("POST /registration/44/resubmit?confirmationType=call", last())

        val port = standIn.requestPhoneRegistration("+7001", "sms", null).blockingGet().port
        // Reads the confirmation code the backend wrote into the copied data; index 0 has to be
        // the registration just made.
        val code = JSONArray(File(data, "registrations.json").readText()).getJSONObject(0).getString("code")
        // Prefixing the code with "x" makes it wrong, so this confirmation must fail before the
        // real code succeeds.
        assertTrue(runCatching { standIn.confirmRegistration(port, "x$code").blockingGet() }.isFailure)
        // A successful confirmation carries a 32-character token.
        assertEquals(32, standIn.confirmRegistration(port, code).blockingGet().token!!.length)
    }

    @Test
    fun loyaltyAndPromo() {
        responses["loyalty"] = """{"type":"vip","balance":12.5,"referralCode":"R"}"""
        assertEquals("vip", repository.getLoyaltyProgram().blockingGet().type)
        // The days and transactions endpoints wrap their lists in an object, and the repository
        // hands back the bare list.
        responses["loyalty/days"] = """{"days":[{"day":"2030-01-01","amount":3}]}"""
        assertEquals("2030-01-01", repository.getLoyaltyProgramByDay().blockingGet().single().day)
        responses["loyalty/transactions"] = """{"transactions":[{"id":5,"amount":1}]}"""
        assertEquals(5L, repository.getLoyaltyProgramDetailedTransactions(2).blockingGet().single().id)
        assertEquals("GET /loyalty/transactions?periodId=2", last())
        repository.registerLoyaltyProgram("FRIEND").blockingAwait()
        assertEquals("""POST /loyalty/registration {"referralCode":"FRIEND"}""", last())
        // The backend accepts this code with a value of 100 and refuses "P1", so that activation
        // errors.
        assertEquals(PromoValue(BigDecimal("100")), standIn.activatePromoCode(PromoCodeRequest("VETER100")).blockingGet())
        assertTrue(runCatching { standIn.activatePromoCode(PromoCodeRequest("P1")).blockingGet() }.isFailure)
    }

    @Test
    fun payments() {
        responses["payment-methods"] = """[{"id":1,"type":"card","title":"Visa"}]"""
        assertEquals(listOf(PaymentMethod(1, "card", "Visa")), repository.getPaymentMethod().blockingGet())
        responses["personal-account"] = """{"balance":42}"""
        assertEquals(BigDecimal("42"), repository.getPersonalAccount().blockingGet().balance)
        // The first card only advances the backend's card counter, so the second one gets id 2 and
        // a URL ending in /cards/2.
        standIn.addCreditCard().blockingGet()
        val card = standIn.addCreditCard().blockingGet()
        assertEquals(2L, card.id)
        assertTrue(card.url!!.endsWith("/cards/2"))
        // The id goes in the path of a DELETE that has no body.
        repository.deleteCard(8).blockingAwait()
        assertEquals("DELETE /cards/8", last())
    }

    @Test
    fun feedback() {
        repository.sendFeedback(9, Feedback("fine", listOf(2), 5)).blockingAwait()
        // Feedback is serialised with the keys comment, complaint and rating, in that order.
        assertEquals("""POST /orders/9/feedback {"comment":"fine","complaint":[2],"rating":5}""", last())
        responses["feedback/suggestions"] = """[{"id":1,"text":"Late"}]"""
        assertEquals(listOf(FeedbackSuggestion(1, "Late")), repository.getFeedbackSuggestions(3).blockingGet())
        // The argument is sent as issueCount.
        assertEquals("GET /feedback/suggestions?issueCount=3", last())
    }

    @Test
    fun addressesAndGeocoding() {
        responses["addresses/search"] = """[{"address":"Omsk, Mira 1","shortAddress":"Mira 1"}]"""
        assertEquals("Mira 1", repository.searchAddresses("Mira").blockingGet().single().shortAddress)
        responses["pickup-points"] = "[]"
        repository.getPickupPoints(MapRectangle(1.0, 2.0, 3.0, 4.0)).blockingGet()
        // The four rectangle values fill neLat, neLon, swLat and swLon in constructor order.
        assertEquals("GET /pickup-points?neLat=1.0&neLon=2.0&swLat=3.0&swLon=4.0", last())

        // Reads the repository's private geocoder by reflection so that its Robolectric shadow can
        // be fed canned results.
        val geocoder = GarteBexRepository::class.java.getDeclaredField("geocoder").apply { isAccessible = true }.get(repository)
        shadowOf(geocoder as Geocoder).setFromLocation(listOf(
            Address(Locale.US).apply { setAddressLine(0, "Omsk, Mira 1"); latitude = 1.0; longitude = 2.0 },
            Address(Locale.US).apply { latitude = 3.0; longitude = 4.0 }
        ))
        val location = Location("gps").apply { latitude = 1.0; longitude = 2.0 }
        // The call is synchronous. An Address without a first line becomes "Point on the map" and
        // keeps its coordinates, and the call asks for two results.
        assertEquals(listOf(GeocodedAddress("Omsk, Mira 1", 1.0, 2.0), GeocodedAddress("Point on the map", 3.0, 4.0)),
            repository.getAddressesFromLocation(location, 2))
        assertEquals(listOf("Railway station"), standIn.getPickupPoints(MapRectangle(54.95, 73.4, 54.9, 73.35)).blockingGet().map { it.name })
    }

    @Test
    fun serviceInfoAndToken() {
        responses["service/first-screen"] = """{"departureMapSelected":false}"""
        assertEquals(FirstScreenInfo(false), repository.getFirstScreenInfo().blockingGet())
        // The time endpoint answers with a bare JSON string, which arrives without its quotes.
        responses["service/time"] = "\"2030-01-01T00:00:00\""
        assertEquals("2030-01-01T00:00:00", repository.getServerTime().blockingGet())
        responses["service/countries"] = """[{"code":"RU","name":"Russia"}]"""
        assertEquals("RU", repository.getCountries().blockingGet().single().code)
        assertEquals("Tara", standIn.getService(ServiceParams(56.9, 74.3)).blockingGet().name)
        val time = LocalDateTime.parse(standIn.getServerTime().blockingGet())
        // The backend reports its current local time, so a minute of drift either way is allowed.
        assertTrue(Duration.between(time, LocalDateTime.now()).abs() < Duration.ofMinutes(1))
        assertEquals(listOf("RU", "KZ"), standIn.getCountries().blockingGet().map { it.code })
        repository.sendSavedTokenToServer("f1").blockingAwait()
        // The saved token is posted as a token object to client/fcm-token.
        assertEquals("""POST /client/fcm-token {"token":"f1"}""", last())
    }
}
