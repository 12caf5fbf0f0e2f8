/*
 * Renders a month grid of daily check-in cells, each showing the day number and a "+num" reward
 * badge styled by its sign-in status. The adapter is given the displayed month (currentDate) and
 * the reward text up front, and each CalendarDay supplies a date and a status code. On each bind
 * the holder first restores the badge and text styling it captured from the freshly inflated
 * layout, then applies the signed or expired style, so recycled cells do not keep another day's
 * look. Days outside the displayed month stay in the grid but are hidden.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.resource.R
import app.adapter2.BaseListAdapter
import com.hjq.shape.layout.ShapeLinearLayout
import java.util.Calendar
import java.util.Date

/**
 * Only the MONTH field of currentDate is used, to tell in-month cells from padding days; num is
 * shown verbatim after a plus sign on every cell.
 */
class DailySignAdapter(
    context: Context,
    private val currentDate: Calendar,
    private val num: String
) : BaseListAdapter<DailySignAdapter.CalendarDay>(context) {

    /**
     * signStatus is read as 1 for signed in and 2 for expired; any other value leaves the cell in
     * its default style.
     */
    data class CalendarDay(
        val date: Date, // 日期
        val signStatus: Int // 签到状态
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DailySignViewHolder {
        return DailySignViewHolder()
    }

    inner class DailySignViewHolder : BaseViewHolder(R.layout.daily_sign_item) {
        private val tvDayText by lazy { findDayText() }
        private val sllMask by lazy { findMaskLayout() }
        private val ivMask by lazy { findMaskImage() }
        private val tvMask by lazy { findMaskText() }
        /**
         * These snapshots are first read in bind before any styling call touches those views, so
         * they hold the layout's original background, icon and text colors and serve as the reset
         * point for every later bind.
         */
        private val defaultMaskBackground by lazy { sllMask?.background }
        private val defaultMaskImage by lazy { ivMask?.drawable }
        private val defaultMaskTextColors by lazy { tvMask?.textColors }
        private val defaultDayTextColors by lazy { tvDayText?.textColors }
        private fun findDayText(): TextView? {
            return findViewById(R.id.calendarDayText)
        }
        private fun findMaskLayout(): ShapeLinearLayout? {
            return findViewById(R.id.sllMask)
        }
        private fun findMaskImage(): ImageView? {
            return findViewById(R.id.ivMask)
        }
        private fun findMaskText(): TextView? {
            return findViewById(R.id.tvMask)
        }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val calendarDay = getItem(position)
            // A fresh Calendar per bind reads the date's fields in the device's default time zone,
            // the same zone the today check below uses.
            val calendar = Calendar.getInstance()

            // 将 Date 转换为 Calendar
            calendar.time = calendarDay.date

            // 显示日期
            tvDayText?.text = calendar.get(Calendar.DATE).toString()
            // For example, num "10" shows "+10" on every cell, whatever its status.
            tvMask?.text = "+$num"
            // 不属于当前月份的日期不显示
            if (calendar.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
                tvDayText?.visibility = View.VISIBLE
                sllMask?.visibility = View.VISIBLE
            } else {
                tvDayText?.visibility = View.INVISIBLE
                sllMask?.visibility = View.INVISIBLE
            }

            // 判断是否是今天
            val today = Calendar.getInstance()
            // All three fields must match the current clock; comparing the day number alone would
            // also mark the same date in other months as today.
            val isToday = calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                    calendar.get(Calendar.DATE) == today.get(Calendar.DATE)

            // 如果是今日，显示 "今日"
            if (isToday) {
                // This overwrites the day number set above, so today's cell shows the label
                // instead of its date.
                tvDayText?.text = getString(R.string.chat_time_today)
            }

            // Restoring the defaults before the status switch matters because holders are reused:
            // without it, a cell bound earlier as signed would keep its tint and success icon when
            // rebound to an unsigned day.
            sllMask?.background = defaultMaskBackground
            ivMask?.setImageDrawable(defaultMaskImage)
            defaultMaskTextColors?.let { tvMask?.setTextColor(it) }
            defaultDayTextColors?.let { tvDayText?.setTextColor(it) }

            // 根据 signStatus 设置背景和样式
            when (calendarDay.signStatus) {
                // 已签到
                1 -> {
                    // Signed style: tinted fill, no outline, dark badge text, success icon and a
                    // dimmed day number, the same dimmed day color that expired cells use.
                    sllMask?.shapeDrawableBuilder?.setSolidColor(
                        ContextCompat.getColor(
                            context,
                            R.color.cr_f1e8_50
                        )
                    )
                        ?.setStrokeGradientColors(
                            ContextCompat.getColor(
                                context,
                                R.color.transparent
                            ),
                            ContextCompat.getColor(
                                context,
                                R.color.transparent
                            )
                        )?.intoBackground()

                    tvMask?.setTextColor(ContextCompat.getColor(context, R.color.cr_111827))
                    ivMask?.setImageResource(R.drawable.sign_in_successfully_icon)
                    tvDayText?.setTextColor(ContextCompat.getColor(context, R.color.cr_d1d5db_50))
                }

                // 已过期（今日除外）
                2 -> {
                    // Today's cell never gets the expired style, even with status 2. It keeps
                    // the default style.
                    if (!isToday) {
                        // Expired cells get a faint white fill, half-transparent badge text and
                        // the expired coin icon.
                        sllMask?.shapeDrawableBuilder?.setSolidColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white10
                            )
                        )
                            ?.setStrokeGradientColors(
                                ContextCompat.getColor(
                                    context,
                                    R.color.transparent
                                ),
                                ContextCompat.getColor(
                                    context,
                                    R.color.transparent
                                )
                            )?.intoBackground()

                        tvMask?.setTextColor(ContextCompat.getColor(context, R.color.white50))
                        ivMask?.setImageResource(R.mipmap.gold_expired_icon)
                        tvDayText?.setTextColor(ContextCompat.getColor(context, R.color.cr_d1d5db_50))
                    }
                }
            }
        }
    }
}
