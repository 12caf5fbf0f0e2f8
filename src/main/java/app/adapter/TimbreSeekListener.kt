/*
 * Keeps a timbre's weight in step with its row's slider. Every change is forwarded to the
 * adapter's callback, and user drags also update the percentage text and the weight.
 */
package app.adapter

import android.widget.SeekBar
import com.peldavex.ai.http.api.TimbresApi.SystemTimbre

internal class TimbreSeekListener(
    private val adapter: TimbreAdapter,
    private val holder: TimbreAdapter.TimbreViewHolder,
    private val timbre: SystemTimbre
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        adapter.getProgressCallback().invoke(seekBar, progress, fromUser)

        if (fromUser) {
            // Maps bar 0..99 to 1..100, so progress 49 shows "50%" and stores weight 50.
            holder.progressText?.text = "${progress + 1}%"
            timbre.weight = progress + 1
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
