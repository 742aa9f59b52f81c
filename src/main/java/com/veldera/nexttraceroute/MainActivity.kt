/*
 * Shows the saved history list and drives all database work through Compose state. Clicks only
 * flip state: Delete all sets a flag, and a row's Delete sets a uuid. Each of these keys a
 * LaunchedEffect whose action runs the Room call, sets a toast message and raises
 * isDatabaseUpdateTriggered. That flag keys the reload effect, which refills allData and marks the
 * load finished, so every change ends in a fresh read. A fourth effect shows any non-empty toast
 * message and then clears it.
 */
package com.veldera.nexttraceroute

import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.room.Room

/**
 * The history screen: the saved rows and a "Delete all" button. Each action runs in an effect
 * keyed on the state that triggers it.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the same file name the tests seed before launch, so rows written there appear on
        // this screen.
        val db = Room.databaseBuilder(applicationContext, AppDatabase::class.java, "history.db").build()
        val historyDao = db.historyDao()
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        setContent {
            val allData = remember { mutableStateListOf<HistoryData>() }
            // Starts true so the reload effect reads the table on first composition; the reload
            // action then sets it back to false.
            val isDatabaseUpdateTriggered = remember { mutableStateOf(true) }
            val isDatabaseLoadFinished = remember { mutableStateOf(false) }
            val isDeleteAllTriggered = remember { mutableStateOf(false) }
            val clearDBToastInfo = remember { mutableStateOf("") }
            // The delete action resets the state to this value after every delete, so the next
            // chosen uuid always changes the effect's key.
            val currentDeletionUUID = remember { mutableStateOf("e3ee9949-bd5f-401c-8a57-395a98ed40ee") }
            // Remembered once. Several roles share one MutableState, so setting blue, for example,
            // would recolor both the SN text and the enabled buttons.
            val content = remember {
                val dark = mutableStateOf(Color.DarkGray)
                val light = mutableStateOf(Color.White)
                val blue = mutableStateOf(Color.Blue)
                HistoryItemContent(
                    items = allData,
                    borderColor = mutableStateOf(Color.LightGray),
                    backgroundColor = light,
                    context = this@MainActivity,
                    resultASColor = dark,
                    clipboardManager = clipboardManager,
                    resultSNColor = blue,
                    resultPingColor = mutableStateOf(Color(0xFF006400)),
                    navigationIconColor = dark,
                    buttonEnabledColor = blue,
                    buttonTextColor = light,
                    buttonDisabledColor = mutableStateOf(Color.LightGray),
                    disabledContentColor = dark,
                    genericTextColor = mutableStateOf(Color.Black),
                    currentDeletionUUID = currentDeletionUUID
                )
            }

            LaunchedEffect(isDatabaseUpdateTriggered.value,
                block = ReloadHistoryAction(isDatabaseUpdateTriggered, db, isDatabaseLoadFinished, historyDao, allData))
            LaunchedEffect(currentDeletionUUID.value,
                block = DeleteItemAction(currentDeletionUUID, isDatabaseLoadFinished, db, clearDBToastInfo, isDatabaseUpdateTriggered, historyDao))
            LaunchedEffect(isDeleteAllTriggered.value,
                block = DeleteAllAction(isDeleteAllTriggered, isDatabaseLoadFinished, db, clearDBToastInfo, isDatabaseUpdateTriggered, historyDao))
            LaunchedEffect(clearDBToastInfo.value) {
                // Clearing the message back to empty lets a repeat of the same message, such as a
                // second Item Deleted!, change the key again and show another toast.
                if (clearDBToastInfo.value != "") {
                    Toast.makeText(this@MainActivity, clearDBToastInfo.value, Toast.LENGTH_SHORT).show()
                    clearDBToastInfo.value = ""
                }
            }

            Column {
                Button(onClick = { isDeleteAllTriggered.value = true }) { Text("Delete all") }
                // The list stays hidden until the first load finishes; the tests use its scroll
                // action as their loaded signal.
                if (isDatabaseLoadFinished.value) {
                    LazyColumn {
                        items(allData.size) { index -> with(content) { invoke(index) } }
                    }
                }
            }
        }
    }
}
