/*
 * Lists system timbres with a select icon and a play button, and handles both through
 * onChildClick, which calls toggleSelect or playTimbre. Selection is kept by position in
 * selectedItems and, through toggleSelect, by id in the fragment's selectIdSet, capped by
 * maxCount. Playback downloads the audio to a cache file named by a hash of id, name and version,
 * then plays it. While it plays, the position stays in playingItems. bind reads both maps to draw
 * the select icon, the name colour and the wave animation, so each change to them is followed by a
 * notify call.
 */
package app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.peldavex.ai.extendedfunction.orDefault
import com.peldavex.ai.http.api.TimbresApi.SystemTimbre
import com.peldavex.ai.ui.fragment.AddSoundFragment
import com.peldavex.ai.util.DownloadUtils
import com.peldavex.ai.util.HashUtil
import com.hjq.toast.Toaster
import app.storage.FileHelper
import com.peldavex.ai.util.ColorUtils
import app.resource.R
import audio.AudioPlayer
import app.adapter2.BaseListAdapter
import app.base.BaseRecyclerAdapter

/*
 * 音色选择适配器
 */
class TimbreSelectAdapter(
    context: Context,
    val mLifecycleOwner: LifecycleOwner,
    val fragment: AddSoundFragment?,
    val callback: (Boolean) -> Unit
) : BaseListAdapter<SystemTimbre>(context), BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnChildClickListener {

    /**
     * Together with maxCount this decides single selection; here the mode is only compared with 1.
     */
    private var selectMode = 1
    /**
     * Selection is unlimited until setMaxCount is called.
     */
    private var maxCount: Int = Int.MAX_VALUE
    /**
     * Keyed by adapter position, with the SystemTimbre found at that position when it was
     * selected.
     */
    val selectedItems = HashMap<Int, Any>()
    /**
     * Holds a position from just before play starts until the player first reports a state change.
     */
    val playingItems = HashMap<Int, Any>()

    init {
        // Taps on these two child views of every row reach onChildClick, which dispatches them by
        // view id.
        setOnChildClickListener(R.id.v_btn_play, this@TimbreSelectAdapter)
        setOnChildClickListener(R.id.ivSelected, this@TimbreSelectAdapter)
    }

    /**
     * Marks positions as selected without checking maxCount or touching the fragment's
     * selectIdSet, then redraws every row.
     */
    fun selectPositions(vararg positions: Int) {
        positions.forEach {_pos ->
            selectedItems[_pos] = getItem(_pos) as SystemTimbre
        }
        notifyDataSetChanged()
    }

    fun setMaxCount(count: Int) {
        maxCount = count
    }

    fun setSelectMode(mode: Int) {
        selectMode = mode
    }

    fun getSelectMode(): Int {
        return selectMode
    }

    fun getSelectedMap(): HashMap<Int, Any> {
        return selectedItems
    }

    /**
     * True only when the limit is 1 and the mode is 1, as resetSelectMode sets them.
     */
    fun isSingleSelect(): Boolean {
        return maxCount == 1 && selectMode == 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimbreViewHolder {
        return TimbreViewHolder()
    }

    fun toggleSelect(position: Int) {
        // 取消选中逻辑
        if (selectedItems.containsKey(position)) {
            // In single-select mode the one selected item cannot be deselected; the tap only fires
            // the callback.
            if (isSingleSelect()) {
                callback.invoke(true)
                return
            } else {
                // Stops playback, then removes the item here and from the fragment's id map, so
                // both stay in step.
                AudioPlayer.instance.stop()
                selectedItems.remove(position)
                fragment?.selectIdSet?.remove(getItem(position)?.id)
                notifyItemChanged(position)
                callback.invoke(true)
                return
            }
        }
        // 单选模式下，选中时清空其他选中项
        if (maxCount == 1) {
            selectedItems.clear()
            fragment?.selectIdSet?.clear()
            notifyDataSetChanged()
        }
        // 直接添加选中项（避免完整刷新）
        if (selectedItems.size < maxCount
            && fragment?.selectIdSet?.size.orDefault() < maxCount) {
            selectedItems[position] = getItem(position) as SystemTimbre
            fragment?.selectIdSet?.put((getItem(position) as SystemTimbre).id, getItem(position) as SystemTimbre)
            notifyItemChanged(position) // 仅刷新当前项
            callback.invoke(true)
            return
        }
        // The hint is formatted with maxCount. The callback fires with true on every path through
        // this method.
        Toaster.show(getString(R.string.select_max_hint).format(maxCount))
        callback.invoke(true)
    }

    fun playTimbre(
        recyclerView: RecyclerView?,
        clickedView: View?,
        position: Int
    ) {
        val cacheDir = FileHelper.getCacheDir(context)
        // Because the version is part of the hash, a changed version of the same timbre gets a new
        // cache file and is downloaded again.
        val fileName = cacheDir + HashUtil.hash("${getItem(position)?.id}${getItem(position)?.name}${getItem(position)?.version}")
        val player = AudioPlayer.instance
        // Tapping the timbre that is playing stops it and returns. Tapping another one stops the
        // current sound and goes on to play the new one.
        if (player.isPlaying()) {
            player.stop()
            if (TextUtils.equals(player.getCurrentPath(), fileName)) return
        }
        // A missing file is downloaded first. onSuccess then calls this method again, which now
        // finds the file and plays it; a failed download only shows a toast.
        if (!FileHelper.exists(fileName)) {
            DownloadUtils.downloadFile(
                mLifecycleOwner,
                getItem(position)?.url,
                fileName,
                object : DownloadUtils.DownloadCallback {
                    override fun onSuccess(path: String?) {
                        playTimbre(
                            recyclerView,
                            clickedView,
                            position
                        )
                    }

                    override fun onError(msg: String?) {
                        Toaster.show(msg)
                    }
                })
            return
        }
        // The position is marked before play so that the redrawn row already shows the wave
        // animation.
        playingItems[position] = getItem(position) as SystemTimbre
        notifyItemChanged(position)
        player.play(fileName, object : AudioPlayer.PlayStateListener {
            // The reported flag is not read: the first state change clears the playing mark and
            // redraws the row.
            override fun onPlayStateChanged(play: Boolean) {
                playingItems.remove(position)
                notifyItemChanged(position)
            }
        })
    }

    override fun onChildClick(
        recyclerView: RecyclerView?,
        clickedView: View?,
        position: Int
    ) {
        when (clickedView?.id) {
            R.id.v_btn_play -> {
                playTimbre(recyclerView, clickedView, position)
            }

            R.id.ivSelected -> {
                toggleSelect(position)
            }
        }
    }

    /**
     * Taps on the row itself do nothing; only the two child views act.
     */
    override fun onItemClick(
        recyclerView: RecyclerView?,
        clickedView: View?,
        position: Int
    ) {

    }

    // 切换为单选模式
    fun resetSelectMode() {
        // The limit and mode change here, but items already in selectedItems stay selected.
        setMaxCount(1)
        setSelectMode(1)
    }

    inner class TimbreViewHolder :
        BaseViewHolder(R.layout.add_sound_list_item) {

        // 名称
        private val nameView by lazy {
            itemView.findViewById<TextView>(R.id.tv_name)
        }

        // 选中状态
        val checkedView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_checked)
        }
        // 选中图标
        val selectedView by lazy {
            itemView.findViewById<ImageView>(R.id.ivSelected)
        }

        // 播放状态
        val playView by lazy {
            itemView.findViewById<ImageView>(R.id.iv_play)
        }

        // 声波动画
        val waveView by lazy {
            itemView.findViewById<LottieAnimationView>(R.id.lav_sound_lottie)
        }
        // 标签列表
        val tagsView by lazy {
            itemView.findViewById<RecyclerView>(R.id.rvTags)
        }
        // 声音热度
        val levelView by lazy {
            itemView.findViewById<ImageView>(R.id.ivLevel)
        }

        override fun bind(position: Int) {
            val timbre = getItem(position) ?: return
            nameView?.text = timbre.name
            // 选中状态处理
            if (selectedItems.containsKey(position)) {
                selectedView?.setImageResource(R.drawable.close_role_create_timbre_2_icon)
                nameView?.setTextColor(ColorUtils.getColor(context, R.color.common_accent_color))
            } else {
                selectedView?.setImageResource(R.drawable.add_role_create_timbre_icon)
                nameView?.setTextColor(ColorUtils.getColor(context, R.color.common_text_color))
            }
            // Levels "1" to "3" each pick a heat icon; any other value, null included, hides the
            // icon.
            when (timbre.level) {
                "1" -> {
                    levelView?.setImageResource(R.drawable.role_create_voice_hot_icon)
                    levelView?.visibility = View.VISIBLE
                }
                "2" -> {
                    levelView?.setImageResource(R.drawable.role_create_voice_hot2_icon)
                    levelView?.visibility = View.VISIBLE
                }
                "3" -> {
                    levelView?.setImageResource(R.drawable.role_create_voice_hot3_icon)
                    levelView?.visibility = View.VISIBLE
                }
                else -> {
                    levelView?.visibility = View.GONE
                }
            }
            // Each bind builds a new tag adapter and a flex layout that wraps tags into
            // left-aligned rows. Nested scrolling is turned off so the inner list does not scroll
            // on its own.
            if (timbre.tags.isNotEmpty()) {
                val flexAdapter = TagAdapter(context, "", "1")
                tagsView?.run {
                    val flexLayoutManager = FlexboxLayoutManager(tagsView?.context)
                    flexLayoutManager.setFlexWrap(FlexWrap.WRAP)
                    flexLayoutManager.setFlexDirection(FlexDirection.ROW)
                    flexLayoutManager.setJustifyContent(JustifyContent.FLEX_START)
                    layoutManager = flexLayoutManager
                    adapter = flexAdapter
                    isNestedScrollingEnabled = false
                }
                flexAdapter.setItems(timbre.tags.toMutableList())
            } else {
                // With no tags the adapter is removed, so a reused row shows no tags from a
                // previous timbre.
                tagsView?.adapter = null
            }
            // 播放状态处理
            if (playingItems.containsKey(position)) {
                playView?.visibility = View.INVISIBLE
                waveView?.apply {
                    visibility = View.VISIBLE
                    setAnimation(R.raw.sound_wave)
                    // playAnimation runs only when no animation is running, so a redraw during
                    // playback does not restart the wave.
                    if (!isAnimating) {
                        playAnimation()
                    }
                }
            } else {
                // When not playing, the wave is hidden and stopped and the play icon is shown
                // again.
                waveView?.apply {
                    visibility = View.GONE
                    if (isAnimating) {
                        cancelAnimation()
                    }
                }
                playView?.visibility = View.VISIBLE
            }
        }
    }
}
