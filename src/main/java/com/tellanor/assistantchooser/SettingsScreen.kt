package com.tellanor.assistantchooser

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.tellanor.assistantchooser.ui.components.GroupSurface

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(items: List<SettingItem>, onCheckedChange: (SettingItem, Boolean) -> Unit, onBack: () -> Unit) {
    BackHandler(onBack = onBack)
    Scaffold(topBar = {
        TopAppBar(title = { Text("Settings") }, navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
        })
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp)) {
            GroupSurface(items.size) { index, shape ->
                val item = items[index]
                Surface(Modifier.fillMaxWidth(), shape = shape, color = MaterialTheme.colorScheme.surfaceContainer) {
                    Row(Modifier.toggleable(item.checked) { onCheckedChange(item, it) }.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text(item.title)
                            Text(item.subtitle, style = MaterialTheme.typography.bodySmall)
                        }
                        Switch(item.checked, onCheckedChange = null)
                    }
                }
            }
        }
    }
}
