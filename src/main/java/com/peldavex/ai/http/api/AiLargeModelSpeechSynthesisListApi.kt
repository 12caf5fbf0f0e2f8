/*
 * Describes the request for the ai/largeModelSpeechSynthesisList endpoint, built with the same
 * chained setText and setTimbreId calls as the single-result request. Its reply type, Bean, is a
 * list of BeanItem entries, and each entry holds the same seven fields as the single-result Bean.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class AiLargeModelSpeechSynthesisListApi : IRequestApi {
    override fun getApi(): String {
        return "ai/largeModelSpeechSynthesisList"
    }

    private var text: String? = null

    fun setText(text: String?): AiLargeModelSpeechSynthesisListApi {
        this.text = text
        return this
    }

    private var timbre_id: String? = null

    fun setTimbreId(timbre_id: String?): AiLargeModelSpeechSynthesisListApi {
        this.timbre_id = timbre_id
        return this
    }

    /**
     * This is a distinct type from AiLargeModelSpeechSynthesisApi.Addition even though the fields
     * are identical, so an instance of one cannot be assigned where the other is expected.
     */
    data class Addition(

        private var duration: String? = "",

        private var first_pkg: String? = ""
    ) {

        fun getDuration() = duration

        fun getFirstPkg() = first_pkg

        fun setDuration(value: String?) {
            duration = value
        }

        fun setFirstPkg(value: String?) {
            first_pkg = value
        }
    }

    /**
     * An empty ArrayList subclass gives the list a named class with BeanItem fixed as its element
     * type. A reply with no entries yields zero items rather than null.
     */
    class Bean : ArrayList<BeanItem>()

    /**
     * The default for addition is evaluated on each construction, so each BeanItem built without
     * one gets its own Addition instead of a shared one. As a data class, its equals and hashCode
     * compare all seven properties.
     */
    data class BeanItem(

        private var addition: Addition? = Addition(),

        private var code: Int? = 0,

        private var data: String? = "",

        private var message: String? = "",

        private var operation: String? = "",

        private var reqid: String? = "",

        private var sequence: Int? = 0
    ) {

        fun getAddition() = addition

        fun getCode() = code

        fun getData() = data

        fun getMessage() = message

        fun getOperation() = operation

        fun getReqid() = reqid

        fun getSequence() = sequence

        fun setAddition(value: Addition?) {
            addition = value
        }

        fun setCode(value: Int?) {
            code = value
        }

        fun setData(value: String?) {
            data = value
        }

        fun setMessage(value: String?) {
            message = value
        }

        fun setOperation(value: String?) {
            operation = value
        }

        fun setReqid(value: String?) {
            reqid = value
        }

        fun setSequence(value: Int?) {
            sequence = value
        }
    }
}
