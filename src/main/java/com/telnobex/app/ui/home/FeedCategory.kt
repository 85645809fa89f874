package com.telnobex.app.ui.home

import androidx.annotation.StringRes

/** A home-screen category: its label and an optional search query. */
data class FeedCategory(@StringRes val labelRes: Int, val query: String?)
