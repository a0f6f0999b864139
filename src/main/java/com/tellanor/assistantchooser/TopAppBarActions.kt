/*
 * Composes the trailing actions of the top bar: a filter button and an overflow button that opens
 * a two-entry menu. The filter button only raises a flag owned by the caller, and the caller
 * decides what that flag shows. The menu's open state lives inside this composable, so callers
 * cannot open or close it. Each menu entry first closes the menu and then runs its callback.
 */
package com.tellanor.assistantchooser

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Actions of the top app bar: a filter button and an overflow menu.
 */
internal class TopAppBarActions(
    private val showFilterDialog: MutableState<Boolean>,
    private val onAddTileClicked: () -> Unit,
    private val onSettingsClick: () -> Unit,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        // Only sets the flag; whoever reads showFilterDialog must show the dialog and clear the
        // flag again.
        IconButton(onClick = { showFilterDialog.value = true }) {
            Icon(Icons.Default.FilterList, contentDescription = "Filter")
        }
        // The flag survives recomposition, starts closed, and is forgotten when this composable
        // leaves the composition.
        var menuExpanded by remember { mutableStateOf(false) }
        IconButton(onClick = { menuExpanded = true }) {
            Icon(Icons.Default.MoreVert, contentDescription = "More options")
        }
        // Dismissal clears the flag. The menu is kept at least 150dp wide and is shifted 4dp along
        // x, with rounded corners and both tonal and shadow elevation.
        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuExpanded = false },
            modifier = Modifier
                .widthIn(min = 150.dp)
                .offset(x = 4.dp),
            shape = RoundedCornerShape(16.dp),
            tonalElevation = 3.dp,
            shadowElevation = 8.dp,
        ) {
            // The menu is closed before the callback runs, so it is already hidden whatever the
            // callback does next.
            DropdownMenuItem(
                text = { Text("Add tile") },
                onClick = {
                    menuExpanded = false
                    onAddTileClicked()
                },
                leadingIcon = { Icon(Icons.Default.Add, contentDescription = null) },
            )
            // The half-alpha divider colour comes from the current theme each time this composes.
            HorizontalDivider(
                modifier = Modifier.padding(start = 48.dp, end = 16.dp),
                thickness = 1.dp,
                color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
            )
            // Uses the same close-then-call order as the Add tile entry.
            DropdownMenuItem(
                text = { Text("Settings") },
                onClick = {
                    menuExpanded = false
                    onSettingsClick()
                },
                leadingIcon = { Icon(Icons.Default.Settings, contentDescription = null) },
            )
        }
    }
}
