/*
 * Robolectric tests that drive MainActivity through its Compose UI and check the stored choices
 * and the intents that get started. Every test begins from four fake packages set up by
 * installApps. start waits until loading ends, and choices survive recreate because they are read
 * back from preferences. The tile and shortcut tests skip the UI and seed the choice directly.
 */
package com.tellanor.assistantchooser

import android.content.*
import android.content.Intent.*
import android.content.pm.ApplicationInfo
import android.service.quicksettings.TileService
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AssistantChooserTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Installs pkg.Alpha, pkg.Beta, pkg.Camera and pkg.System, all launchable. By index they
     * answer ASSIST, VOICE_COMMAND, SEND and ASSIST, and only pkg.System is flagged as a system
     * app. So the voice list holds Alpha, Beta and System, and Camera appears only among
     * launchable apps.
     */
    @Before
    fun installApps() = listOf("Alpha", "Beta", "Camera", "System").forEachIndexed { i, label ->
        val activity = ComponentName("pkg.$label", "Main")
        shadowOf(context.packageManager).run {
            addActivityIfNotPresent(activity).nonLocalizedLabel = label
            if (i == 3) getInternalMutablePackageInfo(activity.packageName).applicationInfo?.run { flags = flags or ApplicationInfo.FLAG_SYSTEM }
            addIntentFilterForActivity(activity, IntentFilter(listOf(ACTION_ASSIST, ACTION_VOICE_COMMAND, ACTION_SEND, ACTION_ASSIST)[i]))
            addIntentFilterForActivity(activity, IntentFilter(ACTION_MAIN).apply { addCategory(CATEGORY_LAUNCHER) })
        }
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().loaded()

    /**
     * Waits until no indeterminate progress node remains, which is the chooser's loading spinner,
     * then returns the receiver.
     */
    private fun <T> T.loaded() = also {
        compose.waitUntil { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
    }

    private fun count(vararg texts: String) = texts.map { compose.onAllNodesWithText(it).fetchSemanticsNodes().size }

    /**
     * Matches text or content description, so icon buttons such as Open Beta can be clicked. More
     * than one match fails the click.
     */
    private fun click(label: String) = compose.onNode(hasText(label) or hasContentDescription(label)).performClick()

    /**
     * commit writes at once, so the tile and shortcut read the choice without any UI.
     */
    private fun choose(packageName: String) = context.getSharedPreferences(PREFS, 0).edit().putString(KEY_SELECTED, packageName).commit()

    /**
     * Reports the action and target package, falling back to the component class for explicit
     * intents such as MainActivity's.
     */
    private fun started() = shadowOf(context).nextStartedActivity.run { listOf(action, `package` ?: component?.className) }

    @Test
    fun listsVoiceAssistants() {
        start()
        // Counts are for the title and each label: Camera is not a voice assistant, and System is
        // hidden as a system app.
        assertEquals(listOf(1, 1, 1, 0, 0), count("Choose assistant", "Alpha", "Beta", "Camera", "System"))
    }

    @Test
    fun choiceIsKept() {
        val activity = start()
        click("Beta")
        click("Alpha")
        activity.recreate().loaded()
        compose.onAllNodes(isSelected()).assertCountEquals(1)
        compose.onNodeWithText("Alpha").assertIsSelected()
    }

    @Test
    fun openButtonStartsAssistActivity() {
        start()
        click("Open Beta")
        // Beta has no ASSIST activity, so appIntent falls back to VOICE_COMMAND.
        assertEquals(listOf(ACTION_VOICE_COMMAND, "pkg.Beta"), started())
    }

    @Test
    fun filterModeIsKept() {
        val activity = start()
        click("Filter")
        click("Custom apps")
        // Choosing custom apps opens the picker, and OK saves the unchanged set and closes it.
        click("OK")
        activity.recreate().loaded()
        click("Filter")
        compose.onNodeWithText("Custom apps").assertIsSelected()
    }

    @Test
    fun customAppsArePickedAndKept() {
        val activity = start()
        click("Filter")
        click("Custom apps")
        click("Camera")
        compose.onNodeWithText("Search").performTextInput("bet")
        // Alpha is gone from the picker, which the query filters, and from the main list, whose
        // custom set is still empty.
        assertEquals(listOf(0), count("Alpha"))
        click("Beta")
        click("Clear search")
        click("OK")
        activity.recreate().loaded()
        // Camera now shows even though it is not a voice assistant, since custom mode draws from
        // launchable apps.
        assertEquals(listOf(0, 1, 1), count("Alpha", "Beta", "Camera"))
    }

    @Test
    fun settingsShowPackageNamesAndSystemApps() {
        val activity = start()
        click("More options")
        click("Settings")
        click("Show package name")
        click("Show system apps")
        activity.get().onBackPressedDispatcher.onBackPressed()
        // System appears once system apps are allowed, and pkg.Alpha appears as supporting text.
        assertEquals(listOf(1, 1), count("System", "pkg.Alpha"))
    }

    @Test
    fun addTileRequestsTheTileService() {
        start()
        click("More options")
        click("Add tile")
        // Checks only that exactly one tile service is declared and that it is
        // AssistantTileService.
        val tiles = context.packageManager.queryIntentServices(Intent(TileService.ACTION_QS_TILE), 0)
        assertEquals(AssistantTileService::class.java.name, tiles.single().serviceInfo.name)
    }

    @Test
    fun tileOpensChosenAppOrMainActivity() {
        val tile = Robolectric.setupService(AssistantTileService::class.java)
        tile.onClick()
        assertEquals(listOf(null, MainActivity::class.java.name), started())
        choose("pkg.Camera")
        tile.onClick()
        // pkg.Camera has no assist or voice activity, so its launch intent is used.
        assertEquals(listOf(ACTION_MAIN, "pkg.Camera"), started())
    }

    @Test
    fun shortcutOpensChosenApp() {
        choose("pkg.Alpha")
        val xml = context.resources.getXml(R.xml.shortcuts)
        while (xml.name != "intent") xml.next()
        assertEquals(ShortcutActivity::class.java.name, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass"))
        assertTrue(Robolectric.buildActivity(ShortcutActivity::class.java).setup().get().isFinishing)
        assertEquals(listOf(ACTION_ASSIST, "pkg.Alpha"), started())
    }
}
