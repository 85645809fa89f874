/*
 * A RecyclerView that changes only upward focus search. The default result is kept when it lies
 * within this list. Otherwise upTarget may supply a different view. Every other direction returns
 * the default search result unchanged.
 */
package com.telnobex.app.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.sequences.generateSequence

/**
 * The home feed list. When DPAD_UP would move focus to a view outside this
 * feed (or nowhere), [upTarget] may supply the view to focus instead.
 */
class FeedRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Where DPAD_UP goes when the next focusable is not inside this feed; a null
     * result keeps the default search result.
     */
    var upTarget: (() -> View?)? = null

    override fun focusSearch(focused: View, direction: Int): View? {
        val candidate = super.focusSearch(focused, direction)
        if (direction != FOCUS_UP) return candidate

        // Walks from the candidate up its parent chain to the root and matches if this list is
        // found. A null candidate counts as outside.
        val insideFeed = candidate != null &&
            generateSequence(candidate) { it.parent as? View }.any { it === this }
        if (insideFeed) return candidate

        // With no upTarget, or one returning null, the default result stands, even if it is null.
        return upTarget?.invoke() ?: candidate
    }
}
