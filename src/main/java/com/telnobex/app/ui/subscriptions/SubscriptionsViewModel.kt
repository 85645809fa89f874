package com.telnobex.app.ui.subscriptions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telnobex.app.di.ServiceLocator
import com.telnobex.app.kids.KidsMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

/**
 * Subscriptions: the latest videos from every followed channel. It does not
 * refresh on open — it loads only when the cache is stale (the followed-channel
 * set changed) or a refresh is requested.
 */
class SubscriptionsViewModel(app: Application) : AndroidViewModel(app) {
    private val store = ServiceLocator.subscriptionStore
    private val repository = ServiceLocator.subscriptionRepository

    private val _state = MutableStateFlow(SubscriptionsState(channelCount = store.all().size))
    val state: StateFlow<SubscriptionsState> = _state.asStateFlow()

    /** URLs of the channels the last refresh covered, so we know when the cache is stale. */
    private var loadedChannelKey: String? = null
    private var job: Job? = null

    init {
        // Rebuild the feed whenever Kids Mode flips; drop(1) skips the value current at startup.
        viewModelScope.launch { KidsMode.enabled.drop(1).collect { refresh() } }
    }

    /** Opening the tab: refetch only if the followed set changed since the last load. */
    fun loadIfStale() {
        val key = store.all().joinToString("|") { it.url }
        if (key != loadedChannelKey) refresh()
    }

    /** Force a refetch of every followed channel. */
    fun refresh() {
        val channels = store.all()
        loadedChannelKey = channels.joinToString("|") { it.url }
        job?.cancel()
        if (channels.isEmpty()) {
            _state.value = SubscriptionsState()
            return
        }
        _state.value = _state.value.copy(loading = true, channelCount = channels.size, failed = false)
        job = viewModelScope.launch {
            val videos = repository.latest(channels)
            _state.value = SubscriptionsState(
                loading = false,
                channelCount = channels.size,
                videos = videos,
                failed = videos.isEmpty(),
            )
        }
    }
}
