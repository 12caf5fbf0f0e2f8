/*
 * Stores a purchase dialog's returned string as memory_total_slot of the current state's AI info,
 * when present.
 */
package com.peldavex.ai.chat

import com.peldavex.ai.util.BuyMessageDialogUtils

class PurchaseResultCallback(
    private val fragment: ChatFragment
) : BuyMessageDialogUtils.BuyListener {
    override fun onSuccess() {
    }

    override fun onResult(s: String?) {
        val viewModel = fragment.viewModel
        viewModel.state.value.aiInfo?.memory_total_slot = s
    }
}
