/*
 * Replaces whatever fragment is in a container with a new one and, by default, adds the change to
 * the back stack so that Back restores the previous fragment.
 */
package com.peldavex.ai.extendedfunction

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * 定义FragmentManager的扩展函数，用于简化Fragment的替换操作。
 * @param containerId 容器布局的ID，Fragment将被放置在这个容器中。
 * @param fragment 需要被替换显示的Fragment实例。
 * @param addToBackStack 默认为true，表示是否将此次事务加入返回栈，从而支持回退操作。
 */
fun FragmentManager.replaceFragment(
    containerId: Int,
    fragment: Fragment,
    addToBackStack: Boolean = true
) {
    val transaction = beginTransaction().replace(containerId, fragment)
    if (addToBackStack) {
        transaction.addToBackStack(null)
    }
    transaction.commit()
}
