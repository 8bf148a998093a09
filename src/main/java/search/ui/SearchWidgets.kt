/*
 * Compose pieces of the search page: the centred message, the list of earlier queries, and the
 * clear-all confirmation. Each one only draws and hands taps back through its callbacks. The
 * caller decides which piece shows and what a tap changes, so none of them keeps state of its own.
 */
package search.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import search.R

/** The page's message: the search hint before any search ([idle]), else [message] or "no results". */
@Composable
fun EmptyMessage(idle: Boolean, message: String = "") {
    // idle wins over message, so a message passed while idle is not shown; an empty message
    // outside idle means no results.
    val text = when {
        idle -> stringResource(R.string.search_idle_hint)
        message.isNotEmpty() -> message
        else -> stringResource(R.string.search_no_result)
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(top = 120.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = text, color = colorResource(R.color.search_text_secondary), fontSize = 14.sp)
    }
}

/** The earlier queries, each with a delete button, under a title with "clear all"; shown while [showHistory]. */
@Composable
fun SearchHistoryList(
    history: List<String>,
    showHistory: Boolean,
    onItemClick: (String) -> Unit,
    onItemDelete: (String) -> Unit,
    onClearAllClick: () -> Unit,
    onFocusChanged: (Boolean) -> Unit
) {
    // The list is skipped only when it is both hidden and empty. While showHistory is true, an
    // empty history still draws the title row, and a non-empty history draws even when showHistory
    // is false.
    if (!showHistory && history.isEmpty()) return
    // Focus changes are reported as whether the list or any child inside it holds focus.
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)
            .onFocusChanged { onFocusChanged(it.hasFocus) }
    ) {
        // The title row is the first lazy item, so it scrolls along with the queries.
        item {
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(stringResource(R.string.search_history), color = colorResource(R.color.search_text_primary), fontSize = 14.sp)
                Text(
                    stringResource(R.string.search_history_clear),
                    modifier = Modifier.clickable { onClearAllClick() },
                    color = colorResource(R.color.search_text_secondary),
                    fontSize = 12.sp
                )
            }
        }
        // There is one row per query, in the order given. The × has its own clickable inside the
        // row's, so tapping it reports onItemDelete, while a tap elsewhere on the row reports
        // onItemClick.
        items(history) { query ->
            Row(
                modifier = Modifier.fillMaxWidth().clickable { onItemClick(query) }.padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(query, color = colorResource(R.color.search_text_primary), fontSize = 14.sp)
                Text(
                    "×",
                    modifier = Modifier.clickable { onItemDelete(query) }.padding(horizontal = 8.dp),
                    color = colorResource(R.color.search_text_secondary),
                    fontSize = 14.sp
                )
            }
        }
    }
}

/** Asks before all earlier queries are cleared. */
@Composable
fun DialogConfirm(onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // A tap outside the dialog and the cancel button both call onDismiss; only the confirm button
    // calls onConfirm. The dialog never closes itself, so the caller must stop showing it.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(stringResource(R.string.search_history_clear_confirm)) },
        confirmButton = { TextButton(onClick = onConfirm) { Text(stringResource(R.string.search_confirm)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.search_cancel)) } }
    )
}
