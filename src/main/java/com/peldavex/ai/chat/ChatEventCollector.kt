/*
 * Reacts to one-off chat effects from the view model by scrolling to the end, showing or hiding
 * the loading dialog, or toasting a message. Before a message is toasted, an unresolved-host error
 * naming a known server switches the shared HTTP client to the other server.
 */
package com.peldavex.ai.chat

import com.hjq.http.EasyConfig
import app.settings.SaveDataHelper
import kotlinx.coroutines.flow.FlowCollector

class ChatEventCollector(
    private val fragment: ChatFragment
) : FlowCollector<ChatContract.ChatEffect> {
    override suspend fun emit(value: ChatContract.ChatEffect) {
        handleEvent(value)
    }

    private suspend fun handleEvent(event: ChatContract.ChatEffect) {
        when (event) {
            ChatContract.ChatEffect.None -> Unit
            is ChatContract.ChatEffect.ScrollToBottom -> if (event.shouldScroll) fragment.scrollToEnd()
            is ChatContract.ChatEffect.ChatEffectMessage -> {
                val msg = event.message
                if (msg.contains("Unable to resolve host")) {
                    val oldHost = EasyConfig.getInstance().server.host
                    val newHost = SaveDataHelper.HostPrefs.getCurrentNewHost()
                    val hostRegex = "Unable to resolve host \"([^\"]+)\"".toRegex()
                    // A message with no quoted host gives no match, and then the server is left
                    // alone.
                    val hostMatch = hostRegex.find(msg)
                    
                    // Switch to the other server when the unresolved host is one of the known ones
                    hostMatch?.let {
                        val extractedHost = "https://${it.groupValues[1]}/"
                        if (extractedHost == oldHost || extractedHost == newHost || extractedHost == "https://support.chatservice.example/") {
                            // When the current and saved new hosts are equal, there is no second
                            // saved host to try, so the fixed fallback server is used.
                            if (oldHost == newHost) {
                                EasyConfig.getInstance().setServer("https://support.chatservice.example/")
                            } else {
                                EasyConfig.getInstance().setServer(newHost)
                            }
                        }
                    }
                }
                // The message is shown whether or not the server was switched.
                fragment.toast(msg)
            }
            is ChatContract.ChatEffect.Loading -> if (event.show) fragment.showDialog() else fragment.hideDialog()
        }
    }
}
