/*
 * Ties a StreamingAudioPlayer to a lifecycle owner: on pause or destroy it releases the player and
 * has AudioPlayerManagerBeta2 stop and remove the entry for the same tag, while resume does
 * nothing.
 */
package com.peldavex.ai.util.audio.streaming.beta2

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class PlayerLifecycleObserver(
    private val player: StreamingAudioPlayer,
    private val tag: String
) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(owner: LifecycleOwner) {
        onDestroy(owner, null)
    }

    /**
     * Shared teardown; the annotated handler passes null, and the bundle is never read.
     */
    fun onDestroy(owner: LifecycleOwner, bundle: Bundle?) {
        player.release()
        AudioPlayerManagerBeta2.stopAndRemove(tag)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        player.release()
        AudioPlayerManagerBeta2.stopAndRemove(tag)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
    }
}
