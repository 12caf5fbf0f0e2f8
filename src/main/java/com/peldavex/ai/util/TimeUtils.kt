/*
 * Formats durations, clock times and dates for display and parses date strings. It uses the
 * application context from ActivityStack for localized unit labels and the system locale. Fixed
 * patterns use Locale.US so digits and separators do not vary; only the weekday names in
 * formatRelativeDate follow the device locale. Each call builds its own Calendar and
 * SimpleDateFormat, so nothing is shared between calls.
 */
package com.peldavex.ai.util

import android.content.Context
import app.core.ActivityStack
import app.resource.AppResIds.StringRes
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {

    // 时间的毫秒数
    const val MINUTE_MILLIS: Long = 60000     // 分 ,
    const val HOUR_MILLIS: Long = 3600000     //时 ,
    const val DAY_MILLIS: Long = 86400000    //天 ,
    const val WEEK_MILLIS: Long = 604800000   //周 ,
    const val MONTH_MILLIS: Long = 2678400000//月 ,
    const val YEAR_MILLIS: Long = 32140800000  //年 ,

    /**
     * 时长格式化
     *  8秒,5分8秒,2时4分8秒,
     */
    fun formatDuration(duration: Long): String {
        // The input is in seconds, unlike the millisecond constants above. Values up to 60 print
        // as seconds only. For example, 125 gives 2 minutes and 5 seconds, and 3725 gives 1 hour,
        // 2 minutes and 5 seconds, each number followed by its short unit string.
        val context = ActivityStack.getInstance().getApplication()
        var tT = "$duration${context.getString(StringRes.date_second_short)}"
        if (duration > 60) {
            val s = duration % 60

            val min = duration / 60
            tT = "$min${context.getString(StringRes.date_minute_short)}${s}${context.getString(StringRes.date_second_short)}"
            if (min > 60) {
                val m = min % 60
                val h = min / 60
                tT = "$h${context.getString(StringRes.date_hour_short)}$m${context.getString(StringRes.date_minute_short)}$s${context.getString(StringRes.date_second_short)}"
                if (h % 24 == 0L) {
                    tT = "${h / 24}${context.getString(StringRes.date_day_short)}"
                } else if (h > 24) {
                    tT = "${h / 24}${context.getString(StringRes.date_day_short)}${h % 24}${context.getString(StringRes.date_hour_short)}$m${context.getString(StringRes.date_minute_short)}$s${context.getString(StringRes.date_second_short)}"
                }
            }
        }
        return tT
    }

    /**
     * 时长格式化 到秒
     */
    fun formatSeconds(seconds: Int): String {
        // Each part is zero-padded to two digits, and hours appear only when nonzero: 5 gives
        // 00:05, 65 gives 01:05 and 3725 gives 01:02:05.
        val s = seconds % 60


        val sTT: String
        val sMin: String
        val sHou: String
        val min = seconds / 60 // 分钟
        if (min > 0) {
            val m = min % 60
            val h = min / 60
            if (h > 0) {
                sHou = if (h >= 10) h.toString() else "0$h"
                sMin = if (m >= 10) m.toString() else "0$m"
                sTT = if (s >= 10) s.toString() else "0$s"
                return "$sHou:$sMin:$sTT"
            } else {
                sMin = if (m >= 10) m.toString() else "0$m"
                sTT = if (s >= 10) s.toString() else "0$s"
                return "$sMin:$sTT"
            }
        } else {
            sTT = if (s >= 10) s.toString() else "0$s"
            return "00:$sTT"
        }
    }

    /**
     * 通用时间格式
     */
    fun formatClockTime(time: Date?): String {
        if (time == null) {
            return ""
        }
        // %tR prints 24-hour HH:MM.
        return String.format(Locale.US, "%tR", time)
    }

    /**
     * 获取系统语言
     */
    fun getLocale(context: Context): Locale {
        val config = context.getResources().getConfiguration()
        // Takes the first entry of the configuration's locale list, the highest-priority locale.
        return config.locales.get(0)
    }

    /**
     * 时间格式转长整型
     */
    fun parseDate(timeStr: String?, dateFormat: String?): Long {
        val sdf = SimpleDateFormat(dateFormat, Locale.US)
        var date = Date()
        try {
            // An unparsable string yields the current time rather than an error.
            date = sdf.parse(timeStr)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }

    /**
     * 自动根据日期远近格式化日期
     *
     * 当天
     * 周内日期
     * 年内日期
     * 更早
     */
    fun formatRelativeDate(time: Date?): String {
        if (time == null) {
            return ""
        }

        val context = ActivityStack.getInstance().getApplication()
        val locale = if (context == null) Locale.getDefault() else getLocale(context)

        // Three boundaries are computed for now: midnight today, midnight on the Sunday that
        // starts this week, and midnight on January 1. setFirstDayOfWeek comes before setting
        // DAY_OF_WEEK so that the Sunday falls on or before today.
        val appCal = Calendar.getInstance()
        appCal.set(Calendar.HOUR_OF_DAY, 0)
        appCal.set(Calendar.MINUTE, 0)
        appCal.set(Calendar.SECOND, 0)
        appCal.set(Calendar.MILLISECOND, 0)

        val weekCal = Calendar.getInstance()
        weekCal.setFirstDayOfWeek(Calendar.SUNDAY)
        weekCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY)
        weekCal.set(Calendar.HOUR_OF_DAY, 0)
        weekCal.set(Calendar.MINUTE, 0)
        weekCal.set(Calendar.SECOND, 0)
        weekCal.set(Calendar.MILLISECOND, 0)

        val yearCal = Calendar.getInstance()
        yearCal.set(Calendar.DAY_OF_YEAR, 1)
        yearCal.set(Calendar.HOUR_OF_DAY, 0)
        yearCal.set(Calendar.MINUTE, 0)
        yearCal.set(Calendar.SECOND, 0)
        yearCal.set(Calendar.MILLISECOND, 0)

        val appOffset = appCal.getTimeInMillis()
        val weekOffset = weekCal.getTimeInMillis()
        val yearOffset = yearCal.getTimeInMillis()
        val timeOffset = time.time

        var tTimeStr: String
        // Checks run oldest first. Anything before this year gives MM/dd/yy, earlier this year but
        // before this week gives MM/dd, earlier this week gives the full weekday name in the
        // device locale, and today gives HH:MM. On a Sunday the week and day boundaries coincide,
        // so no weekday form appears. In early January a week start in the previous year sends
        // those days to the MM/dd/yy branch.
        if (timeOffset < yearOffset) {
            tTimeStr = String.format(Locale.US, "%tD", time)
        } else if (timeOffset < weekOffset) {
            tTimeStr = String.format(Locale.US, "%1\$tm/%1\$td", time)
        } else if (timeOffset < appOffset) {
            tTimeStr = String.format(locale, "%tA", time)
        } else {
            tTimeStr = String.format(Locale.US, "%tR", time)
        }
        return tTimeStr
    }

    /**日期按格式转字符串
     */
    fun formatDate(date: Date?, format: String?): String {
        // The pattern is applied with Locale.US, so month and day names come out in English.
        return SimpleDateFormat(format, Locale.US).format(date)
    }
}
