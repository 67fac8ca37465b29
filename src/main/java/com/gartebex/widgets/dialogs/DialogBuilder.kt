/*
 * Collects a dialog's title, message, button texts and positive action through chained setters,
 * each of which returns the builder. build() then makes an AlertDialog from whatever has been set
 * by then.
 */
package com.gartebex.widgets.dialogs

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog

class DialogBuilder(private val context: Context) {

    private var title: String? = null
    private var message: String? = null
    private var negativeText: String? = null
    private var positiveText: String? = null
    /**
     * Empty by default, so a positive button with no listener only closes the dialog.
     */
    private var positiveListener: () -> Unit = {}

    fun setTitle(title: String) = apply { this.title = title }
    fun setMessage(message: String) = apply { this.message = message }
    fun setNegativeButton(text: String) = apply { negativeText = text }
    fun setPositiveButton(text: String) = apply { positiveText = text }
    fun setPositiveListener(listener: () -> Unit) = apply { positiveListener = listener }

    /**
     * Each call makes a new dialog. The negative button has no action beyond closing.
     */
    fun build(): Dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton(negativeText, null)
        .setPositiveButton(positiveText) { _, _ -> positiveListener() }
        .create()
}
