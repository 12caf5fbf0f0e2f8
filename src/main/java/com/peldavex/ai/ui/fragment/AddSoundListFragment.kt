package com.peldavex.ai.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TimbreSelectAdapter
import app.resource.R
import com.peldavex.ai.app.AppFragment
import com.peldavex.ai.http.api.TimbresApi
import com.peldavex.ai.ui.activity.AddSoundActivity

/**
 *    desc   : 声音列表页（全部 / 男声 / 女声），选中的声音记在所属 AddSoundFragment 的 selectIdSet 中
 *
 * Up to three voices can be picked. The pick itself lives in the parent's selectIdSet (by timbre
 * id), so every page shows the same pick: a page brings its marks up to date whenever it is shown
 * after a change made elsewhere.
 */
class AddSoundListFragment : AppFragment<AddSoundActivity>() {

    companion object {
        private const val INTENT_KEY_IN_TYPE = "type"
        private const val INTENT_KEY_IN_LIST = "list"
        private const val MAX_SELECT = 3

        /** Bumped by [setSelectChanged]; a page whose marks are older resyncs when shown. */
        private var selectVersion = 0

        /** [type] is the page: "0" all, "1" male, "2" female voices. */
        fun newInstance(type: String, list: ArrayList<TimbresApi.SystemTimbre>?): AddSoundListFragment {
            return AddSoundListFragment().apply {
                arguments = Bundle().apply {
                    putString(INTENT_KEY_IN_TYPE, type)
                    putParcelableArrayList(INTENT_KEY_IN_LIST, list)
                }
            }
        }

        /** Tells every page that the pick changed outside it. */
        fun setSelectChanged(changed: Boolean) {
            if (changed) selectVersion++
        }
    }

    private val recyclerView: RecyclerView? by lazy { findViewById(R.id.rvList) }
    private var adapter: TimbreSelectAdapter? = null
    private var syncedVersion = -1

    private val soundFragment: AddSoundFragment?
        get() = parentFragment as? AddSoundFragment

    override fun getLayoutId(): Int = R.layout.add_sound_list_fragment

    override fun initView() {
        adapter = TimbreSelectAdapter(getNonNullContext(), this, soundFragment) {
            // A pick on this page: the parent redraws its mix panel and the other pages resync.
            soundFragment?.setRemixingView()
            setSelectChanged(true)
            syncedVersion = selectVersion
        }.apply {
            setMaxCount(MAX_SELECT)
        }
        recyclerView?.adapter = adapter
    }

    override fun initData() {
        val list = arguments?.getParcelableArrayList<TimbresApi.SystemTimbre>(INTENT_KEY_IN_LIST)
        adapter?.setItems(list?.toMutableList() ?: mutableListOf())
        syncSelection()
    }

    override fun onFragmentResume(first: Boolean) {
        super.onFragmentResume(first)
        if (syncedVersion != selectVersion) syncSelection()
    }

    /** Marks the voices that are in the parent's pick. */
    private fun syncSelection() {
        val adapter = adapter ?: return
        val picked = soundFragment?.selectIdSet ?: return
        adapter.selectedItems.clear()
        adapter.getItems().forEachIndexed { index, timbre ->
            if (picked.containsKey(timbre.id)) adapter.selectedItems[index] = timbre
        }
        adapter.notifyDataSetChanged()
        syncedVersion = selectVersion
    }

    /** Unmarks every voice on this page. */
    fun setSelectClear() {
        adapter?.selectedItems?.clear()
        adapter?.notifyDataSetChanged()
    }

    /** Unmarks the voice with the timbre id [id]. */
    fun setSelectRemove(id: Int?) {
        val adapter = adapter ?: return
        val index = adapter.getItems().indexOfFirst { it.id == id }
        if (index < 0) return
        adapter.selectedItems.remove(index)
        adapter.notifyItemChanged(index)
    }
}
