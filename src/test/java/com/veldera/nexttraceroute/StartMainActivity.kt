package com.veldera.nexttraceroute

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: Robolectric, the host here, launches MainActivity and this prints what its screen
 * shows once the rows are loaded. Run by `mvn -B test -Dtest=StartMainActivity`.
 */
@RunWith(RobolectricTestRunner::class)
class StartMainActivity {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitUntil(5000) { compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        println(compose.onAllNodes(isRoot()).printToString())
    }
}
