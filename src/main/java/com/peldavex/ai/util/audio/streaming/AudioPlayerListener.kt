package com.peldavex.ai.util.audio.streaming

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Stops a message's voice when its screen goes to the background or closes, and then stops
 * observing that screen.
 */
class AudioPlayerListener(
    private val audioManager: AudioManager,
    private val soundFileName: String
) : DefaultLifecycleObserver {

    override fun onPause(owner: LifecycleOwner) {
        audioManager.stopAll()
        owner.lifecycle.removeObserver(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        audioManager.stopAll()
        owner.lifecycle.removeObserver(this)
    }
}
