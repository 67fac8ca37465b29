package com.gartebex.data.source.local

import com.gartebex.App

/** Whether one of the app's activities is on screen. */
interface AppStateDataSource {
    fun isAppVisible(): Boolean
}

class AppStateDataSourceImpl(private val app: App) : AppStateDataSource {
    override fun isAppVisible() = app.isVisible()
}
