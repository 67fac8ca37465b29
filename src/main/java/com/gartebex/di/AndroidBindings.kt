/*
 * Makes Dagger generate injectors so MainActivity and the Firebase messaging service get their
 * fields through App's DispatchingAndroidInjector.
 */
package com.gartebex.di

import com.gartebex.GarteBexFirebaseMessagingService
import com.gartebex.ui.main.MainActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector

@Module
abstract class AndroidBindings {

    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun messagingService(): GarteBexFirebaseMessagingService
}
