/*
 * Failure categories shared by search and channel page fetch outcomes.
 */
package com.telnobex.app.data.repository

enum class SearchError { NETWORK, RATE_LIMITED, RESTRICTED, UNKNOWN }
