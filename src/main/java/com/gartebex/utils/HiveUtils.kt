/*
 * Small helpers for errors, messages and views; most of them hand off to the app's view
 * extensions.
 */
package com.gartebex.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.gartebex.extensions.hide
import com.gartebex.extensions.hideKeyboard
import com.gartebex.extensions.makeVisible
import com.gartebex.extensions.setTint
import org.joda.time.LocalDateTime
import java.io.IOException

object HiveUtils {

    /**
     * True for IOException and any subclass of it, false for every other error.
     */
    fun isNetworkError(t: Throwable) = t is IOException

    /**
     * Falls back to the error's simple class name when it has no message, so the result is never
     * null.
     */
    fun errorMessage(e: Throwable): String = e.message ?: e.javaClass.simpleName

    /**
     * Shows the text as a long Snackbar on the fragment's view. If the fragment has no view yet,
     * or no longer has one, nothing is shown.
     */
    fun showMessage(fragment: Fragment, @StringRes messageRes: Int) {
        fragment.view?.showMessage(fragment.getString(messageRes))
    }

    fun hideKeyboard(view: View) = view.hideKeyboard()

    fun setClickListener(view: View, listener: (View) -> Unit) = view.setOnClickListener(listener)

    fun setTint(imageView: ImageView, @ColorRes colorRes: Int) = imageView.setTint(colorRes)

    fun show(view: View) = view.makeVisible()

    fun hideText(view: TextView) = view.hide()

    /** An order's time is scheduled while it lies ahead. */
    fun isScheduled(time: String): Boolean = LocalDateTime.parse(time).isAfter(LocalDateTime.now())

    /** An ISO date and time as its date ("dd.MM.yyyy") and its time ("HH:mm"). */
    fun formatDateTime(time: String, context: Context): Pair<String, String> =
        LocalDateTime.parse(time).let { it.toString("dd.MM.yyyy") to it.toString("HH:mm") }
}
