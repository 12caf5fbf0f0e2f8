/*
 * Lists system timbres, each with a name, a weight slider and a play button, and plays a tapped
 * timbre's audio through the shared AudioPlayer. Audio is cached in the timbre directory under a
 * hashed file name, and an uncached file is downloaded before it plays. playingTimbres maps row
 * positions to timbres being played, and bind reads it to show a wave animation in place of the
 * play icon. Slider changes go through TimbreSeekListener, which forwards each change to the
 * constructor callback and writes user changes into the timbre's weight.
 */
package app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import app.resource.R
import app.adapter2.BaseListAdapter
import audio.AudioPlayer
import app.base.BaseRecyclerAdapter
import com.airbnb.lottie.LottieAnimationView
import com.peldavex.ai.http.api.TimbresApi.SystemTimbre
import com.peldavex.ai.util.DownloadUtils
import com.peldavex.ai.util.HashUtil
import app.storage.FileHelper
import com.hjq.toast.Toaster

internal class TimbreAdapter(
    context: Context,
    private val mLifecycleOwner: LifecycleOwner,
    /**
     * 拖动回调
     */
    private val callback: (seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit
) : BaseListAdapter<SystemTimbre?>(context), BaseRecyclerAdapter.OnChildClickListener {


    init {
        // Taps on each row's play button child are routed to this adapter's onChildClick.
        setOnChildClickListener(R.id.vBtnPlayRemixingItem, this)
    }

    /**
     * Keyed by row position. An entry is added when playback starts and removed on the player's
     * next state change.
     */
    private val playingTimbres = HashMap<Int, SystemTimbre?>()
    /**
     * Returns the live map rather than a copy, so callers can change which rows display as
     * playing.
     */
    fun getPlayingTimbres(): HashMap<Int, SystemTimbre?> {
        return playingTimbres
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimbreViewHolder {
        return TimbreViewHolder()
    }

    /**
     * Exposes the constructor callback so TimbreSeekListener can forward every slider change to
     * it.
     */
    fun getProgressCallback(): (seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit {
        return callback
    }

    internal inner class TimbreViewHolder : BaseViewHolder(R.layout.add_sound_remixing_item) {
        val nameText: TextView? by lazy { findViewById(R.id.tvNameItem) }
        val playIcon: ImageView? by lazy { findViewById(R.id.ivPlayRemixingItem) }
        val waveView: LottieAnimationView? by lazy { findViewById(R.id.lavSoundLottieRemixingItem) }
        val seekBar: AppCompatSeekBar? by lazy { findViewById(R.id.sbProgress) }
        val progressText: TextView? by lazy { findViewById(R.id.tvProgress) }

        override fun bind(position: Int) {
            val timbre = getItem(position)

            if (timbre != null) {
                nameText?.setText(timbre.name)
                // The bar runs 0..99 and the percentage 1..100, so the bar sits one below the
                // stored weight. For example, a weight of 50 puts the bar at 49.
                seekBar?.max = 99
                seekBar?.progress = timbre.weight - 1
                progressText?.text = timbre.weight.toString() + "%"
                // The timbre id is stored as the bar's tag, and the callback receives the bar
                // itself, so it can read the id from there.
                seekBar?.tag = timbre.id

                // The previous bind's listener is dropped and a new one made for this timbre, so
                // user drags write to the timbre now shown. The progress set above still reaches
                // the old listener, but with fromUser false, so it only forwards to the callback.
                seekBar?.setOnSeekBarChangeListener(null)
                seekBar?.setOnSeekBarChangeListener(TimbreSeekListener(this@TimbreAdapter, this, timbre))

                // A playing row hides the play icon and runs the wave animation, starting it only
                // if it is not already running. A row that is not playing hides the wave, cancels
                // it and shows the icon again.
                if (getPlayingTimbres().containsKey(position)) {
                    playIcon?.visibility = View.INVISIBLE
                    waveView?.let {
                        it.visibility = View.VISIBLE
                        it.setAnimation(R.raw.sound_wave)
                        if (!it.isAnimating) {
                            it.playAnimation()
                        }
                    }
                } else {
                    waveView?.let {
                        it.visibility = View.GONE
                        if (it.isAnimating) {
                            it.cancelAnimation()
                        }
                    }
                    playIcon?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        if (childView?.id == R.id.vBtnPlayRemixingItem) {
            playTimbre(recyclerView, childView, position)
        }
    }

    private fun playTimbre(recyclerView: RecyclerView?, childView: View?, position: Int) {
        val baseDir: String = FileHelper.getTimbreDir(context)
        val timbre = getItem(position)
        val timbreId = timbre?.id
        val name = timbre?.name
        val url = timbre?.url

        // Local cache file named by a hash of the timbre's id, name and url
        val localPath = baseDir + HashUtil.hash(timbreId.toString() + name + url)
        val player: AudioPlayer = AudioPlayer.getInstance()

        // Any sound that is playing stops first. If it was this same file, the tap acts as a stop
        // and nothing new plays.
        if (player.isPlaying()) {
            player.stop()
            if (TextUtils.equals(player.getCurrentPath(), localPath)) {
                return
            }
        }
        // An uncached file is downloaded first, and this method runs again on success to play it.
        // Nothing is marked playing until then, and a failed download only shows its message.
        if (!FileHelper.exists(localPath)) {
            DownloadUtils.downloadFile(mLifecycleOwner, timbre?.url, localPath, object : DownloadUtils.DownloadCallback {
                override fun onSuccess(path: String?) {
                    playTimbre(recyclerView, childView, position)
                }

                override fun onError(msg: String?) {
                    Toaster.show(msg)
                }
            })
            return
        }
        // Requires a non-null item at this position, because the cast throws otherwise. The row is
        // marked and redrawn before play starts, so the wave appears at once.
        getPlayingTimbres().put(position, getItem(position) as SystemTimbre)
        notifyItemChanged(position)
        player.play(localPath, object : AudioPlayer.PlayStateListener {
            override fun onPlayStateChanged(success: Boolean) {
                // Any state change, successful or not, clears the mark and redraws the row, which
                // brings the play icon back.
                getPlayingTimbres().remove(position)
                notifyItemChanged(position)
            }
        })
    }
}
