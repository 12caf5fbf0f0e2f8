package com.peldavex.ai.util.trigger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs the action once, delayMillis after the last trigger, in the view model's scope; triggers
 * that come sooner restart the wait.
 */
class Debouncer(private val viewModel: ViewModel, private val delayMillis: Long = 500L) {
    private var action: (() -> Unit)? = null
    private var job: Job? = null

    fun setAction(action: () -> Unit) {
        this.action = action
    }

    fun trigger() {
        job?.cancel()
        job = viewModel.viewModelScope.launch {
            delay(delayMillis)
            action?.invoke()
        }
    }
}
