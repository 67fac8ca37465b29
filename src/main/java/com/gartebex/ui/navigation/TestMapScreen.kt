package com.gartebex.ui.navigation

import androidx.fragment.app.Fragment
import com.gartebex.ui.main.testMap.TestMapFragment
import m.a.a.h.a.b

class TestMapScreen : b() {

    /**
     * Each call builds a new fragment, so every navigation gets its own instance.
     */
    override fun getFragment(): Fragment {
        return TestMapFragment()
    }
}
