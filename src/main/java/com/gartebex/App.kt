/*
 * Sets up the process-wide pieces once at start: Timber logging, a default Firebase app built from
 * string resources, and the Dagger component. The component is kept in the companion for code that
 * is not injected itself. Activity lifecycle callbacks count the started activities, so isVisible
 * can tell whether any activity is on screen.
 */
package com.gartebex

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.gartebex.client.veterok.R
import com.gartebex.di.AppComponent
import com.gartebex.di.DaggerAppComponent
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import timber.log.Timber
import javax.inject.Inject

class App : Application(), HasAndroidInjector, Application.ActivityLifecycleCallbacks {

    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    /**
     * Goes up on each start and down on each stop. When activity A hands off to B, B starts before
     * A stops, so the count goes 1, 2, 1 and never drops to zero in between.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
        // Builds the default Firebase app only when none exists yet, since initializing it twice
        // fails. The id, key and project come from string resources.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(
            this, FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setProjectId(getString(R.string.project_id))
                .build()
        )
        // The component must exist before inject(this) and before anything reads App.component, so
        // it is built ahead of the callbacks registration.
        component = DaggerAppComponent.builder().application(this).build()
        component.inject(this)
        registerActivityLifecycleCallbacks(this)
    }

    override fun androidInjector() = androidInjector

    fun isVisible() = startedActivities > 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        /** Builds the presenters for the Moxy binders. */
        lateinit var component: AppComponent
    }
}
