/*
 * Navigation screen whose getFragment builds a new TestMapFragment on every call.
 */
package com.gartebex.ui.navigation

import androidx.fragment.app.Fragment
import com.gartebex.ui.main.testMap.TestMapFragment

class TestMapScreen : SupportAppScreen() {

    override fun getFragment(): Fragment {
        return TestMapFragment()
    }
}
