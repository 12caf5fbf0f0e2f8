/*
 * Shows one adjustable ruler per AddSoundRemixingSetBean. Type "0" rows use a scale from -5 to 5;
 * other rows use a scale from 5 to 15 counted in tenths of a multiplier. bind seeds the ruler from
 * bean.value and attaches the indicator views. It also installs a listener that writes each new
 * ruler value back into bean.value as text, so the list items hold the edited settings.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.adapter2.BaseListAdapter
import app.resource.R
import com.peldavex.ai.bean.AddSoundRemixingSetBean
import com.peldavex.ai.widget.rulerview.ScaleRulerView
import com.tencent.bugly.crashreport.CrashReport
import java.util.Locale
import kotlin.math.roundToInt

/**
 *    desc   : 编辑音调或者节奏适配器
 */
class SoundRemixingSetAdapter(context: Context): BaseListAdapter<AddSoundRemixingSetBean>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundRemixingSetViewHolder {
        return SoundRemixingSetViewHolder()
    }

    inner class SoundRemixingSetViewHolder : BaseViewHolder(R.layout.add_sound_remixing_set_item) {
        val valueIndicatorLayout by lazy { findViewById<CardView>(R.id.cvValueIndicatorLayout) }
        private val valueIndicator by lazy { findViewById<TextView>(R.id.tvValueIndicator) }
        val scaleRuler by lazy { findViewById<ScaleRulerView>(R.id.scaleRuler) }
        val nameStart by lazy { findViewById<TextView>(R.id.tvNameStart) }
        val nameEnd by lazy { findViewById<TextView>(R.id.tvNameEnd) }

        @SuppressLint("SetTextI18n")
        override fun bind(position: Int) {
            val bean = getItem(position)

            // For type "0", the stored value is the ruler value itself. Empty or unparsable text
            // falls back to 0.
            if (bean.type == "0"){
                nameStart?.text = getString(R.string.adapter_sound_txt1)
                nameEnd?.text = getString(R.string.adapter_sound_txt2)
                scaleRuler?.setMinValue(-5f)
                scaleRuler?.setMaxValue(5f)
                if (bean.value.isNullOrEmpty()) {
                    scaleRuler?.setCurrentValue(0f)
                }else{
                    // toFloatOrNull does not throw, so the catch covers setCurrentValue; any
                    // failure is reported to CrashReport and the ruler reset to its default.
                    try {
                        scaleRuler?.setCurrentValue(bean.value?.toFloatOrNull() ?: 0f)
                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                        scaleRuler?.setCurrentValue(0f)
                    }
                }
            }else{
                // Other types store a multiplier, and the ruler works in tenths. So "1.2" becomes
                // 12, an empty value becomes 10, and unparsable text becomes 1 × 10.
                nameStart?.text = getString(R.string.adapter_sound_slow)
                nameEnd?.text = getString(R.string.adapter_sound_fast)
                scaleRuler?.setMinValue(5f)
                scaleRuler?.setMaxValue(15f)
                if (bean.value.isNullOrEmpty()) {
                    scaleRuler?.setCurrentValue(10f)
                }else{
                    try {
                        scaleRuler?.setCurrentValue((bean.value?.toFloatOrNull() ?: 1f) * 10)
                    } catch (e: Exception) {
                        CrashReport.postCatchedException(e)
                        scaleRuler?.setCurrentValue(10f)
                    }
                }
            }
            scaleRuler?.setValueIndicator(valueIndicator)
            scaleRuler?.setIndicatorLayout(valueIndicatorLayout)
            scaleRuler?.setEnabledState(false)
            scaleRuler?.setOnValueChangeListener(object : ScaleRulerView.RulerValueListener{
                override fun onValueChanged(value: Float) {
                    // Type "1" rounds to whole tenths and formats with Locale.US so the decimal
                    // separator is a dot. For example, 12.4 rounds to 12, is stored as "1.2" and
                    // shown as "1.2x", and bind later turns it back into 12. Other types round to
                    // an integer (for example, -2.6 becomes -3) and store the indicator text.
                    if (bean.type == "1"){
                        val formattedValue = String.format(Locale.US, "%.1f", value.roundToInt() / 10f)
                        valueIndicator?.text = "${formattedValue}x"
                        bean.value = formattedValue
                    }else{
                        valueIndicator?.text = value.roundToInt().toString()
                        bean.value = valueIndicator?.text?.toString()
                    }
                }
            })
        }
    }
}
