/*
 * Enum with exactly two constants, VOICE_ASSISTANTS and CUSTOM_APPS, and no fields or methods.
 */
package com.tellanor.assistantchooser.com.hussain.assistantchooser

enum class AppFilterMode {
    VOICE_ASSISTANTS,
    CUSTOM_APPS
}
