/*
 * A base for app tests under Robolectric. Before each test it starts a MockWebServer that records
 * every request and answers by path, sets AppModule.API_BASE_URL to the server's URL, and grants
 * location permissions. After each test it disposes the main-thread Rx workers and stops the
 * server. Subclasses change the answers through responses, refused, dropped or respond, then
 * launch MainActivity and drive the main looper with idle and waitFor.
 */
package com.gartebex

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.gartebex.client.veterok.R
import com.gartebex.data.source.local.PreferencesDataSourceImpl
import com.gartebex.di.AppModule
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.ui.main.MainActivity
import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.CompositeDisposable
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The app as it starts, against a local test server that answers each path from [responses]. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val server = MockWebServer()
    /**
     * Default bodies, keyed by path without the surrounding slashes. The server's thread reads
     * this map while a test may change it.
     */
    val responses = ConcurrentHashMap(mapOf(
        "service/first-screen" to """{"departureMapSelected":true}""",
        "service/session" to "{}",
        "service/pre-installation" to "{}",
        "orders" to "[]",
        "loyalty" to """{"type":"basic","balance":10}""",
        "hitchhike/status" to """{"enabled":true}"""
    ))
    /**
     * Paths answered with status 500 and the body "{}"; this set is checked before dropped.
     */
    val refused: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Paths whose connection is cut at the start, so the client gets an I/O error instead of a
     * response.
     */
    val dropped: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    val app: Context get() = RuntimeEnvironment.getApplication()
    /** This test's main-thread Rx work; disposed at its end, so a late answer runs in no later test. */
    private val mainWorkers = CompositeDisposable()

    @Before
    fun startServer() {
        // Wraps the main-thread scheduler so that each worker it creates is collected in
        // mainWorkers.
        RxAndroidPlugins.setMainThreadSchedulerHandler { main ->
            object : Scheduler() { override fun createWorker() = main.createWorker().also { mainWorkers.add(it) } }
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // For example, "/service/session/" becomes "service/session".
                val path = request.requestUrl!!.encodedPath.trim('/')
                if (path in refused) return MockResponse().setResponseCode(500).setBody("{}")
                if (path in dropped) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                // A path with no answer gets "{}".
                return MockResponse().setBody(respond(path, request) ?: "{}")
            }
        }
        server.start()
        System.setProperty(AppModule.API_BASE_URL, server.url("/").toString())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUseCase.locationPermissions)
    }

    open fun respond(path: String, request: RecordedRequest): String? = responses[path]

    @After
    fun stopServer() {
        // Disposed before shutdown, so no main-thread work this test queued runs after it.
        mainWorkers.dispose()
        server.shutdown()
    }

    /**
     * Writes the values as strings with commit, which returns only once they are stored, so a
     * launch right after can read them.
     */
    fun preferences(vararg values: Pair<String, String>) =
        app.getSharedPreferences(PreferencesDataSourceImpl.NAME, Context.MODE_PRIVATE).edit()
            .apply { values.forEach { putString(it.first, it.second) } }.commit()

    fun launch(vararg extras: Pair<String, String>): ActivityController<MainActivity> {
        val intent = Intent(app, MainActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // the main-thread work that was posted.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
    }

    /** Runs the main looper (and its clock) until the condition holds; background work goes on meanwhile. */
    fun waitFor(message: String = "condition", condition: () -> Boolean) {
        // Runs up to 250 rounds of 20 ms looper time plus 20 ms of real sleep, about 5 s of wall
        // time. After that, the final assertion fails with the message.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $message", condition())
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun requestsTo(path: String) = requests.filter { it.requestUrl!!.encodedPath.trim('/') == path }

    fun MainActivity.screen(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)

    fun MainActivity.texts() = texts(screen()?.view)

    /**
     * Null when no Snackbar is showing.
     */
    fun MainActivity.snackbarText() =
        window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /** The visible texts under a view. */
    fun texts(view: View?): List<String> = when {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // subtrees add nothing.
        view == null || !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        // Children are read in order, depth first.
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
