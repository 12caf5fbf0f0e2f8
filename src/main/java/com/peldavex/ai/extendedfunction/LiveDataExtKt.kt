/*
 * Delivers a LiveData value to a callback a single time, then detaches the observer.
 */
package com.peldavex.ai.extendedfunction

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/// 扩展函数：仅观察一次（类似 Channel）
fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, observer: (T) -> Unit) {
    // If the LiveData already holds a value, that value is delivered as soon as the owner becomes
    // active.
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            observer(value)
            removeObserver(this) // 执行后立即移除
        }
    })
}
