/*
 * Handles pointer input for a history row. A long press copies the row's IP to the clipboard and
 * shows a short toast. A tap starts an ACTION_VIEW intent for a web search URL built from the same
 * IP.
 */
package com.veldera.nexttraceroute

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class ItemTapHandler: PointerInputEventHandler {
    private val clipboardManager: ClipboardManager

    private val item: HistoryData

    private val context: Context

    constructor(clipboardManager: ClipboardManager, item: HistoryData, context: Context) {
        this.clipboardManager=clipboardManager
        this.item=item
        this.context=context
    }


    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures keeps running in the pointer-input coroutine, so each later long press
        // or tap on the row fires its callback again.
        detectTapGestures(onLongPress = { clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", item.ip))
            Toast.makeText(context, "Copied!", Toast.LENGTH_SHORT).show() }, onTap = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://bgp.tools/search?q=${item.ip}"))) })
    }

}
