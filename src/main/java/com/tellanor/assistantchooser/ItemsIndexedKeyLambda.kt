/*
 * Adapts a two-argument key function to an index-only one by looking up that item.
 */
package com.tellanor.assistantchooser

class ItemsIndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
