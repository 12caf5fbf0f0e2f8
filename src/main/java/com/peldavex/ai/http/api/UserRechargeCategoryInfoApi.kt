/*
 * Describes a parameterless API request and the data classes for its result: credit balances,
 * membership and free-card flags, and three package lists. Every field is nullable and mutable,
 * with a default of "0", "", 0 or an empty list, so an instance built with no arguments holds
 * those placeholder values.
 */
package com.peldavex.ai.http.api

import android.os.Parcelable
import androidx.annotation.Keep
import com.hjq.http.config.IRequestApi
import kotlinx.parcelize.Parcelize

class UserRechargeCategoryInfoApi : IRequestApi {

    /**
     * Returns a fixed relative path; the request adds no query or body fields of its own.
     */
    override fun getApi(): String {
        return "user_recharge/categoryInfo"
    }

    /**
     * Balances are kept as strings, while the membership and card flags are Ints defaulting to 0.
     */
    data class Bean(
        var credit2: String? = "0", // 总积分
        var is_member: Int? = 0, // 是否是会员
        var is_member_expired: Int? = 0, // 会员是否过期
        var is_free_card: Int? = 0, // 是否领取了免费生图卡
        var member_end_time: String? = "",
        var member_package: List<MemberPackage>? = listOf(),
        var recharge_package: List<RechargePackage>? = listOf(),
        var card_package: List<CardPackage>? = listOf(),
        var temp_credit2: String? = "0", // 临时积分
        var perm_credit2: String? = "0", // 剩余积分
    )

    @Parcelize
    @Keep
    data class MemberPackage(
        var actual_num: String? = "0",
        var extra: String? = "", // 额外
        var id: String? = "0",
        var pay_price: String? = "", // 现价
        var show_num: String? = "0",
        var show_pay_price: String? = "",
        var show_title: String? = "",
        var title: String? = "", // 名称
        var type: String? = "", // 类型
    ) : Parcelable

    /**
     * Unlike the other two package classes, this one is not Parcelable, so it cannot be written to
     * a Parcel.
     */
    @Keep
    data class RechargePackage(
        var actual_num: String? = "0",
        var extra: String? = "",
        var id: String? = "0",
        var is_first_charge: Int? = 0,
        var pay_price: String? = "",
        var show_num: String? = "0",
        var show_pay_price: String? = "",
        var show_title: String? = "",
        var title: String? = "",
        var tips: String? = "",
        var tips1: String? = "",
        var tips2: String? = "",
        var tips3: String? = "",
        var type: String? = "",
        var is_first_tips: String? = "",
    )


    @Keep
    @Parcelize
    data class CardPackage(
        var actual_num: Int? = 0,
        var extra: String? = "",
        var first_recharge_level: String? = "",
        var id: String? = "0",
        var pay_price: String? = "",
        var product_id: String? = "",
        var show_num: String? = "0",
        var show_pay_price: String? = "",
        var show_title: String? = "",
        var title: String? = "",
        var type: String? = "",
    ) : Parcelable
}
