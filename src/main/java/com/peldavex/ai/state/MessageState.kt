/*
 * Singleton holding the message history and current draft as observable strings, both emptied at
 * construction and again by reset.
 */
package com.peldavex.ai.state

import com.peldavex.ai.state.flow.FlowLiveData

class MessageState {

    companion object {

        const val TAG = "MessageState"

        private val INSTANCE = MessageState()

        fun getInstance(): MessageState {
            return INSTANCE
        }
    }

    var history = FlowLiveData<String>()
    var draft = FlowLiveData<String>()

    init {
        history.setValue("")
        draft.setValue("")
    }

    fun reset() {
        history.setValue("")
        draft.setValue("")
    }
}
