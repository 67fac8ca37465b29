package com.gartebex.utils

import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.gartebex.extensions.hideKeyboard
import com.gartebex.extensions.makeVisible
import org.joda.time.LocalDateTime

object AppUtils {

    private const val SAFE_CLICK_INTERVAL = 1000L

    fun showToast(fragment: Fragment, @StringRes messageRes: Int) =
        Toast.makeText(fragment.requireContext(), messageRes, Toast.LENGTH_SHORT).show()

    fun hideKeyboard(view: View) = view.hideKeyboard()

    fun show(view: View) = view.makeVisible()

    /** false keeps the view's place (INVISIBLE), so it is still measured. */
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun isSameHour(first: LocalDateTime, second: LocalDateTime) =
        first.toLocalDate() == second.toLocalDate() && first.hourOfDay == second.hourOfDay

    /** Minutes from midnight as "HH:mm", wrapping round the day. */
    fun formatMinutes(minutes: Long): String {
        val dayMinutes = Math.floorMod(minutes, 24L * 60L)
        return "%02d:%02d".format(dayMinutes / 60, dayMinutes % 60)
    }

    /** Ignores a click that comes within a second of the last one taken. */
    fun setOnSafeClickListener(view: View, action: () -> Unit) {
        var lastClick = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (lastClick == 0L || now - lastClick >= SAFE_CLICK_INTERVAL) {
                lastClick = now
                action()
            }
        }
    }
}
