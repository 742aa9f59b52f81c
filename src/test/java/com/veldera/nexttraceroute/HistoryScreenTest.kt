/*
 * Robolectric tests of the history screen. Each test seeds rows into the same Room file that
 * MainActivity opens, launches the activity and waits until the list is composed. Most tests drive
 * the UI and then check the clipboard, toasts, started activities and the table. The last test
 * calls the three database actions directly to check how each waits for its trigger and resets it.
 * Dates are formatted under UTC, so the expected Date lines do not depend on the host's time zone.
 */
package com.veldera.nexttraceroute

import android.content.ClipboardManager
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class HistoryScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private val a = HistoryData("a", 1767323045000, "1.2.3.4", "a.example")
    /**
     * Its timestamp is 86,400,000 ms after a's, so b's expected Date line falls one day later.
     */
    private val b = HistoryData("b", 1767409445000, "5.6.7.8", "b.example")
    /**
     * The exact itemText for row a: the Date, IP and Domain lines joined by newlines.
     */
    private val aText = "Date:2026-01-02 03:04:05\nIP:1.2.3.4\nDomain:a.example"
    private val sentinel = "e3ee9949-bd5f-401c-8a57-395a98ed40ee"

    /**
     * Main-thread queries are allowed so that seeding and checks can run synchronously in test
     * code.
     */
    private fun database() = Room.databaseBuilder(app, AppDatabase::class.java, "history.db").allowMainThreadQueries().build()

    private fun save(db: AppDatabase, vararg rows: HistoryData) = rows.forEach {
        // Inserts with raw SQL because HistoryDao has no insert query.
        db.openHelper.writableDatabase.execSQL("INSERT INTO HistoryData (uuid, timeStamp, ip, domain) VALUES (?, ?, ?, ?)",
            arrayOf<Any>(it.uuid, it.timeStamp, it.ip, it.domain))
    }

    private fun start(vararg rows: HistoryData) {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Closed before launch, so the activity opens the file with the seeded rows already
        // written.
        database().apply { save(this, *rows) }.close()
        ActivityScenario.launch(MainActivity::class.java)
        waitUntilLoaded()
    }

    /**
     * The LazyColumn exists only once loading finishes, so any node with a scroll-to-index action
     * means the rows are composed.
     */
    private fun waitUntilLoaded() = compose.waitUntil(5000) { compose.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits for idle on each poll, so the toast effect gets to run between checks.
     */
    private fun waitForToast(text: String) = compose.waitUntil(5000) { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == text }

    private fun longPress(text: String) = compose.onNodeWithText(text).performTouchInput { longClick() }

    private fun assertCopied(text: String) {
        assertEquals(text, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        assertEquals("Copied!", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Uses a substring match, so a value counts as shown whether it appears as a row field or
     * inside the dialog text.
     */
    private fun assertShown(text: String, shown: Boolean = true) =
        assertEquals(shown, compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty())

    // One test a job, through MainActivity

    @Test
    fun opensHistory() {
        start(a, b)
        listOf("2026-01-02 03:04:05", "1.2.3.4", "a.example", "2026-01-03 03:04:05", "5.6.7.8", "b.example").forEach { assertShown(it) }
    }

    @Test
    fun tapOnIpLooksItUp() {
        start(a)
        compose.onNodeWithText("1.2.3.4").performTouchInput { click() }
        compose.waitForIdle()
        // The tap must start an activity whose data is a lookup URI with the IP as its query.
        assertEquals("https://bgp.tools/search?q=1.2.3.4", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun longPressOnIpCopiesIt() {
        start(a)
        longPress("1.2.3.4")
        assertCopied("1.2.3.4")
    }

    @Test
    fun longPressOnDomainCopiesIt() {
        start(a)
        longPress("a.example")
        assertCopied("a.example")
    }

    @Test
    fun detailsDialogShowsTheItemUntilDismissed() {
        start(a)
        compose.onNodeWithContentDescription("Details").performClick()
        // There are two exact matches: the row's domain and the dialog title.
        assertEquals(2, compose.onAllNodes(hasText("a.example")).fetchSemanticsNodes().size)
        compose.onNodeWithText(aText).assertExists()
        compose.onNodeWithText("Close").performClick()
        assertShown(aText, false)
    }

    @Test
    fun dialogConfirmCopiesItsText() {
        start(a)
        compose.onNodeWithContentDescription("Details").performClick()
        compose.onNodeWithText("Copy").performClick()
        assertCopied(aText)
    }

    @Test
    fun copyButtonCopiesTheDialogText() {
        start(a)
        compose.onNodeWithContentDescription("Copy").performClick()
        assertCopied(aText)
    }

    @Test
    fun deleteRemovesOnlyThatRow() {
        start(a, b)
        // Both the toast and a reloaded list must appear before the checks, because the delete and
        // the reload are separate effects.
        compose.onAllNodesWithContentDescription("Delete")[0].performClick()
        waitForToast("Item Deleted!")
        waitUntilLoaded()
        assertShown("a.example", false)
        assertShown("b.example")
        assertEquals(listOf(b), database().historyDao().getAll())
    }

    @Test
    fun deleteAllEmptiesDatabaseAndList() {
        start(a, b)
        compose.onNodeWithText("Delete all").performClick()
        waitForToast("Database Cleared!")
        waitUntilLoaded()
        // The substring example matches both domains, so no row may survive.
        assertShown("example", false)
        assertEquals(emptyList<HistoryData>(), database().historyDao().getAll())
    }

    // The rules the jobs rest on

    @Test
    fun emptyIpOrDomainIsNotShown() {
        start(HistoryData("c", 0, "", "c.example"), HistoryData("d", 0, "9.9.9.9", ""))
        assertShown("c.example")
        assertShown("9.9.9.9")
        // No node may have exactly empty text, so an empty IP or domain is never rendered as a
        // blank field.
        assertEquals(0, compose.onAllNodes(hasText("", substring = false)).fetchSemanticsNodes().size)
    }

    @Test
    fun detailsButtonTogglesOnlyItsRowsDialog() {
        start(a, b)
        compose.onAllNodesWithContentDescription("Details")[0].performClick()
        compose.onNodeWithText(aText).assertExists()
        // b's dialog text stays absent, because the single index opens only one dialog at a time.
        assertShown("Domain:b.example", false)
        // A second click on the same Details icon closes the dialog, as toggleState flips it back
        // to none.
        compose.onAllNodesWithContentDescription("Details")[0].performClick()
        assertShown(aText, false)
    }

    @Test
    fun actionsWaitForTheirTriggerAndResetIt() = runBlocking {
        val db = database()
        val dao = db.historyDao()
        save(db, a)
        val uuid = mutableStateOf(sentinel)
        val loaded = mutableStateOf(true)
        val toast = mutableStateOf("")
        val update = mutableStateOf(false)
        val deleteAll = mutableStateOf(false)
        val rows = mutableStateListOf<HistoryData>()
        val deleteItem = DeleteItemAction(uuid, loaded, db, toast, update, dao)
        val clear = DeleteAllAction(deleteAll, loaded, db, toast, update, dao)
        val reload = ReloadHistoryAction(update, db, loaded, dao, rows)
        // None of the triggers is set yet, so all three calls must leave the table, toast, load
        // flag and list untouched.
        deleteItem(this)
        clear(this)
        reload(this)
        assertEquals(listOf(a), dao.getAll())
        assertEquals(listOf("", true, 0), listOf(toast.value, loaded.value, rows.size))

        update.value = true
        reload(this)
        // Raising the update flag makes reload refill the rows and lower the flag again.
        assertEquals(listOf(false, true, listOf(a)), listOf(update.value, loaded.value, rows.toList()))

        uuid.value = "a"
        deleteItem(this)
        // After a delete, the uuid returns to the sentinel and the update flag is raised, which is
        // what reruns the reload effect in MainActivity.
        assertEquals(listOf(sentinel, true, "Item Deleted!"), listOf(uuid.value, update.value, toast.value))
        assertEquals(emptyList<HistoryData>(), dao.getAll())

        save(db, b)
        deleteAll.value = true
        clear(this)
        assertEquals(listOf(false, "Database Cleared!"), listOf(deleteAll.value, toast.value))
        assertEquals(emptyList<HistoryData>(), dao.getAll())

        // With the database closed, both deletes report Delete Failed! yet still reset their
        // triggers.
        db.close()
        deleteAll.value = true
        clear(this)
        assertEquals(listOf(false, "Delete Failed!"), listOf(deleteAll.value, toast.value))
        uuid.value = "b"
        toast.value = ""
        deleteItem(this)
        assertEquals(listOf(sentinel, "Delete Failed!"), listOf(uuid.value, toast.value))
    }
}
