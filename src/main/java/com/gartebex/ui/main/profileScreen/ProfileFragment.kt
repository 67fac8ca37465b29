package com.gartebex.ui.main.profileScreen

import com.gartebex.ui.navigation.PlaceholderFragment

/** The profile screen lies outside this part of the program: its placeholder. */
class ProfileFragment : PlaceholderFragment() {

    /** Shows the screen anew (after the camera or storage permission's answer). */
    fun refreshProfile() = showArguments()
}
