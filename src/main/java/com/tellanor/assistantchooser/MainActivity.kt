package com.tellanor.assistantchooser

import android.app.StatusBarManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.*
import androidx.core.content.edit
import com.tellanor.assistantchooser.com.hussain.assistantchooser.AppFilterMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        setContent {
            MaterialTheme {
                var apps by remember { mutableStateOf(emptyList<AssistantApp>() to emptyList<AssistantApp>()) }
                var isLoading by remember { mutableStateOf(true) }
                var selectedPackage by remember { mutableStateOf(prefs.getString(KEY_SELECTED, null)) }
                var filterMode by remember { mutableStateOf(AppFilterMode.valueOf(prefs.getString("filter_mode", null) ?: "VOICE_ASSISTANTS")) }
                var customPackages by remember { mutableStateOf(prefs.getStringSet("custom_packages", null).orEmpty()) }
                var settings by remember {
                    mutableStateOf(listOf(
                        SettingItem("show_package_name", "Show package name", "Under each app's name", prefs.getBoolean("show_package_name", false)),
                        SettingItem("show_system_apps", "Show system apps", "Apps that came with the device", prefs.getBoolean("show_system_apps", false)),
                    ))
                }
                var showSettings by remember { mutableStateOf(false) }
                LaunchedEffect(Unit) {
                    apps = withContext(Dispatchers.IO) {
                        queryApps(Intent(Intent.ACTION_ASSIST), Intent(Intent.ACTION_VOICE_COMMAND)) to
                            queryApps(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
                    }
                    isLoading = false
                }
                if (showSettings) {
                    SettingsScreen(settings, { item, checked ->
                        settings = settings.map { if (it == item) it.copy(checked = checked) else it }
                        prefs.edit { putBoolean(item.id, checked) }
                    }) { showSettings = false }
                } else {
                    AssistantChooserScreen(
                        apps.first, apps.second, selectedPackage, filterMode,
                        {
                            selectedPackage = it.packageName
                            prefs.edit { putString(KEY_SELECTED, it.packageName) }
                        },
                        { packageName -> appIntent(packageName)?.let { startActivity(it) } },
                        {
                            filterMode = it
                            prefs.edit { putString("filter_mode", it.name) }
                        },
                        ::requestAddTile,
                        { showSettings = true },
                        {
                            customPackages = it
                            prefs.edit { putStringSet("custom_packages", it) }
                        },
                        customPackages, settings[0].checked, settings[1].checked, isLoading,
                    )
                }
            }
        }
    }

    private fun requestAddTile() = getSystemService(StatusBarManager::class.java)?.requestAddTileService(
        ComponentName(this, AssistantTileService::class.java), getString(R.string.app_name),
        Icon.createWithResource(this, R.drawable.qs_tile), mainExecutor,
    ) {}
}
