/*
 * Clears every history row when the delete-all flag is set, and reports the result through the
 * toast text state. It marks loading as unfinished, then raises the update flag that
 * ReloadHistoryAction reads. That action refills the list and sets loading back to finished, which
 * this action never does itself.
 */
package com.veldera.nexttraceroute

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.room.withTransaction
import kotlinx.coroutines.CoroutineScope

internal class DeleteAllAction: suspend (CoroutineScope) -> Unit {
    private val isDeleteAllTriggered: MutableState<Boolean>

    private val isDatabaseLoadFinished: MutableState<Boolean>

    private val db: AppDatabase

    private val clearDBToastInfo: MutableState<String>

    private val isDatabaseUpdateTriggered: MutableState<Boolean>

    private val historyDao: HistoryDao

    constructor(isDeleteAllTriggered: MutableState<Boolean>, isDatabaseLoadFinished: MutableState<Boolean>, db: AppDatabase, clearDBToastInfo: MutableState<String>, isDatabaseUpdateTriggered: MutableState<Boolean>, historyDao: HistoryDao) {
        this.isDeleteAllTriggered=isDeleteAllTriggered
        this.isDatabaseLoadFinished=isDatabaseLoadFinished
        this.db=db
        this.clearDBToastInfo=clearDBToastInfo
        this.isDatabaseUpdateTriggered=isDatabaseUpdateTriggered
        this.historyDao=historyDao
    }


    override suspend fun invoke(scope: CoroutineScope) {
        // Runs once per request. The flag is cleared at the end, so later calls do nothing until
        // something sets it again.
        if (!isDeleteAllTriggered.value)
            return
        isDatabaseLoadFinished.value = false
        try {
            db.withTransaction {
                historyDao.deleteAll()
            }
            clearDBToastInfo.value = "Database Cleared!"
        } catch (e: Exception) {
            Log.e("databaseHandler", "Delete all failed", e)
            clearDBToastInfo.value = "Delete Failed!"
        }
        // The reload request and trigger reset run whether or not the delete threw.
        isDatabaseUpdateTriggered.value = true
        isDeleteAllTriggered.value = false
    }
}
