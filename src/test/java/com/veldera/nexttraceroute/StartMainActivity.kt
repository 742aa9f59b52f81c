/*
 * Launches MainActivity under Robolectric with whatever history.db holds, waits up to five seconds
 * for the list to appear, then prints the whole semantics tree.
 */
package com.veldera.nexttraceroute

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start: Robolectric, the host here, launches MainActivity; this prints its screen once loaded. */
@RunWith(RobolectricTestRunner::class)
class StartMainActivity {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(5000) { compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        // Int.MAX_VALUE is used as the depth, so no nested node is cut from the printout.
        println(compose.onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
    }
}
