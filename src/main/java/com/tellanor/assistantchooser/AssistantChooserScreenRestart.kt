/*
 * Holds one set of chooser arguments so the screen can be redrawn later with the same values.
 * invoke forwards all sixteen captured values, plus the composer and force flag it receives, to
 * restartAssistantChooserScreen, which reads them by position.
 */
package com.tellanor.assistantchooser

import androidx.compose.runtime.Composer
import com.tellanor.assistantchooser.com.hussain.assistantchooser.AppFilterMode

/**
 * Restart lambda of the chooser screen: recomposes it with the values it captured.
 */
class AssistantChooserScreenRestart(
    private val apps: List<*>,
    private val allApps: List<*>,
    private val selectedPackage: String?,
    private val filterMode: AppFilterMode,
    private val onAppSelected: Function1<*, *>,
    private val onAppClick: Function1<*, *>,
    private val onFilterModeChange: Function1<*, *>,
    private val onAddTileClicked: Function0<*>,
    private val onSettingsClick: Function0<*>,
    private val onCustomAppsChange: Function1<*, *>,
    private val customPackages: Set<*>,
    private val showPackageName: Boolean,
    private val showSystemApps: Boolean,
    private val isLoading: Boolean,
    private val changed: Int,
    private val defaults: Int,
) : Function2<Composer, Int, Any?> {

    /**
     * Compose calls this with a fresh composer to redraw the screen. Most captured values are
     * star-typed, so swapping two parameters of the same shape in the constructor or in this call
     * would still compile but pass them to the wrong slots.
     */
    override fun invoke(composer: Composer, force: Int): Any? {
        // Argument order is the slot order: screen parameters 0 to 13, changed and defaults at 14
        // and 15, composer at 16 and force at 17. Whatever that call returns is passed back.
        return restartAssistantChooserScreen(
            apps, allApps, selectedPackage, filterMode, onAppSelected, onAppClick, onFilterModeChange,
            onAddTileClicked, onSettingsClick, onCustomAppsChange, customPackages, showPackageName,
            showSystemApps, isLoading, changed, defaults, composer, force
        )
    }
}
