package app.state

import com.peldavex.ai.state.MessageState
import com.peldavex.ai.state.flow.FlowLiveData

class SessionStateHolder {
    private var emailText: FlowLiveData<String> = FlowLiveData()
    private var tokenText: FlowLiveData<String> = FlowLiveData()

    init {
        // emailText takes MessageState's history and tokenText takes draft. The names don't match
        // their sources.
        emailText = MessageState.getInstance().history
        tokenText = MessageState.getInstance().draft
    }

    fun getEmailText(): FlowLiveData<String> {
        return emailText
    }
    fun getTokenText(): FlowLiveData<String> {
        return tokenText
    }
    /**
     * This replaces only the local reference, and MessageState is unchanged.
     */
    fun setEmailText(emailText: FlowLiveData<String>) {
        this.emailText = emailText
    }
    fun setTokenText(tokenText: FlowLiveData<String>) {
        this.tokenText = tokenText
    }
}
