/*
 * Shows a clear icon only while the caller-owned search query is non-empty. Tapping it empties the
 * query, and the button then disappears on the next recomposition.
 */
package com.tellanor.assistantchooser

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Trailing button of the search field; shown only while a query is entered.
 */
internal class CustomAppPickerClearButton(
    private val searchQuery: MutableState<String>,
) {

    @Composable
    operator fun invoke() {
        if (searchQuery.value.length > 0) {
            // Writing to the shared state triggers recomposition, so the length check fails and
            // the button hides itself.
            IconButton(onClick = { searchQuery.value = "" }) {
                Icon(Icons.Default.Clear, contentDescription = "Clear search")
            }
        }
    }
}
