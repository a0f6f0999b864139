package com.tellanor.assistantchooser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.service.quicksettings.TileService

const val PREFS = "assistant_chooser"
const val KEY_SELECTED = "selected_package"

/** Installed apps with an activity answering any of [intents], this app left out, by label. */
fun Context.queryApps(vararg intents: Intent): List<AssistantApp> =
    intents.flatMap { packageManager.queryIntentActivities(it, 0) }
        .map {
            val info = it.activityInfo
            AssistantApp(info.packageName, it.loadLabel(packageManager).toString(), info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0)
        }
        .filter { it.packageName != packageName }
        .distinctBy { it.packageName }
        .sortedBy { it.label.lowercase() }

/** Opens the app through its assist or voice command activity when it has one, else its launch intent. */
fun Context.appIntent(packageName: String): Intent? =
    (listOf(Intent.ACTION_ASSIST, Intent.ACTION_VOICE_COMMAND).map { Intent(it).setPackage(packageName) }
        .firstOrNull { packageManager.resolveActivity(it, 0) != null }
        ?: packageManager.getLaunchIntentForPackage(packageName))?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

/** The chosen app, or MainActivity when none is chosen. */
fun Context.chosenAppIntent(): Intent =
    getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_SELECTED, null)?.let { appIntent(it) }
        ?: Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

class AssistantTileService : TileService() {
    override fun onClick() = startActivityAndCollapse(chosenAppIntent())
}

/** Target of the launcher shortcut: opens the chosen app, then finishes. */
class ShortcutActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(chosenAppIntent())
        finish()
    }
}
