/*
 * Describes the request for the ai/largeModelSpeechSynthesis endpoint and the shape of its reply.
 * A caller chains setText and setTimbreId on one instance, because each setter returns that same
 * object. The HTTP layer then reads getApi for the path. The nested Bean holds the reply, and its
 * addition field carries an Addition with duration and first_pkg, both kept as strings.
 */
package com.peldavex.ai.http.api

import com.hjq.http.config.IRequestApi

class AiLargeModelSpeechSynthesisApi : IRequestApi {
    override fun getApi(): String {
        return "ai/largeModelSpeechSynthesis"
    }

    /**
     * Both request fields start as null, so a value that was never set stays null rather than
     * becoming an empty string.
     */
    private var text: String? = null

    fun setText(text: String?): AiLargeModelSpeechSynthesisApi {
        this.text = text
        return this
    }

    private var timbre_id: String? = null

    fun setTimbreId(timbre_id: String?): AiLargeModelSpeechSynthesisApi {
        this.timbre_id = timbre_id
        return this
    }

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
     * Every field is nullable but defaults to 0, an empty string or a new Addition, so Bean() has
     * no nulls until a setter passes one. Data-class copy is shallow, so a copied Bean shares the
     * same Addition instance.
     */
    data class Bean(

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
