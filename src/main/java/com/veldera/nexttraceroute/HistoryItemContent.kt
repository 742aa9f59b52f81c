/*
 * Draws one row of a lazy history list. The row shows the entry's date, then its IP and domain
 * lines when they are non-empty, then three icon buttons: details, copy and remove. The colors
 * come from shared MutableState fields and are read while composing, so a change to any of them
 * recomposes the rows. Each composition builds one clipboard header string, which both the details
 * dialog and the copy button use. The details dialog appears only while this row's remembered
 * dialog state holds the row's own index.
 */
package com.veldera.nexttraceroute

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every color is a MutableState so that reading .value inside invoke subscribes the row to that
 * color. currentDeletionUUID is one state shared by all rows and goes to removeAction along with
 * the item.
 */
class HistoryItemContent(private val items: List<HistoryData>,
                         private val borderColor: MutableState<Color>,
                         private val backgroundColor: MutableState<Color>,
                         private val context: Context,
                         private val resultASColor: MutableState<Color>,
                         private val clipboardManager: ClipboardManager,
                         private val resultSNColor: MutableState<Color>,
                         private val resultPingColor: MutableState<Color>,
                         private val navigationIconColor: MutableState<Color>,
                         private val buttonEnabledColor: MutableState<Color>,
                         private val buttonTextColor: MutableState<Color>,
                         private val buttonDisabledColor: MutableState<Color>,
                         private val disabledContentColor: MutableState<Color>,
                         private val genericTextColor: MutableState<Color>,
                         private val currentDeletionUUID: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val current = items[index]
        // Date(timeStamp) reads the stamp as epoch milliseconds. The pattern and default locale
        // match the date Text below, so the copied header and the shown date always agree.
        val itemStringForClipboard = "Date:${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(current.timeStamp))}\n"

        Row(
            modifier = Modifier
                .border(1.dp, borderColor.value)
                .padding(bottom = 1.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the width left after the three icon buttons.
            Column(
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 1.dp)
            ) {
                Text(
                    text =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(current.timeStamp)),
                    modifier = Modifier
                        .padding(start = 4.dp),
                    color = resultASColor.value
                )

                val ip = current.ip

                // An empty IP leaves out both the line and its pointer handler, so the row shrinks
                // to the date and the domain.
                if (ip != "") {
                    // Keyed on the item, so the handler is rebuilt when this slot shows a
                    // different entry. pointerInput(ip, pointerHandler) then restarts its gesture
                    // coroutine whenever either key changes.
                    val pointerHandler = remember(clipboardManager, current, context) {
                        ipPointerHandler(
                            clipboardManager = clipboardManager,
                            current = current,
                            context = context
                        )
                    }
                    Box(
                        modifier = Modifier.pointerInput(ip, pointerHandler),
                        contentAlignment = Alignment.Center
                    ){
                        Text(
                            text = current.ip,
                            modifier = Modifier
                                .padding(start = 4.dp),
                            color = resultSNColor.value
                        )
                    }
                }

                val domain = current.domain
                // Same pattern as the IP line, but for the domain, shown in the ping color.
                if (domain != "") {
                    val pointerHandler = remember(clipboardManager, current, context) {
                        domainPointerHandler(
                            clipboardManager = clipboardManager,
                            current = current,
                            context = context
                        )
                    }

                    Box(
                        modifier = Modifier.pointerInput(domain, pointerHandler),
                        contentAlignment = Alignment.Center
                    ){
                        Text(
                            text = current.domain,
                            modifier = Modifier
                                .padding(start = 4.dp),
                            color = resultPingColor.value
                        )
                    }
                }
            }

            // -114514 means no item's dialog is open
            val dialogState = remember { mutableIntStateOf(-114514) }
            // Keyed on index, so a reused row gets a handler bound to its new index. The dialog
            // state itself is remembered without a key.
            val toggleHandler = remember(index) { toggleState(dialogState, index) }

            IconButton(onClick = toggleHandler) {
                navigationIcon(navigationIconColor)
            }

            // Comparing the state with index works because valid indices are never negative, so
            // the initial value can never match one.
            if (dialogState.intValue == index) {
                // This state is created inside the conditional, so it leaves composition when the
                // dialog closes. Each reopen therefore starts scrolled to the top.
                val scrollState = rememberScrollState()
                val dismissHandler = remember { dismissDialog(dialogState) }

                // The confirm button, the text body and the copy button all receive the same
                // itemStringForClipboard, so they work from one formatted header.
                AlertDialog(
                    onDismissRequest = dismissHandler,
                    confirmButton = {
                        confirmButton(
                            clipboardManager = clipboardManager,
                            itemStringForClipboard = itemStringForClipboard,
                            current = current,
                            context = context,
                            buttonEnabledColor = buttonEnabledColor,
                            buttonTextColor = buttonTextColor,
                            buttonDisabledColor = buttonDisabledColor,
                            disabledContentColor = disabledContentColor
                        )
                    },
                    dismissButton = {
                        dismissButton(
                            buttonEnabledColor = buttonEnabledColor,
                            buttonTextColor = buttonTextColor,
                            buttonDisabledColor = buttonDisabledColor,
                            disabledContentColor = disabledContentColor,
                            dialogState = dialogState
                        )
                    },
                    title = {
                        dialogTitle(current = current, genericTextColor = genericTextColor)
                    },
                    text = {
                        dialogText(
                            scrollState = scrollState,
                            itemStringForClipboard = itemStringForClipboard,
                            current = current,
                            genericTextColor = genericTextColor
                        )
                    },
                    containerColor = backgroundColor.value
                )
            }

            // Rebuilt when the header string, the item or the context changes, so a copy never
            // uses a stale entry.
            val copyHandler = remember(itemStringForClipboard, current, context) {
                copyAction(
                    context = context,
                    itemStringForClipboard = itemStringForClipboard,
                    current = current
                )
            }

            IconButton(onClick = copyHandler) {
                copyIcon(navigationIconColor)
            }

            // Keyed only on current, because currentDeletionUUID is a constructor field that stays
            // the same for the life of this instance.
            val removeHandler = remember(current) {
                removeAction(
                    currentDeletionUUID = currentDeletionUUID,
                    current = current
                )
            }

            IconButton(onClick = removeHandler) {
                removeIcon(navigationIconColor)
            }
        }
    }
}
