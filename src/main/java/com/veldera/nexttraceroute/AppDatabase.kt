/*
 * Room database over the single HistoryData table, exposing its DAO; schema version 1, not
 * exported.
 */
package com.veldera.nexttraceroute

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [HistoryData::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun historyDao(): HistoryDao
}
