package com.gartebex.ui.main.bonuses.registration

import com.gartebex.ui.navigation.PlaceholderFragment

/** The bonus registration screen lies outside this part of the program: its placeholder. */
class BonusesRegistrationFragment : PlaceholderFragment()
