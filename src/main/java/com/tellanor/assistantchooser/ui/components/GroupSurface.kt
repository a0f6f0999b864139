/*
 * Draws count items in a column as one grouped block. Content draws each item from its index and a
 * rounded shape, with 24dp outer corners, 8dp inner corners and 3dp gaps between items.
 */
package com.tellanor.assistantchooser.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun GroupSurface(
    count: Int,
    content: @Composable (index: Int, shape: RoundedCornerShape) -> Unit,
) {
    val outerRadius = 24.dp
    val innerRadius = 8.dp
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        for (index in 0 until count) {
            // With count 3, index 0 gets large top corners, index 1 stays small all round, and
            // index 2 gets large bottom corners; a single item is large all round.
            val shape = when {
                count == 1 -> RoundedCornerShape(outerRadius)
                index == 0 -> RoundedCornerShape(topStart = outerRadius, topEnd = outerRadius, bottomStart = innerRadius, bottomEnd = innerRadius)
                index == count - 1 -> RoundedCornerShape(topStart = innerRadius, topEnd = innerRadius, bottomStart = outerRadius, bottomEnd = outerRadius)
                else -> RoundedCornerShape(innerRadius)
            }
            content(index, shape)
            // The gap is skipped after the last item, and a count of 0 draws nothing.
            if (index != count - 1) Spacer(Modifier.height(3.dp))
        }
    }
}
