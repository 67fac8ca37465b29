package com.gartebex.utils

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import com.gartebex.extensions.hide
import com.google.android.material.snackbar.Snackbar

fun dpToPx(resources: Resources, dp: Float) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

/** Hides the view (the GPS panel's calls use it so). */
fun View.setVisible() = hide()

fun View.showMessage(text: String) = Snackbar.make(this, text, Snackbar.LENGTH_LONG).show()
