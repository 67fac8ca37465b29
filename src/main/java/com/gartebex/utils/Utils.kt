/*
 * Unit and view helpers.
 */
package com.gartebex.utils

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Returns pixels as a Float; for example, 16 dp at density 2.0 gives 32.0.
 */
fun dpToPx(resources: Resources, dp: Float) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

/**
 * The clicked View is not passed to the action.
 */
fun View.onClick(action: () -> Unit) = setOnClickListener { action() }

fun View.showMessage(text: String) = Snackbar.make(this, text, Snackbar.LENGTH_LONG).show()
