/*
 * Hosts the chooser and its settings, and sends the quick settings tile and the shortcut to the
 * saved app. The activity loads voice assistants and launchable apps off the main thread and reads
 * every choice straight from one preferences file. It writes changes through save, whose counter
 * forces a redraw. chosenAppIntent reads the same saved package, so AssistantTileService and
 * ShortcutActivity open whatever the chooser last stored.
 */
package com.tellanor.assistantchooser

import android.app.Activity
import android.app.StatusBarManager
import android.content.*
import android.content.Intent.*
import android.content.pm.ApplicationInfo
import android.graphics.drawable.Icon
import android.os.Bundle
import android.service.quicksettings.TileService
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.*
import androidx.core.content.edit
import com.tellanor.assistantchooser.com.hussain.assistantchooser.AppFilterMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The file name and key are shared by the activity, chosenAppIntent and the tests; renaming either
 * stops earlier choices from being found.
 */
const val PREFS = "assistant_chooser"
const val KEY_SELECTED = "selected_package"

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences(PREFS, MODE_PRIVATE)
        setContent {
            MaterialTheme {
                // (voice assistants, launchable apps), null while loading
                val apps by produceState<Pair<List<AssistantApp>, List<AssistantApp>>?>(null) {
                    value = withContext(Dispatchers.IO) {
                        // first holds apps answering ASSIST or VOICE_COMMAND and second the
                        // launcher apps. Both queries run on the IO dispatcher, and until they
                        // finish the state stays null, which the chooser shows as loading.
                        queryApps(Intent(ACTION_ASSIST), Intent(ACTION_VOICE_COMMAND)) to queryApps(Intent(ACTION_MAIN).addCategory(CATEGORY_LAUNCHER))
                    }
                }
                var showSettings by remember { mutableStateOf(false) }
                // Choices live in prefs; counting each change redraws what reads them.
                var changes by remember { mutableIntStateOf(0) }
                // The edit is applied first and the counter bumped after, so the redraw the
                // counter triggers reads the new value.
                fun save(edit: SharedPreferences.Editor.() -> Unit) {
                    prefs.edit(action = edit)
                    changes++
                }
                // Rebuilt whenever changes moves. Index 0 is show package name and index 1 show
                // system apps, as read below.
                val settings = remember(changes) {
                    listOf(
                        SettingItem("show_package_name", "Show package name", "On each card", false),
                        SettingItem("show_system_apps", "Show system apps", "Preinstalled apps", false),
                    ).map { it.copy(checked = prefs.getBoolean(it.id, false)) }
                }
                if (showSettings) {
                    SettingsScreen(settings, { item, checked -> save { putBoolean(item.id, checked) } }) { showSettings = false }
                } else {
                    // filter_mode stores the mode's ordinal, 0 when unset, and maps back through
                    // entries. A missing custom set reads as empty, and onAppClick starts nothing
                    // when appIntent finds no activity.
                    AssistantChooserScreen(
                        apps?.first.orEmpty(), apps?.second.orEmpty(), prefs.getString(KEY_SELECTED, null),
                        AppFilterMode.entries[prefs.getInt("filter_mode", 0)],
                        { save { putString(KEY_SELECTED, it.packageName) } },
                        { packageName -> appIntent(packageName)?.let { startActivity(it) } },
                        { save { putInt("filter_mode", it.ordinal) } },
                        ::requestAddTile,
                        { showSettings = true },
                        { save { putStringSet("custom_packages", it) } },
                        prefs.getStringSet("custom_packages", null).orEmpty(), settings[0].checked, settings[1].checked, apps == null,
                    )
                }
            }
        }
    }

    /**
     * No request is made when the status bar service is absent, and the result callback ignores
     * the outcome.
     */
    private fun requestAddTile() = getSystemService(StatusBarManager::class.java)?.requestAddTileService(
        ComponentName(this, AssistantTileService::class.java), getString(R.string.app_name),
        Icon.createWithResource(this, R.drawable.qs_tile), mainExecutor,
    ) {}
}

/** Apps answering any of [intents], this app left out. */
fun Context.queryApps(vararg intents: Intent) = intents.flatMap { packageManager.queryIntentActivities(it, 0) }
    .map { AssistantApp(it.activityInfo.packageName, "${it.loadLabel(packageManager)}", it.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) }
    .filter { it.packageName != packageName }.distinctBy { it.packageName }

/** Opens an app by its assist or voice command activity, else its launch intent. */
fun Context.appIntent(packageName: String) = (listOf(ACTION_ASSIST, ACTION_VOICE_COMMAND)
    .map { Intent(it).setPackage(packageName) }.firstOrNull { packageManager.resolveActivity(it, 0) != null }
    ?: packageManager.getLaunchIntentForPackage(packageName))?.addFlags(FLAG_ACTIVITY_NEW_TASK)

/** The chosen app, else MainActivity. */
fun Context.chosenAppIntent() = getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SELECTED, null)
    ?.let { appIntent(it) } ?: Intent(this, MainActivity::class.java).addFlags(FLAG_ACTIVITY_NEW_TASK)

class AssistantTileService : TileService() {
    // The intent always carries FLAG_ACTIVITY_NEW_TASK, from appIntent or the fallback, which
    // starting from a service requires.
    override fun onClick() = startActivityAndCollapse(chosenAppIntent())
}

class ShortcutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the chosen app or the chooser, then finishes at once, so this activity never stays
        // on screen.
        startActivity(chosenAppIntent())
        finish()
    }
}
