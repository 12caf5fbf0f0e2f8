package com.peldavex.ai.util.audio.streaming

/**
 * The play icon's states for one voice message: loading (fetching or converting), playing,
 * completed (idle again) and error.
 */
enum class PlaybackState {
    LOADING,
    PLAYING,
    COMPLETED,
    ERROR
}
