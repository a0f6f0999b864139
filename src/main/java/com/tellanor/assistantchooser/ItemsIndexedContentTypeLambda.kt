/*
 * Gives every index a null content type; the lookup still throws for an out-of-range index.
 */
package com.tellanor.assistantchooser

class ItemsIndexedContentTypeLambda(
    private val items: List<*>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
