/*
 * Holds one picker row: label, check state and optional subtitle.
 */
package com.telnobex.app.ui.common

data class SheetOption(val label: String, val selected: Boolean, val subtitle: String? = null)
