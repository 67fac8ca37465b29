package com.yandex.metrica

// STAND-IN for the AppMetrica analytics SDK. The real one (com.yandex.android:mobmetricalib) must be
// activated with the maker's API key and reports to its servers, neither of which can be had here;
// this one only keeps whether a session is open.

import android.app.Activity

object YandexMetrica {

    var sessionActive = false
        private set

    fun resumeSession(activity: Activity) {
        sessionActive = true
    }

    fun pauseSession(activity: Activity) {
        sessionActive = false
    }
}
