/*
 * Shows the current month as a Monday-first sign-in grid and lets the user sign in for today.
 * initData starts the sign-date request and draws the calendar at once from an empty
 * signStatusMap. When the request returns, its callback fills the map, sets getNum and redraws. A
 * confirm click posts the sign-in, and on success onDateClick writes today into the same map and
 * redraws. Every redraw goes through setupCalendar, which rebuilds the day list from signStatusMap
 * and currentDate.
 */
package com.peldavex.ai.ui.activity

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DailySignAdapter
import app.resource.R
import app.settings.BaseSimpleAdapter
import com.peldavex.ai.app.AppActivity
import com.peldavex.ai.http.api.SignDateApi
import com.peldavex.ai.http.api.SignSignInApi
import com.peldavex.ai.http.model.HttpData
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallbackProxy
import com.hjq.shape.view.ShapeTextView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DailySignActivity : AppActivity() {
    
    private val calendarRecyclerView by lazy { findViewById<RecyclerView>(R.id.calendarRecyclerView) }
    private val monthYearText by lazy { findViewById<TextView>(R.id.monthYearText) }
    private val tvBtnConfirm by lazy { findViewById<ShapeTextView>(R.id.tvBtnConfirm) }
    /**
     * Set when the activity is created, and no method here moves it, so the grid and the title
     * show the month in which the screen was opened.
     */
    private val currentDate = Calendar.getInstance()
    /**
     * Builds the yyyy-MM-dd keys of signStatusMap; every lookup and write formats dates with this
     * same pattern so the keys match.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    
    // 使用Map在内存中存储签到数据
    private val signStatusMap = mutableMapOf<String, Int>()
    private var calendarAdapter: DailySignAdapter? = null
    /**
     * Passed to each new DailySignAdapter; it stays "10" until the sign-date response replaces it,
     * and becomes "30" when that response has no get_num.
     */
    private var getNum: String = "10"
    
    override fun getLayoutId(): Int {
        return R.layout.daily_sign_activity
    }
    
    override fun initView() {
        setOnClickListener(R.id.tvBtnConfirm)
        // 设置日历布局，使用7列网格布局（每周7天）
        calendarRecyclerView?.layoutManager = GridLayoutManager(this, 7)
        // 添加项目间距
        val spacing = resources.getDimension(app.resource.R.dimen.dp_6).toInt()
        calendarRecyclerView?.addItemDecoration(BaseSimpleAdapter(spacing, false))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvBtnConfirm -> {
                // The button label doubles as the signed-in flag: once setTvBtnConfirmView has set
                // it, clicks send no request, even though the view is also disabled.
                if(tvBtnConfirm?.text == getString(R.string.sign_daily_signed)){
                    return
                }else{
                    EasyHttp.post(this)
                        .api(SignSignInApi())
                        .request(object : HttpCallbackProxy<HttpData<Any>>(this) {
                            override fun onHttpSuccess(result: HttpData<Any>) {
                                if (result.isSuccess()){
                                    // Only a successful sign-in response marks today; the local
                                    // map is updated without fetching the sign dates again.
                                    onDateClick(Date())
                                }
                            }
                        })
                }
            }
        }
    }

    override fun initData() {
        //加载签到数据
        initSignData()
        // initSignData is asynchronous, so setupCalendar draws the grid here before any sign data
        // arrives, and past days of this month show status 2 until the response redraws them.
        updateMonthYearText()
        setupCalendar()
    }
    
    // 获取月份的所有日期，包括前后月份的日期以形成完整的周
    private fun getDaysInMonth(calendar: Calendar): List<DailySignAdapter.CalendarDay> {
        val days = mutableListOf<DailySignAdapter.CalendarDay>()
        
        // 创建日历的副本，设置为当月第一天
        val firstDay = calendar.clone() as Calendar
        firstDay.set(Calendar.DAY_OF_MONTH, 1)
        
        // 获取第一天是周几
        val firstDayOfWeek = firstDay.get(Calendar.DAY_OF_WEEK)
        // 调整为周一为一周的第一天的索引
        val dayOfWeekIndex = (firstDayOfWeek + 5) % 7 // 周一=0, 周二=1, ..., 周日=6
        
        // 前一个月的天数填充
        val daysInPreviousMonth = dayOfWeekIndex // 需要填充的前一个月天数
        if (daysInPreviousMonth > 0) {
            // 将日历设置为前一个月
            firstDay.add(Calendar.DAY_OF_MONTH, -dayOfWeekIndex)
            
            // 添加前一个月的日期
            for (i in 0 until daysInPreviousMonth) {
                val date = firstDay.time
                val dateString = dateFormat.format(date)
                val status = signStatusMap[dateString] ?: 0
                days.add(DailySignAdapter.CalendarDay(date, status))
                firstDay.add(Calendar.DAY_OF_MONTH, 1)
            }
        } else {
            // 如果不需要前一个月的日期，将firstDay重置到当月第一天
            firstDay.set(Calendar.DAY_OF_MONTH, 1)
        }
        
        // 添加当月的所有日期
        val daysInCurrentMonth = calendar.getActualMaximum(Calendar.DATE)
        for (i in 0 until daysInCurrentMonth) {
            val date = firstDay.time
            val dateString = dateFormat.format(date)
            var status = signStatusMap[dateString] ?: 0
            // 当月已过去且未签到的日期标记为状态2
            if (date.before(Date()) && dateString != dateFormat.format(Date()) && status != 1 && firstDay.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)) {
                status = 2
            }
            days.add(DailySignAdapter.CalendarDay(date, status))
            firstDay.add(Calendar.DAY_OF_MONTH, 1)
        }
        
        // 填充下个月的日期，确保总共有5或6周
        val totalCells = daysInPreviousMonth + daysInCurrentMonth
        val remainingCellsInLastRow = totalCells % 7
        // Fills out the last week, then enforces at least 35 cells. A 30-day month starting
        // Wednesday gives 2+30=32, remainder 4, 3 fillers, 35 cells. A 28-day month starting
        // Monday gives 28 with no remainder, so maxOf adds a whole extra week. A 31-day month
        // starting Sunday gives 6+31=37 and 5 fillers, 42 cells.
        val cellsToFill = if (remainingCellsInLastRow > 0) 7 - remainingCellsInLastRow else 0
        val minCells = 35 // 至少5周
        val cellsNeeded = maxOf(totalCells + cellsToFill, minCells)
        
        // Resets to the month's last day so the loop can add one day before reading each trailing
        // cell; like the leading cells, trailing days keep only map statuses and never get status
        // 2.
        firstDay.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), daysInCurrentMonth)
        for (i in totalCells until cellsNeeded) {
            firstDay.add(Calendar.DAY_OF_MONTH, 1)
            val date = firstDay.time
            val dateString = dateFormat.format(date)
            val status = signStatusMap[dateString] ?: 0
            days.add(DailySignAdapter.CalendarDay(date, status))
        }
        
        return days
    }

    
    private fun initSignData() {
        EasyHttp.get(this)
            .api(SignDateApi())
            .request(object : HttpCallbackProxy<HttpData<SignDateApi.Bean>>(this) {
                override fun onHttpSuccess(result: HttpData<SignDateApi.Bean>) {
                    if (result.isSuccess()){
                        // Each returned date string is stored as signed (status 1); existing
                        // entries are not cleared.
                        result.getData()?.data?.forEach { date ->
                            // 设置日期为已签到
                            signStatusMap[date ?: ""] = 1
                        }

                        // Any able_sign value other than 1 locks the button as already signed.
                        if(result.getData()?.able_sign != 1){
                            setTvBtnConfirmView()
                        }

                        getNum = result.getData()?.get_num ?: "30"
                        
                        // 更新日历显示
                        setupCalendar()
                    }
                }
            })
    }
    
    // 日期点击处理，当前月份的日期标记为已签到
    private fun onDateClick(date: Date) {
        val dateString = dateFormat.format(date)
        //判断选中日期的月份,并标记状态
        val selectedCalendar = Calendar.getInstance()
        selectedCalendar.time = date
        
        val selectedMonth = selectedCalendar.get(Calendar.MONTH)
        val currentMonth = currentDate.get(Calendar.MONTH)
        
        // Today is recorded only when it falls in currentDate's month; if the month has rolled
        // over since the screen opened, nothing is marked, no toast is shown and the button stays
        // enabled.
        if (selectedMonth == currentMonth) {
            //签到成功
            signStatusMap[dateString] = 1
            setupCalendar()
            toastSuccess(getString(R.string.toast_sign_success))
            setTvBtnConfirmView()
        }
    }
    
    private fun setTvBtnConfirmView(){
        tvBtnConfirm?.setEnabled(false)
        tvBtnConfirm?.setTextColor(ContextCompat.getColor(this, R.color.white50))
        tvBtnConfirm?.text = getString(R.string.sign_daily_signed)
    }

    private fun setupCalendar() {
        val days = getDaysInMonth(currentDate)
        // 传递getNum参数给DailySignAdapter
        calendarAdapter = DailySignAdapter(this, currentDate, getNum);
        calendarRecyclerView?.adapter = calendarAdapter
        calendarAdapter?.setItems(days.toMutableList())
    }
    
    private fun updateMonthYearText() {
        // MMMM gives the full month name in the device's default locale.
        val format = SimpleDateFormat("yyyy MMMM", Locale.getDefault())
        monthYearText?.text = format.format(currentDate.time)
    }
}
