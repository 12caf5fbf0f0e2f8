/*
 * Applies each emitted chat UI state to the fragment. It submits changed message lists, updates
 * the follow view, inspiration list and refresh layout, and toasts messages, switching servers on
 * unresolved-host errors. It also maps a pending error code to a dialog. Each error branch calls
 * clearCode before acting, except when the fragment has no context.
 */
package com.peldavex.ai.chat

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.settings.SaveDataHelper
import com.peldavex.ai.state.StateManager
import com.peldavex.ai.util.BuyMessageDialogUtils
import com.hjq.http.EasyConfig
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class ChatStateCollector(
    private val fragment: ChatFragment
) : FlowCollector<ChatContract.ChatUiState> {
    override suspend fun emit(value: ChatContract.ChatUiState) {
        handleState(value)
    }

    private suspend fun handleState(state: ChatContract.ChatUiState) {
        // The submission runs as a separate coroutine in the fragment's lifecycle scope, so the
        // rest of this state is handled without waiting for it.
        if (state.messages != fragment.adapter.currentList) {
            fragment.lifecycleScope.launch { SubmitStateOnMainCoroutine(fragment, state).run() }
        }
        state.aiInfo?.let { bean ->
            fragment.setFollowView(bean.is_follow)
            // Receiving AI info clears the global needRefresh flag.
            StateManager.needRefresh = false
        }
        state.replyForecast?.let { data ->
            if (fragment.rvInspirationList?.visibility == View.VISIBLE) {
                fragment.adapterChatInspiration.setItems(data.list?.toMutableList())
                fragment.hideLoadingSkeletonScreenChatInspiration()
                fragment.setBlurViewInputView(true)
            }
        }
        val refreshLayout = fragment.refreshLayout
        if (state.isLoadSuccess) {
            refreshLayout?.closeHeaderOrFooter()
        } else {
            refreshLayout?.finishRefresh()
        }
        // No more history also finishes the refresh, even after closeHeaderOrFooter ran above.
        if (!state.hasMore) {
            refreshLayout?.finishRefresh()
        }
        state.toastMessage?.let { msg ->
            val oldHost = EasyConfig.getInstance().server.host
            val newHost = SaveDataHelper.HostPrefs.getCurrentNewHost()
            Log.e("adasdasdsa333", "observeViewModel: ${msg.contains("Unable to resolve host")}")
            // Switch to the other server when one of the known hosts cannot be resolved
            if (msg.contains("Unable to resolve host") && (msg.contains(oldHost) || msg.contains(
                    newHost
                )
                        || msg.contains("https://support.chatservice.example/"))
            ) {
                // Unlike ChatEventCollector, this check is a substring match on the whole message,
                // so a stored server string must appear verbatim in it.
                if (oldHost == newHost) {
                    EasyConfig.getInstance().setServer("https://support.chatservice.example/")
                    Log.e("adasdasdsa222", "observeViewModel: ")
                } else {
                    EasyConfig.getInstance().setServer(newHost)
                    Log.e("adasdasdsa", "observeViewModel: ")
                }
            }
            fragment.toast(msg)
        }
        // Without an error code handling ends here; predicates are tried in order and only the
        // first match acts.
        val code = state.errorCode ?: return
        val viewModel = fragment.viewModel
        when {
            viewModel.isUnsupportedCode(code) -> {
                // A detached fragment returns here before clearCode, so the code stays set.
                val context = fragment.context ?: return
                viewModel.clearCode()
                BuyMessageDialogUtils.showBuyMessageDialog(
                    context, fragment,
                    null, "8"
                )
            }

            viewModel.isLimitErrorCode(code) -> {
                viewModel.clearCode()
                BuyMessageDialogUtils.showGoldNotEnoughDialog(fragment.context)
            }

            // A rate-limited code is cleared with nothing shown.
            viewModel.isRateLimitedCode(code) -> {
                viewModel.clearCode()
            }

            viewModel.isMemoryFullCode(code) -> {
                val context = fragment.context ?: return
                viewModel.clearCode()
                // Unlike the unsupported-code dialog, this one gets a PurchaseResultCallback and
                // the conversation id.
                BuyMessageDialogUtils.showBuyMessageDialog(
                    context, fragment,
                    PurchaseResultCallback(fragment), "10", fragment.conversationId
                )
            }

            viewModel.isFreeChatExhausted(code) -> {
                viewModel.clearCode()
                // A null free count is passed as an empty string.
                fragment.showChatFreeNumIsZeroDialog(state.freeNum ?: "")
            }

            viewModel.isBalanceErrorCode(code) -> {
                viewModel.clearCode()
                fragment.showNotEnoughCandyDialog()
            }

        }
    }
}
