/*
 * Dismisses the input whenever the attached RecyclerView's scroll state changes, both when
 * scrolling starts and when it stops.
 */
package com.peldavex.ai.chat

import androidx.recyclerview.widget.RecyclerView
import input.InputHelper

class ScrollStateListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(
        recyclerView: RecyclerView,
        newState: Int
    ) {
        InputHelper.dismissInput()
    }
}
