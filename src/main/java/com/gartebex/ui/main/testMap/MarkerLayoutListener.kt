/*
 * One-shot layout callback that places the fragment's marker view so its bottom centre sits on a
 * given point, then shows it.
 */
package com.gartebex.ui.main.testMap

import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.gartebex.client.veterok.R
import com.gartebex.utils.AppUtils

class MarkerLayoutListener(
    private val params: FrameLayout.LayoutParams,
    private val fragment: TestMapFragment,
    private val leftMargin: Int,
    private val topMargin: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removes itself first so the shift runs on only this layout pass.
        fragment.requireView().findViewById<FrameLayout>(R.id.testMapFragmentContainer).viewTreeObserver
            .removeOnGlobalLayoutListener(this)

        // Width and height are known only after layout; e.g. a 40×60 view at (100, 200) gets
        // margins 80 and 140.
        params.leftMargin = leftMargin - TestMapFragment.getMarkerView(fragment).width / 2
        params.topMargin = topMargin - TestMapFragment.getMarkerView(fragment).height
        TestMapFragment.getMarkerView(fragment).layoutParams = params
        AppUtils.show(TestMapFragment.getMarkerView(fragment))
    }
}
