package com.tellanor.assistantchooser

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.tellanor.assistantchooser.com.hussain.assistantchooser.AppFilterMode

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
    val pickableApps = allApps.filter { showSystemApps || !it.isSystem }
    val filteredApps = if (filterMode == AppFilterMode.CUSTOM_APPS) {
        pickableApps.filter { it.packageName in customPackages }
    } else {
        apps.filter { showSystemApps || !it.isSystem }
    }
    Scaffold(topBar = {
        TopAppBar({ Text(stringResource(R.string.choose_assistant)) }, actions = {
            TopAppBarActions(showFilterDialog, onAddTileClicked, onSettingsClick)(this)
        })
    }) { padding ->
        if (isLoading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            LazyColumn(Modifier.padding(padding), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                items(
                    filteredApps.size,
                    ItemsIndexedKeyLambda({ _, app -> (app as AssistantApp).packageName }, filteredApps),
                    ItemsIndexedContentTypeLambda(filteredApps),
                ) { index ->
                    ItemsIndexedItemContent(filteredApps, filteredApps, selectedPackage, showPackageName, onAppSelected, onAppClick)(this, index)
                }
            }
        }
    }
    if (showFilterDialog.value) {
        AlertDialog({ showFilterDialog.value = false }, {}, title = { Text("Filter") }, text = {
            Column {
                AppFilterMode.entries.forEach { mode ->
                    OptionRow(Modifier.selectable(mode == filterMode) {
                        showFilterDialog.value = false
                        onFilterModeChange(mode)
                        showPicker = mode == AppFilterMode.CUSTOM_APPS
                    }, listOf("Voice assistants", "Custom apps")[mode.ordinal]) { RadioButton(mode == filterMode, null) }
                }
            }
        })
    }
    if (showPicker) {
        // Picker over all launchable apps; confirming hands on the checked packages.
        val searchQuery = remember { mutableStateOf("") }
        var checked by remember { mutableStateOf(customPackages) }
        val query = searchQuery.value
        AlertDialog({ showPicker = false }, {
            TextButton({
                showPicker = false
                onCustomAppsChange(checked)
            }) { Text("OK") }
        }, title = { Text("Custom apps") }, text = {
            Column {
                OutlinedTextField(query, { searchQuery.value = it }, label = { Text("Search") }, trailingIcon = { CustomAppPickerClearButton(searchQuery)() })
                LazyColumn {
                    items(pickableApps.filter { it.label.contains(query, true) || it.packageName.contains(query, true) }) { app ->
                        val isChecked = app.packageName in checked
                        OptionRow(Modifier.toggleable(isChecked) { checked = if (it) checked + app.packageName else checked - app.packageName }, app.label) {
                            Checkbox(isChecked, null)
                        }
                    }
                }
            }
        })
    }
}

@Composable
private fun OptionRow(toggle: Modifier, text: String, control: @Composable () -> Unit) {
    Row(Modifier.fillMaxWidth().then(toggle).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        control()
        Text(text)
    }
}

@Composable
fun AssistantAppRadioCard(app: AssistantApp, shape: Shape, selected: Boolean, onSelect: () -> Unit, onOpen: () -> Unit, showPackageName: Boolean) {
    Card(Modifier.selectable(selected, onClick = onSelect), shape = shape) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            RadioButton(selected, null, Modifier.padding(8.dp))
            Column(Modifier.weight(1f)) {
                Text(app.label)
                if (showPackageName) Text(app.packageName, style = MaterialTheme.typography.bodySmall)
            }
            IconButton(onOpen) { Icon(Icons.Default.PlayArrow, "Open ${app.label}") }
        }
    }
}

/** Draws [AssistantChooserScreen] with the values [ExternalSyntheticLambda6] captured, in [composer]. */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
fun restartAssistantChooserScreen(
    apps: List<*>, allApps: List<*>, selectedPackage: String?, filterMode: AppFilterMode,
    onAppSelected: Function1<*, *>, onAppClick: Function1<*, *>, onFilterModeChange: Function1<*, *>,
    onAddTileClicked: Function0<*>, onSettingsClick: Function0<*>, onCustomAppsChange: Function1<*, *>,
    customPackages: Set<*>, showPackageName: Boolean, showSystemApps: Boolean, isLoading: Boolean,
    changed: Int, defaults: Int, composer: Composer, force: Int,
): Any? {
    val screen: @Composable () -> Unit = {
        AssistantChooserScreen(
            apps as List<AssistantApp>, allApps as List<AssistantApp>, selectedPackage, filterMode,
            onAppSelected as (AssistantApp) -> Unit, onAppClick as (String) -> Unit,
            onFilterModeChange as (AppFilterMode) -> Unit, onAddTileClicked as () -> Unit,
            onSettingsClick as () -> Unit, onCustomAppsChange as (Set<String>) -> Unit,
            customPackages as Set<String>, showPackageName, showSystemApps, isLoading,
        )
    }
    return (screen as (Composer, Int) -> Unit)(composer, force)
}
