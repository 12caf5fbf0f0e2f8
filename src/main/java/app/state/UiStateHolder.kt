package app.state

import com.peldavex.ai.state.CommonState
import com.peldavex.ai.state.flow.FlowLiveData

class UiStateHolder {
    /**
     * These initial instances are replaced in init and never used.
     */
    private var nameText: FlowLiveData<String> = FlowLiveData()
    private var titleText: FlowLiveData<String> = FlowLiveData()
    private var subtitleText: FlowLiveData<String> = FlowLiveData()
    private var captionText: FlowLiveData<String> = FlowLiveData()
    private var tripleA: FlowLiveData<Triple<String, String, String>> = FlowLiveData()
    private var tripleB: FlowLiveData<Triple<String, String, String>> = FlowLiveData()
    private var tripleC: FlowLiveData<Triple<String, String, String>> = FlowLiveData()
    private var pairA: FlowLiveData<Pair<String, String>> = FlowLiveData()
    private var pairB: FlowLiveData<Pair<String, String>> = FlowLiveData()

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

    fun getCaptionText(): FlowLiveData<String> {
        return captionText
    }
    fun getNameText(): FlowLiveData<String> {
        return nameText
    }
    fun getPairB(): FlowLiveData<Pair<String, String>> {
        return pairB
    }
    fun getTripleA(): FlowLiveData<Triple<String, String, String>> {
        return tripleA
    }
    fun getTitleText(): FlowLiveData<String> {
        return titleText
    }
    fun getSubtitleText(): FlowLiveData<String> {
        return subtitleText
    }
    fun getPairA(): FlowLiveData<Pair<String, String>> {
        return pairA
    }
    fun getTripleB(): FlowLiveData<Triple<String, String, String>> {
        return tripleB
    }
    fun getTripleC(): FlowLiveData<Triple<String, String, String>> {
        return tripleC
    }
    /**
     * Setters only swap this holder's reference. CommonState is untouched, and observers stay on
     * the old object.
     */
    fun setCaptionText(captionText: FlowLiveData<String>) {
        this.captionText = captionText
    }
    fun setNameText(nameText: FlowLiveData<String>) {
        this.nameText = nameText
    }
    fun setPairB(pairB: FlowLiveData<Pair<String, String>>) {
        this.pairB = pairB
    }
    fun setTripleA(tripleA: FlowLiveData<Triple<String, String, String>>) {
        this.tripleA = tripleA
    }
    fun setTitleText(titleText: FlowLiveData<String>) {
        this.titleText = titleText
    }
    fun setSubtitleText(subtitleText: FlowLiveData<String>) {
        this.subtitleText = subtitleText
    }
    fun setPairA(pairA: FlowLiveData<Pair<String, String>>) {
        this.pairA = pairA
    }
    fun setTripleB(tripleB: FlowLiveData<Triple<String, String, String>>) {
        this.tripleB = tripleB
    }
    fun setTripleC(tripleC: FlowLiveData<Triple<String, String, String>>) {
        this.tripleC = tripleC
    }
}
