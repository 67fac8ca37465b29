/*
 * Runs the app end to end under Robolectric against a Python backend process and prints what a
 * user would see. The backend's first output line gives its port, and a daemon thread prints the
 * rest. Preferences go through target/start-preferences.properties: they are loaded before the
 * activity starts and written back after the wait loop. A fragment lifecycle callback records when
 * the main container stops showing the splash. The polling loop then keeps running until that
 * moment is 1.5 s old, or until 60 s have passed. The texts helper turns a view subtree into its
 * visible strings for the screen and menu lines.
 */
package com.gartebex

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentManager.FragmentLifecycleCallbacks
import com.gartebex.client.veterok.R
import com.github.terrakok.cicerone.Screen
import com.gartebex.data.source.local.PreferencesDataSourceImpl
import com.gartebex.di.AppModule
import com.gartebex.domain.usecases.permissions.PermissionUseCase
import com.gartebex.ui.main.MainActivity
import com.gartebex.ui.main.splash.SplashFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.Properties

/**
 * The start command (README): starts the stand-in backend on a copy of its data, launches
 * MainActivity against it with the launch extras and client token given as system properties,
 * prints each screen reached, each message shown and each request the backend answered until the
 * splash has routed, and writes target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartApp {

    @Test
    fun start() {
        val data = File("target/backend-data")
        // Deleting first gives each run unchanged data, and copyRecursively with its default of no
        // overwrite throws if the target already exists.
        data.deleteRecursively()
        File("../stubs/backend/data").copyRecursively(data)
        // Port 0 lets the server pick a free port. Merging stderr into stdout lets the single
        // reader below drain both streams.
        val backend = ProcessBuilder("python3", "../stubs/backend/server.py", "--port", "0", "--data", data.path)
            .redirectErrorStream(true).start()
        try {
            val output = backend.inputStream.bufferedReader()
            // The server's first line must be "port N": "port 51234" gives "51234". Any other
            // first line would end up inside the URL unchanged.
            val port = output.readLine().removePrefix("port ")
            // This thread keeps the backend's output pipe drained. Being a daemon, it does not
            // keep the JVM alive after the test ends.
            Thread { output.forEachLine { println("backend: $it") } }.apply { isDaemon = true }.start()
            // An API base URL given with -D takes precedence over the local backend.
            if (System.getProperty(AppModule.API_BASE_URL) == null) {
                System.setProperty(AppModule.API_BASE_URL, "http://127.0.0.1:$port/")
            }
            val app = RuntimeEnvironment.getApplication()
            shadowOf(app).grantPermissions(*PermissionUseCase.locationPermissions)
            val preferences = app.getSharedPreferences(PreferencesDataSourceImpl.NAME, Context.MODE_PRIVATE)
            // What the app saved in the last start stays, as on a device; mvn clean makes a fresh install.
            val saved = File("target/start-preferences.properties")
            if (saved.exists()) Properties().apply { saved.reader().use { load(it) } }.forEach { (key, value) ->
                val (type, text) = value.toString().split(":", limit = 2)
                preferences.edit().apply { if (type == "b") putBoolean(key.toString(), text.toBoolean()) else putString(key.toString(), text) }.commit()
            }
            // This runs after the restore, so a -Dtoken value replaces any saved token.
            System.getProperty("token")?.let {
                preferences.edit().putString(PreferencesDataSourceImpl.AUTH_TOKEN, it).commit()
            }
            val intent = Intent(app, MainActivity::class.java)
            listOf("kind", "orderId", "location").forEach { key -> System.getProperty(key)?.let { intent.putExtra(key, it) } }
            val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
            // Long.MAX_VALUE means "not routed yet": the elapsed time in the loop condition goes
            // negative, so waiting continues.
            var routedAt = Long.MAX_VALUE
            // -Dscreen=TestMapScreen: a screen of ui.navigation that nothing routes to, opened once the splash has routed
            var screen = System.getProperty("screen")?.let { Class.forName("com.gartebex.ui.navigation.$it").newInstance() as Screen }
            controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentLifecycleCallbacks() {
                override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                    // Only fragments hosted in the main container count as screens. Dialogs and
                    // nested fragments are ignored.
                    if (f.id != R.id.main_container) return
                    println("screen: ${f.javaClass.simpleName}: ${texts(f.view)}")
                    // When a -Dscreen is still pending, the first routed screen does not stop the
                    // clock. Only the resume of the requested screen, which comes after screen is
                    // cleared, sets routedAt.
                    routedAt = if (f is SplashFragment || screen != null) Long.MAX_VALUE else System.currentTimeMillis()
                    // The also block clears screen even when it was already null, so navigateTo
                    // happens at most once.
                    if (f !is SplashFragment) screen?.let { App.component.router().navigateTo(it) }.also { screen = null }
                }
            }, false)
            // The callbacks are registered before setup so that the first fragment's resume is
            // already observed.
            val activity = controller.setup().get()
            val deadline = System.currentTimeMillis() + 60_000
            var message: String? = null
            while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - routedAt < 1500) {
                // idleFor advances the paused main looper's clock and runs due tasks. The real
                // sleep gives background threads, such as network calls, time to deliver.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(100)
                val shown = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
                // A message is printed only when it changes. A snackbar that disappears resets
                // message to null, so the same text shown again is printed again.
                if (shown != message && shown != null) println("message: $shown")
                message = shown
            }
            println("menu: ${texts(activity.findViewById<ViewGroup>(R.id.activityMainSlidingMenuContainer).getChildAt(0))}")
            Properties().apply {
                // Only Boolean values get "b:". Every other type is written as "s:" plus its
                // toString and is read back as a String.
                preferences.all.forEach { (key, value) -> setProperty(key, (if (value is Boolean) "b:" else "s:") + value) }
                saved.writer().use { store(it, null) }
            }
            val window = activity.window.decorView
            // The decor view has been laid out by setup at the configured 360x640 dp, so its width
            // and height are nonzero here.
            val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
            window.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("window: target/start.png")
        } finally {
            // This is in finally so the backend process is stopped even when an earlier step
            // throws.
            backend.destroy()
        }
    }

    /**
     * Walks the subtree depth-first in child order, skipping invisible or gone views together with
     * their children. Blank texts are dropped, and views that are neither TextView nor ViewGroup
     * add nothing.
     */
    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
