/*
 * Builds the pieces of a history row and its details dialog, along with the callbacks behind them.
 * Clicks mostly write shared state rather than doing the work here. The Details toggle writes the
 * open row's index into a MutableIntState. Delete writes a uuid into a MutableState that
 * MainActivity watches. Only the copy actions touch the clipboard directly, and they and the
 * dialog text all go through itemText, so what is shown is exactly what is copied. Colors arrive
 * as MutableState, so one change recolors every part reading it.
 */
package com.veldera.nexttraceroute

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Puts the item's text, as the dialog shows it, on the clipboard and shows a short toast.
 */
internal class CopyItemAction: () -> Unit {
    /**
     * Passed in rather than looked up on click; copyAction fetches it from the context, while the
     * dialog's confirm button receives it ready-made.
     */
    private val clipboardManager: ClipboardManager

    private val text: String

    private val context: Context

    constructor(clipboardManager: ClipboardManager, itemStringForClipboard: String, item: HistoryData, context: Context) {
        this.clipboardManager=clipboardManager
        this.text=itemText(itemStringForClipboard, item)
        this.context=context
    }


    override fun invoke() {
        clipboardManager.setPrimaryClip(ClipData.newPlainText("simple text", text))
        Toast.makeText(context, "Copied!", Toast.LENGTH_SHORT).show()
    }
}

// The "Date:" line, then the IP and the domain: what the dialog shows and both copy parts copy.
private fun itemText(itemStringForClipboard: String, current: HistoryData) =
    "${itemStringForClipboard}IP:${current.ip}\nDomain:${current.domain}"

/**
 * HistoryScreenTest expects a tap on the IP to start a lookup activity for it, and a long press to
 * copy just the IP with a Copied! toast.
 */
internal fun ipPointerHandler(clipboardManager: ClipboardManager, current: HistoryData, context: Context): PointerInputEventHandler =
    ItemTapHandler(clipboardManager, current, context)

/**
 * Only a long press is detected, so a tap on the domain does nothing; the long press copies the
 * bare domain, not the full item text.
 */
internal fun domainPointerHandler(clipboardManager: ClipboardManager, current: HistoryData, context: Context) =
    PointerInputEventHandler { detectTapGestures(onLongPress = CopyDomainAction(clipboardManager, current, context)) }

// dialogState holds the index of the row whose dialog is open, or -114514 when none is.
internal fun toggleState(dialogState: MutableIntState, index: Int): () -> Unit =
    { dialogState.intValue = if (dialogState.intValue == index) -114514 else index }

/**
 * Writes the same none value that toggleState uses, so no row index matches and the open dialog
 * closes.
 */
internal fun dismissDialog(dialogState: MutableIntState): () -> Unit = { dialogState.intValue = -114514 }

/**
 * Looks up the clipboard service on every call and returns a CopyItemAction holding this row's
 * itemText.
 */
internal fun copyAction(context: Context, itemStringForClipboard: String, current: HistoryData): () -> Unit =
    CopyItemAction(context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager, itemStringForClipboard, current, context)

/**
 * Only records the uuid; MainActivity's effect keyed on this state does the delete and resets the
 * value, so a later delete still changes the key.
 */
internal fun removeAction(currentDeletionUUID: MutableState<String>, current: HistoryData): () -> Unit =
    { currentDeletionUUID.value = current.uuid }

@Composable
internal fun navigationIcon(color: MutableState<Color>) = Icon(Icons.Filled.Info, contentDescription = "Details", tint = color.value)

@Composable
internal fun copyIcon(color: MutableState<Color>) = Icon(Icons.Filled.Share, contentDescription = "Copy", tint = color.value)

@Composable
internal fun removeIcon(color: MutableState<Color>) = Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = color.value)

/**
 * Falls back to the IP when the domain is empty, so a row with only an IP still gets a title.
 */
@Composable
internal fun dialogTitle(current: HistoryData, genericTextColor: MutableState<Color>) =
    Text(text = current.domain.ifEmpty { current.ip }, color = genericTextColor.value)

@Composable
internal fun dialogText(scrollState: ScrollState, itemStringForClipboard: String, current: HistoryData, genericTextColor: MutableState<Color>) =
    Text(
        text = itemText(itemStringForClipboard, current),
        modifier = Modifier.verticalScroll(scrollState),
        color = genericTextColor.value
    )

/**
 * Shared by both dialog buttons, so Copy and Close always use the same four colors.
 */
@Composable
private fun buttonColors(buttonEnabledColor: MutableState<Color>, buttonTextColor: MutableState<Color>, buttonDisabledColor: MutableState<Color>, disabledContentColor: MutableState<Color>): ButtonColors =
    ButtonDefaults.buttonColors(
        containerColor = buttonEnabledColor.value,
        contentColor = buttonTextColor.value,
        disabledContainerColor = buttonDisabledColor.value,
        disabledContentColor = disabledContentColor.value
    )

/**
 * Copies the same itemText the dialog shows and leaves the dialog open.
 */
@Composable
internal fun confirmButton(clipboardManager: ClipboardManager, itemStringForClipboard: String, current: HistoryData, context: Context,
                           buttonEnabledColor: MutableState<Color>, buttonTextColor: MutableState<Color>,
                           buttonDisabledColor: MutableState<Color>, disabledContentColor: MutableState<Color>) =
    Button(
        onClick = CopyItemAction(clipboardManager, itemStringForClipboard, current, context),
        colors = buttonColors(buttonEnabledColor, buttonTextColor, buttonDisabledColor, disabledContentColor)
    ) { Text("Copy") }

/**
 * Closes the dialog by resetting dialogState; nothing is copied.
 */
@Composable
internal fun dismissButton(buttonEnabledColor: MutableState<Color>, buttonTextColor: MutableState<Color>,
                           buttonDisabledColor: MutableState<Color>, disabledContentColor: MutableState<Color>,
                           dialogState: MutableIntState) =
    Button(
        onClick = dismissDialog(dialogState),
        colors = buttonColors(buttonEnabledColor, buttonTextColor, buttonDisabledColor, disabledContentColor)
    ) { Text("Close") }
