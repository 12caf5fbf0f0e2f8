/*
 * Describes a request to the common_api/getChatModelList endpoint, with an optional ai_id set
 * through a chained setter, and the shapes of its response. The response holds three tiers of
 * model items. MergedModel.fromBean flattens them into one ordered list, where each entry carries
 * a tier label and a first-in-tier flag.
 */
package com.peldavex.ai.http.api

import android.os.Parcelable

import com.hjq.http.config.IRequestApi

import kotlinx.parcelize.Parcelize

class GetChatModelListApi : IRequestApi {
    override fun getApi(): String = "common_api/getChatModelList"

    private var ai_id: String? = null

    /**
     * Returns this so the call can be chained right after construction.
     */
    fun setAiId(ai_id: String?): GetChatModelListApi {
        this.ai_id = ai_id
        return this
    }

    data class Bean(
        var first_level: List<BeanItem>? = listOf(),
        var second_level: List<BeanItem>? = listOf(),
        var third_level: List<BeanItem>? = listOf()
    )

    /*获取模型列表*/
    @Parcelize
    data class BeanItem(
        var describe: String? = "",
        var free_num: String? = "0",
        var id: String? = "0",
        var is_exclusive: String? = "",
        var level: String? = "",
        var message_num: String? = "0",
        var money: String? = "0",
        var name: String? = "",
        var short_name: String? = "",
        var rate: String? = "0",
        var sort: String? = "0",
        var status: String? = "",
        var type: String? = "",
        var user_select: String? = "0"
    ) : Parcelable

    data class MergedModel(
        val models: List<ModelWithCategory>?
    ) {
        companion object {
            /**
             * Tiers are appended in first, second, third order. Nulls are dropped before indexing,
             * so with [null, a, b] the item a is flagged first. A null bean or null tier adds
             * nothing, so the list may be empty but is never null.
             */
            fun fromBean(bean: Bean?): MergedModel {
                val mergedList = mutableListOf<ModelWithCategory>()
                bean?.first_level?.filterNotNull()?.forEachIndexed { index, bean ->
                    // 转换网络模型为UI模型
                    mergedList.add(ModelWithCategory(bean, "专业模型", index == 0))
                }
                bean?.second_level?.filterNotNull()?.forEachIndexed { index, bean ->
                    mergedList.add(ModelWithCategory(bean, "高级模型", index == 0))
                }

                bean?.third_level?.filterNotNull()?.forEachIndexed { index, bean ->
                    mergedList.add(ModelWithCategory(bean, "旗舰模型", index == 0))
                }
                return MergedModel(mergedList)
            }
        }
    }

    /**
     * 可直接划入列表的数据结构
     */
    @Parcelize
    data class ModelWithCategory(
        val model: BeanItem,
        val category: String,
        val isFirstInCategory: Boolean // 是否为该分类的第一个模型
    ) : Parcelable

}
