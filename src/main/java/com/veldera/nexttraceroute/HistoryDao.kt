/*
 * Room queries for the history table: read every row, delete all rows, or delete the one row with
 * a given uuid.
 */
package com.veldera.nexttraceroute

import androidx.room.Dao
import androidx.room.Query

@Dao
interface HistoryDao {
    @Query("SELECT * FROM HistoryData")
    fun getAll(): List<HistoryData>

    @Query("DELETE FROM HistoryData")
    fun deleteAll()

    @Query("DELETE FROM HistoryData WHERE uuid = :uuid")
    fun deleteByUuid(uuid: String)
}
