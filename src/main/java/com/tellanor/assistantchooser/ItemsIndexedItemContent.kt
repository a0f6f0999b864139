/*
 * Composes one row of the assistant list. It takes the app at an index, rounds the card's corners
 * according to its position in the filtered list, and passes selection and click callbacks bound
 * to that app.
 */
package com.tellanor.assistantchooser

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

class ItemsIndexedItemContent(
    private val items: List<AssistantApp>,
    private val filteredApps: List<AssistantApp>,
    private val selectedPackage: String?,
    private val showPackageName: Boolean,
    private val onAppSelected: (AssistantApp) -> Unit,
    private val onAppClick: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val app = items[index]
        // Position is measured against filteredApps, not items, so the first and last rows only
        // get their outer corners if both lists have the same length.
        val size = filteredApps.size
        // Outer corners of the first and last card are rounder than the inner ones
        val shape = remember(index, size) {
            // Checked first so a lone card is rounded on all four corners instead of taking the
            // top-only shape for index 0.
            if (size == 1) {
                RoundedCornerShape(24.dp)
            } else if (index == 0) {
                RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp, bottomEnd = 8.dp, bottomStart = 8.dp)
            } else if (index == size - 1) {
                RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp, bottomEnd = 24.dp, bottomStart = 24.dp)
            } else {
                RoundedCornerShape(8.dp)
            }
        }
        // The radio is selected when this app's package equals selectedPackage.
        AssistantAppRadioCard(
            app,
            shape,
            app.packageName == selectedPackage,
            { onAppSelected(app) },
            { onAppClick(app.packageName) },
            showPackageName,
        )
    }
}
