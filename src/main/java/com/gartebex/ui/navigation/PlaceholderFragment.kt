/*
 * Shows a title string resource and the key-value pairs of a nested arguments bundle. create()
 * packs both into the fragment's arguments before the fragment is shown.
 */
package com.gartebex.ui.navigation

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.gartebex.client.veterok.R
import com.gartebex.ui.common.base.BaseFragment

/**
 * Stands for a screen whose fragment lies outside this part of the program: it shows the screen's
 * title and the arguments it was given.
 */
open class PlaceholderFragment : BaseFragment() {

    override val layoutId = R.layout.fragment_placeholder

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showArguments()
    }

    protected fun showArguments() {
        // Throws if no arguments were set; create() is what sets them.
        val args = requireArguments()
        requireView().findViewById<TextView>(R.id.placeholderTitleTextView).setText(args.getInt(TITLE))
        // Lists the pairs sorted by key, one "key: value" per line, so orderId 12 shows as
        // "orderId: 12". With no nested bundle the text is set to null.
        requireView().findViewById<TextView>(R.id.placeholderArgumentsTextView).text =
            args.getBundle(ARGUMENTS)?.let { bundle -> bundle.keySet().sorted().joinToString("\n") { "$it: ${bundle.get(it)}" } }
    }

    companion object {
        private const val TITLE = "title"
        private const val ARGUMENTS = "arguments"

        /**
         * Sets the arguments on the given fragment and returns that same fragment. An argument of
         * a type bundleOf cannot store makes it throw.
         */
        fun <T : PlaceholderFragment> create(fragment: T, @StringRes title: Int, vararg arguments: Pair<String, Any?>) =
            fragment.apply { this.arguments = bundleOf(TITLE to title, ARGUMENTS to bundleOf(*arguments)) }
    }
}
