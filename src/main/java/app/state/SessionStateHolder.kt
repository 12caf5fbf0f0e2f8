package app.state

import com.peldavex.ai.state.MessageState
import com.peldavex.ai.state.flow.FlowLiveData

class SessionStateHolder {
    var emailText: FlowLiveData<String> = FlowLiveData()
    var tokenText: FlowLiveData<String> = FlowLiveData()

    init {
        // emailText takes MessageState's history and tokenText takes draft. The names don't match
        // their sources.
        emailText = MessageState.getInstance().history
        tokenText = MessageState.getInstance().draft
    }
}
