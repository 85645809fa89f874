/*
 * Adds system bar insets to a view's top or bottom padding. The padding captured when the helper
 * is called serves as a fixed base, so repeated dispatches never stack. Insets are then requested
 * at once, or when the view first attaches.
 */
package com.telnobex.app.util

import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

/**
 * Applies system-bar (top) insets to this view's top padding, preserving the
 * XML-authored padding.
 */
fun View.applyTopSystemBarInset() {
    val initialTop = paddingTop
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.updatePadding(top = initialTop + bars.top)
        insets
    }
    requestInsetsWhenReady()
}

/**
 * Applies system-bar (bottom) insets to this view's bottom padding, preserving
 * the XML-authored padding.
 */
fun View.applyBottomSystemBarInset() {
    val initialBottom = paddingBottom
    // Setting this listener replaces any earlier one on the view, so calling both helpers on one
    // view keeps only the bottom handling.
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.updatePadding(bottom = initialBottom + bars.bottom)
        insets
    }
    requestInsetsWhenReady()
}

/**
 * Inset listeners only fire when insets are dispatched to the view. If this
 * view isn't attached yet, requesting here is a no-op, so defer it until the
 * view attaches and then pull fresh insets.
 */
private fun View.requestInsetsWhenReady() {
    if (isAttachedToWindow) {
        ViewCompat.requestApplyInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                ViewCompat.requestApplyInsets(v)
                // The listener removes itself after the first attach, so later reattachments do
                // not request insets again.
                v.removeOnAttachStateChangeListener(this)
            }
            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}
