package com.veldera.nexttraceroute

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.room.withTransaction
import kotlinx.coroutines.CoroutineScope

internal class DeleteItemAction: suspend (CoroutineScope) -> Unit {
    private val currentDeletionUUID: MutableState<String>

    private val isDatabaseLoadFinished: MutableState<Boolean>

    private val db: AppDatabase

    private val clearDBToastInfo: MutableState<String>

    private val isDatabaseUpdateTriggered: MutableState<Boolean>

    private val historyDao: HistoryDao

    constructor(currentDeletionUUID: MutableState<String>, isDatabaseLoadFinished: MutableState<Boolean>, db: AppDatabase, clearDBToastInfo: MutableState<String>, isDatabaseUpdateTriggered: MutableState<Boolean>, historyDao: HistoryDao) {
        this.currentDeletionUUID=currentDeletionUUID
        this.isDatabaseLoadFinished=isDatabaseLoadFinished
        this.db=db
        this.clearDBToastInfo=clearDBToastInfo
        this.isDatabaseUpdateTriggered=isDatabaseUpdateTriggered
        this.historyDao=historyDao
    }


    /**
     * Handles one pending deletion at a time, keyed by the UUID currently held in
     * currentDeletionUUID.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // This fixed UUID marks that no deletion is pending
        if ("e3ee9949-bd5f-401c-8a57-395a98ed40ee" == currentDeletionUUID.value)
            return
        isDatabaseLoadFinished.value = false
        try {
            db.withTransaction {
                // The UUID is read inside the transaction, so any value set before this call is
                // the one deleted.
                historyDao.deleteByUuid(currentDeletionUUID.value)
            }
            clearDBToastInfo.value = "Item Deleted!"
        } catch (e: Exception) {
            Log.e("databaseHandler", "Delete failed", e)
            clearDBToastInfo.value = "Delete Failed!"
        }
        // The sentinel reset and reload request run whether or not the delete threw.
        // Restoring the sentinel makes later calls no-ops until a new UUID is set, and lets a
        // failed delete be retried on the same row.
        currentDeletionUUID.value = "e3ee9949-bd5f-401c-8a57-395a98ed40ee"
        // The reload sets isDatabaseLoadFinished back to true.
        isDatabaseUpdateTriggered.value = true
    }

}
