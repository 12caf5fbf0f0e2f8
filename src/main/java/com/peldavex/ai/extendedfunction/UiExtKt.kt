/*
 * Sizing helpers for views: a fixed-height spacer, dp-to-pixel conversion, system bar heights
 * looked up by platform dimen name, and a content size built from those heights.
 */
package com.peldavex.ai.extendedfunction

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes

fun Context.createSpacerView(
    userWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT,
    @DimenRes heightRes: Int? = null,
    heightPx: Int? = null
): View {
    val spacer = View(this)
    // heightPx wins over heightRes, and the height is 0 when neither is given.
    val finalHeight = heightPx ?: heightRes?.let { spacer.resources.getDimensionPixelSize(it) } ?: 0
    spacer.layoutParams = ViewGroup.LayoutParams(userWidth, finalHeight)
    return spacer
}

/**
 * The result is truncated: 3 dp at density 2.625 gives 7.875, which becomes 7.
 */
fun Int.dpToPx(context: Context): Int =
    (this * context.resources.displayMetrics.density).toInt()

fun Context.dpToPxClampedToScreen(dp: Int): Int {
    val metrics = resources.displayMetrics
    // The pixel value is capped at the screen width.
    return (dp * metrics.density).toInt().coerceAtMost(metrics.widthPixels)
}

/**
 * ✅ 获取导航栏高度（手势或三大按钮导航栏）
 */
fun Activity.getNavigationBarHeight(): Int {
    // getIdentifier returns 0 when the platform has no such dimen, and 0 is then returned as the
    // height.
    val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else 0
}

/**
 * 获取弹窗可用的内容尺寸 (高度-200px 作为上下边距)
 * @return Pair(width, height)
 */
fun Activity.getContentSize(): Pair<Int, Int> {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    val screenWidth = displayMetrics.widthPixels
    val screenHeight = displayMetrics.heightPixels

    // 获取状态栏和导航栏高度
    val statusBarHeight = getStatusBarHeight()
    val navigationBarHeight = getNavigationBarHeight()

    // 计算可用内容高度（去除状态栏、导航栏和上下边距）
    val contentHeight = screenHeight - statusBarHeight - navigationBarHeight - 200

    // Only the height is reduced: 2400 − 80 − 130 − 200 = 1990, while the width stays the full
    // screen width.
    return Pair(screenWidth, contentHeight)
}

fun Activity.getStatusBarHeight(): Int {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else 0
}
