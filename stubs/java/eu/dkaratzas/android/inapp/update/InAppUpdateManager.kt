package eu.dkaratzas.android.inapp.update

// STAND-IN for the in-app update library (eu.dkaratzas android-inapp-update), which no registry
// here serves. An app store's update service cannot be had: every check answers "no update".

import androidx.appcompat.app.AppCompatActivity

class InAppUpdateManager private constructor() {

    class Builder(private val activity: AppCompatActivity, private val requestCode: Int) {

        private var resumeUpdates = false
        private var mode = Constants.UpdateMode.FLEXIBLE

        /** The last check's answer: there is never an update here. */
        var updateAvailable = false
            private set

        fun resumeUpdates(resumeUpdates: Boolean) = apply { this.resumeUpdates = resumeUpdates }

        fun mode(mode: Constants.UpdateMode) = apply { this.mode = mode }

        fun checkForAppUpdate() {
            updateAvailable = false
        }
    }
}

class Constants {
    enum class UpdateMode { FLEXIBLE, IMMEDIATE }
}
