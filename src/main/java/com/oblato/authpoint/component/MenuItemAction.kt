/*
 * Callback that a PopMenu row fires with its item's itemId when it is tapped.
 */
package com.oblato.authpoint.component

interface MenuItemAction {
    fun onItemSelected(itemId: Int)
}
