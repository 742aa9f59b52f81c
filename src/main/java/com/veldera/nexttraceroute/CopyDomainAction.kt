/*
 * Copies the item's domain to the system clipboard as a plain-text clip and confirms with a short
 * toast. It takes the tap Offset but ignores it, so it can be passed straight in as a gesture
 * callback.
 */
package com.veldera.nexttraceroute

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.ui.geometry.Offset

internal class CopyDomainAction: (Offset) -> Unit {
    private val clipboardManager: ClipboardManager

    private val item: HistoryData

    private val context: Context

    constructor(clipboardManager: ClipboardManager, item: HistoryData, context: Context) {
        this.clipboardManager=clipboardManager
        this.item=item
        this.context=context
    }


    override fun invoke(offset: Offset) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", item.domain))
        Toast.makeText(context, "Copied!", Toast.LENGTH_SHORT).show()
    }
}
