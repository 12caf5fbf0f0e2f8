/*
 * Holds one shared set of observable UI values: plain strings for title, subtitle, hint and
 * content, and string triples or pairs for dialog, toast, snackbar, alert and notice. Each is
 * seeded with empty strings when the object is built, and reset returns all of them to those same
 * empty values.
 */
package com.peldavex.ai.state

import com.peldavex.ai.state.flow.FlowLiveData

class CommonState {

    companion object {

        const val TAG = "CommonState"

        /**
         * Created eagerly with the companion, so every getInstance call returns this one object.
         */
        private val INSTANCE = CommonState()

        fun getInstance(): CommonState {
            return INSTANCE
        }
    }

    var title = FlowLiveData<String>()
    var subtitle = FlowLiveData<String>()
    var hint = FlowLiveData<String>()
    var content = FlowLiveData<String>()
    var dialogState = FlowLiveData<Triple<String, String, String>>()
    var toastState = FlowLiveData<Triple<String, String, String>>()
    var snackbarState = FlowLiveData<Triple<String, String, String>>()
    var alert = FlowLiveData<Pair<String, String>>()
    var notice = FlowLiveData<Pair<String, String>>()

    init {
        title.addValue("")
        subtitle.addValue("")
        hint.addValue("")
        content.addValue("")
        dialogState.addValue(Triple("", "", ""))
        toastState.addValue(Triple("", "", ""))
        snackbarState.addValue(Triple("", "", ""))
        alert.addValue(Pair("", ""))
        notice.addValue(Pair("", ""))
    }

    /**
     * Restores the same empty values init seeded, but writes them through setValue rather than
     * addValue.
     */
    fun reset() {
        title.setValue("")
        subtitle.setValue("")
        hint.setValue("")
        content.setValue("")
        dialogState.setValue(Triple("", "", ""))
        toastState.setValue(Triple("", "", ""))
        snackbarState.setValue(Triple("", "", ""))
        alert.setValue(Pair("", ""))
        notice.setValue(Pair("", ""))
    }
}
