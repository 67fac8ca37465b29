/*
 * View, image, text and number helpers used across the screens: visibility switches, keyboard
 * hiding, tinting, title styling and text formatting of amounts, prices and ISO date strings. The
 * amount format uses US symbols, so the decimal separator is a dot whatever the device locale.
 */
package com.gartebex.extensions

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import com.gartebex.client.veterok.R
import org.joda.time.LocalDateTime
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun View.hide() {
    // GONE also frees the view's space in the layout, unlike INVISIBLE.
    visibility = View.GONE
}

fun View.makeVisible() {
    visibility = View.VISIBLE
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Takes a Kotlin lambda, while setOnClick below takes a View.OnClickListener; both end in
 * setOnClickListener.
 */
fun View.setClickListener(listener: (View) -> Unit) = setOnClickListener(listener)

fun View.setOnClick(listener: View.OnClickListener) = setOnClickListener(listener)

/** The screens' background. */
fun View.addHive() = setBackgroundResource(R.color.colorDefaultBackground)

/** Runs a set of changes to a row, then redraws this view. */
fun View.applyChanges(changes: () -> Unit) {
    changes()
    invalidate()
}

/**
 * The color resource is resolved against the view's own context and applied as a single-color tint
 * for every state.
 */
fun ImageView.setTint(@ColorRes colorRes: Int) =
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(ContextCompat.getColor(context, colorRes)))

fun TextView.styleAsTitle() {
    // A title hidden with hide() becomes visible again once it is styled.
    TextViewCompat.setTextAppearance(this, R.style.ToolbarTitle)
    makeVisible()
}

/** 1234.5 -> "1 234.5" */
fun BigDecimal.formatAmount(): String = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US)).format(this).replace(',', ' ')

/** 350 -> "350", 350.5 -> "350.50" */
fun BigDecimal.formatPrice(): String = if (stripTrailingZeros().scale() <= 0) toBigInteger().toString() else setScale(2).toPlainString()

/** An ISO date and time as "dd.MM.yyyy HH:mm". */
fun String.formatDate(context: Context?): String = LocalDateTime.parse(this).toString("dd.MM.yyyy HH:mm")
