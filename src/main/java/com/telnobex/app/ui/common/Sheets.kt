/*
 * Builds bottom-sheet dialogs whose rows go into a vertical container. show inflates the
 * container, lets the caller fill it through build, then opens the sheet fully expanded. addRow
 * inflates and attaches one row. pick combines the two, turning a list of SheetOption into rows,
 * with the selected ones checked, that report the tapped index.
 */
package com.telnobex.app.ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.telnobex.app.databinding.ItemSheetRowBinding
import com.telnobex.app.databinding.SheetContainerBinding

/**
 * Shared builder for the app's bottom-sheet pickers.
 */
object Sheets {

    /** Shows a sheet with [title] and rows built from [build]; returns the dialog. */
    fun show(
        context: Context,
        title: String,
        build: (container: LinearLayout, dialog: BottomSheetDialog) -> Unit
    ): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        val container = SheetContainerBinding.inflate(LayoutInflater.from(context))
        container.sheetTitle.text = title
        // Rows are added before setContentView, and build also receives the dialog so that row
        // handlers can dismiss it.
        build(container.sheetRows, dialog)
        dialog.setContentView(container.root)
        // Skipping the collapsed state and starting expanded opens the sheet at full height, and a
        // downward drag hides it instead of leaving it half open.
        dialog.behavior.skipCollapsed = true
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.show()
        return dialog
    }

    /**
     * Adds a row: optional leading icon, title + optional subtitle, and a
     * trailing check icon when [checked]. If [switchState] is non-null a
     * (read-only) switch is shown. Tapping the row runs [onClick] — callers
     * dismiss the dialog themselves as appropriate.
     */
    fun addRow(
        parent: LinearLayout,
        @DrawableRes icon: Int?,
        title: String,
        subtitle: String? = null,
        checked: Boolean = false,
        switchState: Boolean? = null,
        onClick: (View) -> Unit
    ): ItemSheetRowBinding {
        val row = ItemSheetRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // INVISIBLE rather than GONE keeps the icon's space in the row.
        if (icon != null) row.rowIcon.setImageResource(icon) else row.rowIcon.visibility = View.INVISIBLE
        row.rowTitle.text = title
        // A null or blank subtitle hides that line.
        row.rowSub.isGone = subtitle.isNullOrBlank()
        row.rowSub.text = subtitle
        row.rowCheck.isGone = !checked
        if (switchState != null) {
            row.rowSwitch.isVisible = true
            row.rowSwitch.isChecked = switchState
            // The switch only displays switchState, so taps on it reach the row's onClick instead.
            row.rowSwitch.isClickable = false
        }
        row.root.setOnClickListener(onClick)
        parent.addView(row.root)
        return row
    }

    /** Convenience picker: a titled list of options with the chosen one checked. */
    fun pick(
        context: Context,
        title: String,
        options: List<SheetOption>,
        onPick: (index: Int) -> Unit
    ) {
        show(context, title) { container, dialog ->
            options.forEachIndexed { i, opt ->
                addRow(container, null, opt.label, opt.subtitle, checked = opt.selected) {
                    // The sheet is dismissed before onPick runs, and i is the option's position in
                    // options.
                    dialog.dismiss(); onPick(i)
                }
            }
        }
    }
}
