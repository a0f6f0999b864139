package com.tellanor.assistantchooser

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.service.quicksettings.TileService
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ApplicationProvider
import com.android.internal.statusbar.IStatusBarService
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowServiceManager
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AssistantChooserTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun installApps() {
        install("alpha", "Alpha", Intent.ACTION_ASSIST)
        install("beta", "Beta", Intent.ACTION_VOICE_COMMAND)
        install("camera", "Camera")
        install("system", "System", Intent.ACTION_ASSIST, flags = ApplicationInfo.FLAG_SYSTEM)
    }

    private fun install(name: String, label: String, vararg actions: String, flags: Int = 0) {
        val packageManager = shadowOf(context.packageManager)
        packageManager.installPackage(PackageInfo().also {
            it.packageName = "pkg.$name"
            it.applicationInfo = ApplicationInfo().apply {
                packageName = "pkg.$name"
                nonLocalizedLabel = label
                this.flags = flags
            }
        })
        val activity = ComponentName("pkg.$name", "Main")
        packageManager.addActivityIfNotPresent(activity)
        (actions.map(::IntentFilter) + IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
            .forEach { packageManager.addIntentFilterForActivity(activity, it) }
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { awaitLoaded() }

    private fun ActivityController<MainActivity>.restart() = recreate().also { awaitLoaded() }

    private fun awaitLoaded() = compose.waitUntil {
        compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
    }

    private fun count(vararg texts: String) = texts.map { compose.onAllNodesWithText(it).fetchSemanticsNodes().size }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun tap(description: String) = compose.onNodeWithContentDescription(description).performClick()

    private fun choose(packageName: String) = context.getSharedPreferences(PREFS, 0).edit().putString(KEY_SELECTED, packageName).commit()

    private fun started() = shadowOf(context).nextStartedActivity.run { listOf(action, `package` ?: component?.className) }

    @Test
    fun listsVoiceAssistants() {
        start()
        assertEquals(listOf(1, 1, 1, 0, 0), count("Choose assistant", "Alpha", "Beta", "Camera", "System"))
    }

    @Test
    fun choiceIsKept() {
        val activity = start()
        click("Beta")
        click("Alpha")
        activity.restart()
        compose.onAllNodes(isSelected()).assertCountEquals(1)
        compose.onNodeWithText("Alpha").assertIsSelected()
    }

    @Test
    fun openButtonStartsAssistActivity() {
        start()
        tap("Open Beta")
        assertEquals(listOf(Intent.ACTION_VOICE_COMMAND, "pkg.beta"), started())
    }

    @Test
    fun filterModeIsKept() {
        val activity = start()
        tap("Filter")
        click("Custom apps")
        click("OK")
        activity.restart()
        assertEquals(listOf(0), count("Alpha"))
        tap("Filter")
        compose.onNodeWithText("Custom apps").assertIsSelected()
        click("Voice assistants")
        assertEquals(listOf(1), count("Alpha"))
    }

    @Test
    fun customAppsArePickedAndKept() {
        val activity = start()
        tap("Filter")
        click("Custom apps")
        click("Camera")
        compose.onNodeWithText("Search").performTextInput("bet")
        assertEquals(listOf(0), count("Alpha"))
        click("Beta")
        tap("Clear search")
        assertEquals(listOf(1), count("Alpha"))
        click("OK")
        activity.restart()
        assertEquals(listOf(0, 1, 1), count("Alpha", "Beta", "Camera"))
    }

    @Test
    fun settingsShowPackageNamesAndSystemApps() {
        val activity = start()
        tap("More options")
        click("Settings")
        click("Show package name")
        click("Show system apps")
        activity.get().onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf(1, 1), count("System", "pkg.alpha"))
        activity.restart()
        assertEquals(listOf(1, 1), count("System", "pkg.alpha"))
    }

    @Test
    fun addTileRequestsTheTileService() {
        val requested = mutableListOf<ComponentName>()
        ShadowServiceManager.addBinderService("statusbar", IStatusBarService::class.java,
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IStatusBarService::class.java)) { _, method, args ->
                if (method.name == "requestAddTile") requested.addAll(args.filterIsInstance<ComponentName>())
                null
            } as IStatusBarService)
        start()
        tap("More options")
        click("Add tile")
        val tile = context.packageManager.queryIntentServices(Intent(TileService.ACTION_QS_TILE), 0).single().serviceInfo
        assertEquals(listOf(ComponentName(tile.packageName, tile.name)), requested)
    }

    @Test
    fun tileOpensChosenAppOrMainActivity() {
        val tile = Robolectric.setupService(AssistantTileService::class.java)
        tile.onClick()
        assertEquals(listOf(null, MainActivity::class.java.name), started())
        choose("pkg.camera")
        tile.onClick()
        assertEquals(listOf(Intent.ACTION_MAIN, "pkg.camera"), started())
    }

    @Test
    fun shortcutOpensChosenApp() {
        choose("pkg.alpha")
        val xml = context.resources.getXml(R.xml.shortcuts)
        while (xml.name != "intent") xml.next()
        val targetClass = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass")
        @Suppress("UNCHECKED_CAST")
        val shortcut = Robolectric.buildActivity(Class.forName(targetClass) as Class<Activity>).setup().get()
        assertEquals(listOf(Intent.ACTION_ASSIST, "pkg.alpha"), started())
        assertEquals(true, shortcut.isFinishing)
    }
}
