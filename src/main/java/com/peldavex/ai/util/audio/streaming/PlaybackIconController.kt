/*
 * Maps each PlaybackState onto a Lottie view: a loading animation, a play animation started from
 * its first frame, or a static play icon once playback ends. Each branch that changes the view
 * cancels the running animation first, so the two animations never overlap.
 */
package com.peldavex.ai.util.audio.streaming

import com.airbnb.lottie.LottieAnimationView
import app.resource.R

/**
 * 播放图标视觉逻辑控制器
 * 监值的三态：
 * 1. 加载中：播放加载动画
 * 2. 播放中：播放音频波形动画
 * 3. 结束：默认icon
 */
class PlaybackIconController(private val lottieView: LottieAnimationView) {
    fun showState(state: PlaybackState) {
        when (state) {
            PlaybackState.LOADING -> {
                lottieView.cancelAnimation()
                lottieView.setAnimation(R.raw.home_voice_loading)
                lottieView.playAnimation()
            }

            PlaybackState.PLAYING -> {
                lottieView.cancelAnimation()
                lottieView.setAnimation(R.raw.home_voice_play)
                // Resetting progress makes the play animation start from the beginning every time
                // playback starts.
                lottieView.progress = 0f
                lottieView.playAnimation()
            }

            PlaybackState.COMPLETED -> {
                lottieView.cancelAnimation()
                // A static drawable replaces the animation, so the view returns to the default
                // icon.
                lottieView.setImageResource(R.drawable.home_voice_play_icon)
            }

            // ERROR changes nothing, so whatever the view was showing stays as it is.
            PlaybackState.ERROR -> {

            }
        }
    }

    fun stop() {
        lottieView.cancelAnimation()
    }
}
