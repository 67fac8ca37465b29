/*
 * Keeps the client's values in one private SharedPreferences file, one key per value, and reads
 * them back as null or false when absent. Plain strings go straight in. The order time is stored
 * as LocalDateTime text and parsed back, and pre-installation data is stored as Gson JSON. Saving
 * an FCM token clears its sent flag in the same edit, and only setTokenSent sets the flag again.
 * Writes use apply, so later reads see them at once while the disk write happens in the
 * background.
 */
package com.gartebex.data.source.local

import android.content.Context
import com.gartebex.model.network.PreInstallationData
import com.google.gson.Gson
import org.joda.time.LocalDateTime

/** The client's saved values. */
interface PreferencesDataSource {
    fun saveFcmToken(token: String)
    fun getFcmToken(): String?
    fun isTokenSent(): Boolean
    fun setTokenSent(sent: Boolean)
    fun getAuthToken(): String?
    fun getClientName(): String?
    fun getClientPhotoUri(): String?
    fun getClientPhone(): String?
    fun getPaymentType(): String?
    fun getOrderTime(): LocalDateTime?
    fun saveOrderTime(time: LocalDateTime)
    fun setOneScreenOrderCreation(enabled: Boolean)
    fun isOneScreenOrderCreation(): Boolean
    fun savePreInstallationData(data: PreInstallationData)
    fun getPreInstallationData(): PreInstallationData?
}

class PreferencesDataSourceImpl(context: Context) : PreferencesDataSource {

    private val preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    /** A new token is yet to be sent. */
    override fun saveFcmToken(token: String) = preferences.edit().putString(FCM_TOKEN, token).putBoolean(TOKEN_SENT, false).apply()
    /**
     * Null until saveFcmToken has run once.
     */
    override fun getFcmToken(): String? = preferences.getString(FCM_TOKEN, null)
    /**
     * False both when the flag was cleared by a new token and when nothing was ever saved.
     */
    override fun isTokenSent() = preferences.getBoolean(TOKEN_SENT, false)
    override fun setTokenSent(sent: Boolean) = preferences.edit().putBoolean(TOKEN_SENT, sent).apply()
    override fun getAuthToken(): String? = preferences.getString(AUTH_TOKEN, null)
    override fun getClientName(): String? = preferences.getString(CLIENT_NAME, null)
    override fun getClientPhotoUri(): String? = preferences.getString(CLIENT_PHOTO, null)
    override fun getClientPhone(): String? = preferences.getString(CLIENT_PHONE, null)
    override fun getPaymentType(): String? = preferences.getString(PAYMENT_TYPE, null)
    /**
     * saveOrderTime writes toString, whose ISO form parse reads back to an equal value. Text that
     * is not a LocalDateTime makes parse throw.
     */
    override fun getOrderTime(): LocalDateTime? = preferences.getString(ORDER_TIME, null)?.let { LocalDateTime.parse(it) }
    override fun saveOrderTime(time: LocalDateTime) = put(ORDER_TIME, time.toString())
    override fun setOneScreenOrderCreation(enabled: Boolean) =
        preferences.edit().putBoolean(ONE_SCREEN_ORDER_CREATION, enabled).apply()
    /**
     * False until setOneScreenOrderCreation stores a value.
     */
    override fun isOneScreenOrderCreation() = preferences.getBoolean(ONE_SCREEN_ORDER_CREATION, false)
    override fun savePreInstallationData(data: PreInstallationData) = put(PRE_INSTALLATION, gson.toJson(data))
    /**
     * Gson rebuilds the object from the saved JSON; a missing key gives null rather than an empty
     * object.
     */
    override fun getPreInstallationData(): PreInstallationData? =
        preferences.getString(PRE_INSTALLATION, null)?.let { gson.fromJson(it, PreInstallationData::class.java) }

    /**
     * Shared by the string setters that build their text before storing it.
     */
    private fun put(key: String, value: String) = preferences.edit().putString(key, value).apply()

    companion object {
        // Renaming NAME or any key below loses the values saved under the old name.
        const val NAME = "gartebex"
        const val FCM_TOKEN = "fcmToken"
        const val TOKEN_SENT = "fcmTokenSent"
        const val AUTH_TOKEN = "authToken"
        const val CLIENT_NAME = "clientName"
        const val CLIENT_PHOTO = "clientPhoto"
        const val CLIENT_PHONE = "clientPhone"
        const val PAYMENT_TYPE = "paymentType"
        const val ORDER_TIME = "orderTime"
        const val ONE_SCREEN_ORDER_CREATION = "oneScreenOrderCreation"
        const val PRE_INSTALLATION = "preInstallationData"
    }
}
