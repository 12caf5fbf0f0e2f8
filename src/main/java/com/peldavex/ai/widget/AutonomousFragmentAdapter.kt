/*
 * Manages a ViewPager2's pages as an insertion-ordered map from chat id to a fragment factory plus
 * a random tag. Removal is requested by emitting RemoveRequested onto the shared event flow, and
 * the collector started in init receives it. removeWithAnimation then scrolls the pager off the
 * page, waits, and calls removeFragment. That drops the entry, detaches the fragment, notifies the
 * adapter, emits Removed and corrects the current page. Stable item ids come from a per-tag
 * counter, so FragmentStateAdapter can tell which saved fragments still belong.
 */
package com.peldavex.ai.widget

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import event.PagerEvent as ChatEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.UUID

class AutonomousFragmentAdapter(
    private val owner: Fragment,
    private val eventBus: MutableSharedFlow<ChatEvent>,
    private val pager: ViewPager2?
) : FragmentStateAdapter(owner) {

    /**
     * Kotlin's mutableMapOf keeps insertion order, so a page's position is its key's index in that
     * order.
     */
    private val fragmentEntries = mutableMapOf<String, FragmentEntry>()

    private var nextItemId = 0L
    private val itemIds = mutableMapOf<String, Long>()

    /**
     * Ids are handed out lazily and never reused; the first three tags looked up get 0, 1 and 2.
     */
    private fun idOf(entry: FragmentEntry): Long = itemIds.getOrPut(entry.internalTag) { nextItemId++ }

    override fun getItemId(position: Int): Long = idOf(fragmentEntries.values.elementAt(position))

    /**
     * Once removeFragment drops a tag from itemIds, its old id no longer matches, so the library
     * discards that saved fragment.
     */
    override fun containsItem(itemId: Long): Boolean =
        fragmentEntries.values.any { itemIds[it.internalTag] == itemId }

    data class FragmentEntry(
        val create: () -> Fragment,
        val internalTag: String = "frag_${UUID.randomUUID()}"
    )

    init {
        // Falls back to the activity scope if the fragment scope could not launch
        owner.lifecycleScope.launch {
            // Every event goes to handleEvent, and only RemoveRequested has an effect there.
            eventBus.collect { event -> handleEvent(event) }
        } ?: (owner as FragmentActivity).lifecycleScope.launch {
            eventBus.collect { event -> handleEvent(event) }
        }
    }

    private fun removeFragment(chatId: String, currentItem: Int) {
        // The index is taken before removal so that notifyItemRemoved reports the old position.
        val removedIndex = fragmentEntries.keys.indexOf(chatId)
        val entry = fragmentEntries.remove(chatId) ?: return
        val fm = owner.childFragmentManager
        val itemId = itemIds.remove(entry.internalTag)
        // FragmentStateAdapter tags the fragments it adds as "f" followed by the item id.
        fm.findFragmentByTag("f$itemId")?.let {
            // The view is pulled from its parent before the remove transaction is committed.
            it.view?.let { view -> (view.parent as? ViewGroup)?.removeView(view) }
            fm.beginTransaction().remove(it).commit()
        }
        notifyItemRemoved(removedIndex)
        // itemCount already excludes the removed page at this point.
        eventBus.tryEmit(ChatEvent.Removed(chatId, true, itemCount))
        fixCurrentItemAfterRemoval(removedIndex, currentItem)
    }

    override fun createFragment(position: Int): Fragment {
        val entry = fragmentEntries.values.elementAt(position)
        return entry.create().also { fragment ->
            fragment.arguments = (fragment.arguments ?: Bundle()).apply {
                putString("INTERNAL_TAG", entry.internalTag)
            }
            // A weak reference lets isFragmentAdded check the fragment without keeping it alive.
            fragmentRefs[fragmentEntries.keys.elementAtOrNull(position) ?: ""] = WeakReference(fragment)
        }
    }

    override fun getItemCount(): Int = fragmentEntries.size

    private val fragmentRefs = mutableMapOf<String, WeakReference<Fragment>>()

    fun isFragmentAdded(chatId: String): Boolean {
        return fragmentRefs[chatId]?.get()?.isAdded ?: false
    }

    fun addFragment(chatId: String, create: () -> Fragment) {
        fragmentEntries[chatId] = FragmentEntry(create)
        // New entries go to the end, so the inserted position is the last index.
        notifyItemInserted(fragmentEntries.size - 1)
    }

    fun addFragments(newEntries: Map<String, () -> Fragment>) {
        if (newEntries.isEmpty()) return
        // New pages start at the old size, so one range insert covers all of them.
        val startPosition = fragmentEntries.size
        newEntries.forEach { (k, v) -> fragmentEntries[k] = FragmentEntry(v) }
        notifyItemRangeInserted(startPosition, newEntries.size)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun clearAll() {
        // The size is read before clearing, so there is no notification when nothing was shown.
        val size = fragmentEntries.size
        fragmentEntries.clear()
        fragmentRefs.clear()
        if (size > 0) {
            notifyDataSetChanged()
        }
    }

    fun removeById(id: String) {
        (owner as? Fragment)?.lifecycleScope?.launch {
            // The request only goes onto the bus, and the actual removal happens in the collector.
            eventBus.emit(ChatEvent.RemoveRequested(id))
        } ?: (owner as FragmentActivity).lifecycleScope.launch {
            eventBus.emit(ChatEvent.RemoveRequested(id))
        }
    }

    private fun removeWithAnimation(chatId: String) {
        val animDuration = pager?.resources?.getInteger(
            android.R.integer.config_shortAnimTime
        ) ?: 300

        // Wait for the page scroll animation before detaching the fragment
        val delay = maxOf(350, animDuration) + 50
        val index = fragmentEntries.keys.indexOf(chatId)
        // An unknown id is reported at once as Removed with false.
        if (index == -1) {
            eventBus.tryEmit(ChatEvent.Removed(chatId, false))
            return
        }

        val currentItem = pager?.currentItem ?: 0
        // With three pages and the current page at 0, the pager scrolls to page 1. When the
        // current page is the last one, newPos clamps to itself.
        if (index == currentItem && fragmentEntries.size > 1) {
            val newPos = (index + 1).coerceAtMost(fragmentEntries.size - 1)
            pager?.setCurrentItem(newPos, true)
        } else if (index < currentItem) {
            pager?.setCurrentItem(currentItem - 1, true)
        }

        // currentItem is captured before the delay, and removeFragment works from it rather than
        // from the pager's state at that later time; the index is looked up again then.
        pager?.postDelayed({
            removeFragment(chatId, currentItem)
        }, delay.toLong())
    }

    fun removeByKeyPrefix(key: String) {
        fragmentEntries.keys
            .filter { it.startsWith(key) }
            .forEach {
                (owner as? Fragment)?.lifecycleScope?.launch {
                    // Each matching id is sent as its own request.
                    eventBus.emit(ChatEvent.RemoveRequested(it))
                } ?: (owner as FragmentActivity).lifecycleScope.launch {
                    eventBus.emit(ChatEvent.RemoveRequested(it))
                }
            }
    }

    private fun fixCurrentItemAfterRemoval(removedIndex: Int, originalCurrentItem: Int) {
        val pager = pager ?: return
        if (fragmentEntries.isEmpty()) return

        when {
            // With four pages, removing index 3 leaves three, so the pager selects page 2.
            removedIndex >= fragmentEntries.size -> {
                val newTarget = fragmentEntries.size - 1
                pager.setCurrentItem(newTarget, false)
            }
            // If the current page was 2 and index 0 was removed, the same page is now at 1.
            originalCurrentItem > removedIndex -> {
                pager.setCurrentItem(originalCurrentItem - 1, false)
            }
            else -> {
                val targetPosition = originalCurrentItem.coerceAtMost(
                    fragmentEntries.size - 1
                )
                pager.setCurrentItem(targetPosition, false)
            }
        }
    }

    private suspend fun handleEvent(event: ChatEvent) {
        when (event) {
            is ChatEvent.RemoveRequested -> removeWithAnimation(event.id)
            else -> Unit
        }
    }
}
