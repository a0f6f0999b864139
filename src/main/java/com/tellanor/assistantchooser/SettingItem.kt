/*
 * Immutable record of an id, title, subtitle and checked flag, compared by value.
 */
package com.tellanor.assistantchooser

data class SettingItem(
    val id: String,
    val title: String,
    val subtitle: String,
    val checked: Boolean
)
