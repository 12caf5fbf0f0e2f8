package app.state

import com.peldavex.ai.state.CommonState
import com.peldavex.ai.state.flow.FlowLiveData

class UiStateHolder {
    /**
     * These initial instances are replaced in init and never used.
     */
    var nameText: FlowLiveData<String> = FlowLiveData()
    var titleText: FlowLiveData<String> = FlowLiveData()
    var subtitleText: FlowLiveData<String> = FlowLiveData()
    var captionText: FlowLiveData<String> = FlowLiveData()
    var tripleA: FlowLiveData<Triple<String, String, String>> = FlowLiveData()
    var tripleB: FlowLiveData<Triple<String, String, String>> = FlowLiveData()
    var tripleC: FlowLiveData<Triple<String, String, String>> = FlowLiveData()
    var pairA: FlowLiveData<Pair<String, String>> = FlowLiveData()
    var pairB: FlowLiveData<Pair<String, String>> = FlowLiveData()

    init {
        // Names don't match sources: nameText takes title, titleText takes subtitle, subtitleText
        // takes hint and captionText takes content.
        nameText = CommonState.getInstance().title
        titleText = CommonState.getInstance().subtitle
        subtitleText = CommonState.getInstance().hint
        captionText = CommonState.getInstance().content
        // Each field takes the object CommonState.getInstance() exposes. tripleA, tripleB and
        // tripleC take dialogState, toastState and snackbarState, and pairA and pairB take alert
        // and notice.
        tripleA = CommonState.getInstance().dialogState
        tripleB = CommonState.getInstance().toastState
        tripleC = CommonState.getInstance().snackbarState
        pairA = CommonState.getInstance().alert
        pairB = CommonState.getInstance().notice
    }
}
