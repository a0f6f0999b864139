/*
 * Draws the assistant chooser and its settings list from plain values and callbacks, keeping only
 * dialog state of its own. Rows come from the voice assistant list, or from the launchable apps
 * narrowed to the custom set, and system apps are hidden unless allowed. Every change goes back
 * out through a callback. The filter choice and the custom app picker are two dialogs that live in
 * local state. restartAssistantChooserScreen redraws the screen from a positional array, so its
 * slot order must match the chooser's parameter list.
 */
package com.tellanor.assistantchooser

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.selection.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tellanor.assistantchooser.com.hussain.assistantchooser.AppFilterMode
import com.tellanor.assistantchooser.ui.components.GroupSurface

/**
 * packageName identifies an app everywhere: as the saved choice, as a custom set entry and as the
 * lazy list key.
 */
data class AssistantApp(val packageName: String, val label: String, val isSystem: Boolean)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AssistantChooserScreen(
    apps: List<AssistantApp>, allApps: List<AssistantApp>, selectedPackage: String?, filterMode: AppFilterMode,
    onAppSelected: (AssistantApp) -> Unit, onAppClick: (String) -> Unit, onFilterModeChange: (AppFilterMode) -> Unit,
    onAddTileClicked: () -> Unit, onSettingsClick: () -> Unit, onCustomAppsChange: (Set<String>) -> Unit,
    customPackages: Set<String>, showPackageName: Boolean, showSystemApps: Boolean, isLoading: Boolean,
) {
    val showFilterDialog = remember { mutableStateOf(false) }
    var showPicker by remember { mutableStateOf(false) }
    /**
     * In custom mode rows come from allApps, not apps, so a chosen app need not be a voice
     * assistant. System apps are then dropped in both modes unless showSystemApps is set. Example:
     * a custom set {a, b} where b is a system app and showSystemApps is false leaves just a.
     */
    val filteredApps = (if (filterMode == AppFilterMode.CUSTOM_APPS) allApps.filter { it.packageName in customPackages } else apps)
        .filter { showSystemApps || !it.isSystem }
    Column {
        TopAppBar({ Text(stringResource(R.string.choose_assistant)) }, actions = {
            TopAppBarActions(showFilterDialog, onAddTileClicked, onSettingsClick)(this)
        })
        LazyColumn(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // While loading, a spinner row sits above whatever rows are already present.
            if (isLoading) item { CircularProgressIndicator() }
            items(
                filteredApps.size,
                ItemsIndexedKeyLambda({ _, app -> (app as AssistantApp).packageName }, filteredApps),
                ItemsIndexedContentTypeLambda(filteredApps),
            ) { index ->
                ItemsIndexedItemContent(filteredApps, filteredApps, selectedPackage, showPackageName, onAppSelected, onAppClick)(this, index)
            }
        }
    }
    if (showFilterDialog.value) {
        AlertDialog({ showFilterDialog.value = false }, {}, text = {
            Column {
                AppFilterMode.entries.forEach { mode ->
                    ListItem({ Text(listOf("Voice assistants", "Custom apps")[mode.ordinal]) }, Modifier.selectable(mode == filterMode) {
                        showFilterDialog.value = false
                        onFilterModeChange(mode)
                        // Choosing custom apps opens the picker right away; choosing the other
                        // mode leaves it closed.
                        showPicker = mode == AppFilterMode.CUSTOM_APPS
                    }, leadingContent = { RadioButton(mode == filterMode, null) })
                }
            }
        })
    }
    if (showPicker) {
        // The query and checked set are remembered inside this branch, so they reset each time the
        // picker opens, and checked starts again from the saved customPackages.
        val searchQuery = remember { mutableStateOf("") }
        var checked by remember { mutableStateOf(customPackages) }
        val query = searchQuery.value
        // Dismissing the dialog drops the edits; only OK passes the checked set to
        // onCustomAppsChange.
        AlertDialog({ showPicker = false }, {
            TextButton({
                showPicker = false
                onCustomAppsChange(checked)
            }) { Text("OK") }
        }, text = {
            Column {
                OutlinedTextField(query, { searchQuery.value = it }, label = { Text("Search") }, trailingIcon = { CustomAppPickerClearButton(searchQuery)() })
                LazyColumn {
                    // The search matches label or package name ignoring case. Apps hidden by a
                    // query keep their checked state and are still saved on OK.
                    items(allApps.filter { it.label.contains(query, true) || it.packageName.contains(query, true) }) { app ->
                        val isChecked = app.packageName in checked
                        ListItem({ Text(app.label) }, Modifier.toggleable(isChecked) {
                            checked = if (it) checked + app.packageName else checked - app.packageName
                        }, leadingContent = { Checkbox(isChecked, null) })
                    }
                }
            }
        })
    }
}

/**
 * The whole row selects, while the trailing button opens the app. The radio has no handler of its
 * own, so a tap counts once. The button is described as Open plus the label.
 */
@Composable
fun AssistantAppRadioCard(app: AssistantApp, shape: Shape, selected: Boolean, onSelect: () -> Unit, onOpen: () -> Unit, showPackageName: Boolean) {
    Card(shape = shape) {
        ListItem(
            { Text(app.label) }, Modifier.selectable(selected, onClick = onSelect),
            supportingContent = { if (showPackageName) Text(app.packageName) },
            leadingContent = { RadioButton(selected, null) },
            trailingContent = { IconButton(onOpen) { Icon(Icons.Default.PlayArrow, "Open ${app.label}") } },
        )
    }
}

@Composable
fun SettingsScreen(items: List<SettingItem>, onCheckedChange: (SettingItem, Boolean) -> Unit, onBack: () -> Unit) {
    // System back leaves settings through onBack instead of leaving the activity.
    BackHandler(onBack = onBack)
    GroupSurface(items.size) { index, shape ->
        val item = items[index]
        Card(shape = shape) {
            ListItem(
                { Text(item.title) }, Modifier.toggleable(item.checked) { onCheckedChange(item, it) },
                supportingContent = { Text(item.subtitle) }, trailingContent = { Switch(item.checked, null) },
            )
        }
    }
}

/**
 * The cast is unchecked, so a wrong type in a slot fails only where the value is used.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> Array<out Any?>.at(index: Int) = get(index) as T

/** Draws [AssistantChooserScreen] with the values [AssistantChooserScreenRestart] passes, in its order. */
fun restartAssistantChooserScreen(vararg values: Any?): Any? {
    // Slots 0 to 13 are the chooser's parameters in order; slots 16 and 17 supply the composer and
    // force value the lambda is run with.
    val screen: @Composable () -> Unit = {
        with(values) { AssistantChooserScreen(at(0), at(1), at(2), at(3), at(4), at(5), at(6), at(7), at(8), at(9), at(10), at(11), at(12), at(13)) }
    }
    return (screen as (Composer, Int) -> Unit)(values.at(16), values.at(17))
}
