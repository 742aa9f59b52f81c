package com.veldera.nexttraceroute

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One saved traceroute target; timeStamp is in epoch milliseconds. */
@Entity
data class HistoryData(
    @PrimaryKey val uuid: String,
    val timeStamp: Long,
    val ip: String,
    val domain: String
)
