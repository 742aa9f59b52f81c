/*
 * Reloads the whole history list from the database when the update flag is set, as DeleteAllAction
 * requests. The list is replaced, not merged. Both flags change inside the transaction block, so
 * the update flag clears and loading reads finished only after the rows have been read and copied.
 */
package com.veldera.nexttraceroute

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.room.withTransaction
import kotlinx.coroutines.CoroutineScope

internal class ReloadHistoryAction: suspend (CoroutineScope) -> Unit {
    private val isDatabaseUpdateTriggered: MutableState<Boolean>

    private val db: AppDatabase

    private val isDatabaseLoadFinished: MutableState<Boolean>

    private val historyDao: HistoryDao

    private val allData: SnapshotStateList<HistoryData>

    constructor(isDatabaseUpdateTriggered: MutableState<Boolean>, db: AppDatabase, isDatabaseLoadFinished: MutableState<Boolean>, historyDao: HistoryDao, allData: SnapshotStateList<HistoryData>) {
        this.isDatabaseUpdateTriggered=isDatabaseUpdateTriggered
        this.db=db
        this.isDatabaseLoadFinished=isDatabaseLoadFinished
        this.historyDao=historyDao
        this.allData=allData
    }


    override suspend fun invoke(scope: CoroutineScope) {
        if (!isDatabaseUpdateTriggered.value)
            return
        db.withTransaction {
            isDatabaseLoadFinished.value = false
            val allContent = historyDao.getAll()
            // The list is cleared and then refilled, so it briefly holds no items; the load flag
            // stays false during that window.
            allData.clear()
            allData.addAll(allContent)
            isDatabaseUpdateTriggered.value = false
            isDatabaseLoadFinished.value = true
        }
    }
}
