/*
 * Builds a menu dialog anchored to the bottom of the screen, listing rows in a RecyclerView and
 * reporting either a tapped row's label or a cancel tap to an OnMenuClickListener. The builder
 * makes a MenuAdapter, registers itself as the adapter's item click listener and fills it through
 * setItems or one of the preset use*Items methods. A tap is reported by the row's label text, not
 * its position. The adapter hides the first row's divider and hides the icon when iconId is 0. It
 * gives any row whose label equals the delete string the cr_ef4444 colour.
 */
package com.peldavex.ai.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.BaseListAdapter
import app.resource.AppResIds
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import app.base.BottomDialog
import config.DialogConfig

/**
 *    desc   : 一个菜单对话框
 */
class MenuDialogs {

    class MenuDialog(context: Context) : BaseDialog.Builder<MenuDialog>(context),
        BaseRecyclerAdapter.OnItemClickListener {

        private var adapter: MenuAdapter? = null

        private var listener: OnMenuClickListener? = null

        /**
         * Resolved only on first access, which happens in init after setContentView has set the
         * layout that holds this list.
         */
        private val recyclerView by lazy { findViewById<RecyclerView>(AppResIds.IdRes.rvList) }

        init {
            setContentView(AppResIds.LayoutRes.menu_dialog)

            setBackgroundDimAmount(DialogConfig.dimAmount())

            setGravity(Gravity.BOTTOM)
            setOnClickListener(AppResIds.IdRes.tvBtnCancel)

            // Registering the builder as listener routes row taps to onItemClick below.
            adapter = MenuAdapter(getContext()).also {
                it.setOnItemClickListener(this)
            }

            recyclerView?.adapter = adapter
        }

        fun setItems(list: List<Info>): MenuDialog {
            // toMutableList copies the list, so later changes to the caller's list do not reach
            // the adapter.
            adapter?.setItems(list.toMutableList())
            return this
        }

        fun setListener(listener: OnMenuClickListener?): MenuDialog {
            this.listener = listener
            return this
        }

        /**
         * Fixed order gives positions 0, 1 and 2. A caller matching the returned name must compare
         * it against these same string resources.
         */
        fun useEditingItems(): MenuDialog {
            setItems(listOf(
                Info(
                    iconId = AppResIds.DrawableRes.my_editing_agents_icon,
                    name = context.getString(AppResIds.StringRes.ai_editing_agent),
                ),
                Info(
                    iconId = AppResIds.DrawableRes.my_deleting_agent_icon,
                    name = context.getString(AppResIds.StringRes.dialog_delete_agent),
                ),
                Info(
                    iconId = AppResIds.DrawableRes.my_animation_icon,
                    name = context.getString(AppResIds.StringRes.dialog_animation),
                ),
            ))

            return this
        }

        /**
         * Info is built with iconId left at its default of 0, so this single row shows no icon.
         * Its delete label gives it the cr_ef4444 colour.
         */
        fun useDeleteItems(): MenuDialog {
            setItems(listOf(
                Info(
                    name = context.getString(AppResIds.StringRes.dialog_delete),
                ),
            ))

            return this
        }

        /**
         * isTop true gives a first row reading fragment_unpinned, and false gives fragment_top.
         * The second row is always delete.
         */
        fun usePinItems(isTop: Boolean): MenuDialog {
            setItems(listOf(
                Info(
                    name = context.getString(
                        if (isTop) AppResIds.StringRes.fragment_unpinned
                        else AppResIds.StringRes.fragment_top
                    ),
                ),
                Info(
                    name = context.getString(AppResIds.StringRes.dialog_delete),
                ),
            ))

            return this
        }

        /**
         * Only the cancel view is handled. The dialog is dismissed before the listener runs, so
         * onCancel receives a dialog that is already dismissing.
         */
        override fun onClick(view: View) {
            when (view.id) {
                AppResIds.IdRes.tvBtnCancel -> {
                    dismiss()
                    listener?.onCancel(dialog)
                }

                else -> { /* no-op */ }
            }
        }

        /**
         * The name is null only when the adapter or the item at that position is null. Otherwise
         * it is the row's label.
         */
        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            dismiss()
            listener?.onSelected(dialog, adapter?.getItem(position)?.name)
        }

        override fun createDialog(context: Context, themeId: Int): BaseDialog {
            val dialog = BottomDialog(context, themeId)
            // 展开高度为屏幕高度的一半
            dialog.getBottomSheetBehavior().setPeekHeight(getResources().displayMetrics.heightPixels / 2)
            return dialog
        }
    }

    class MenuAdapter(context: Context) : BaseListAdapter<Info>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
            return MenuViewHolder()
        }

        inner class MenuViewHolder : BaseViewHolder(AppResIds.LayoutRes.menu_dialog_item) {

            private val iconView by lazy { findViewById<ImageView>(AppResIds.IdRes.ivIcon) }

            private val nameView by lazy { findViewById<TextView>(AppResIds.IdRes.tvName) }

            private val dividerView by lazy { findViewById<View>(AppResIds.IdRes.vLine) }

            @SuppressLint("SetTextI18n")
            override fun bind(position: Int) {
                val item = getItem(position)

                // Both branches set visibility because a recycled holder keeps the state from its
                // previous row. This leaves dividers only between rows.
                if (position == 0) {
                    dividerView?.visibility = View.GONE

                } else {
                    dividerView?.visibility = View.VISIBLE
                }

                // iconId 0 is Info's default and means no icon, so the view is removed from
                // layout.
                if (item.iconId != 0) {
                    iconView?.setImageResource(item.iconId)
                    iconView?.visibility = View.VISIBLE
                } else {
                    iconView?.visibility = View.GONE
                }

                nameView?.setText(item.name)

                // Colour is chosen by matching the label text against the delete string, not by
                // position. Both branches set a colour so recycled rows do not keep a stale one.
                if (item.name == context.getString(AppResIds.StringRes.dialog_delete)) {
                    nameView?.setTextColor(ContextCompat.getColor(context, AppResIds.ColorRes.cr_ef4444))
                } else {
                    nameView?.setTextColor(ContextCompat.getColor(context, AppResIds.ColorRes.white))
                }
            }
        }
    }

    data class Info(
        @DrawableRes
        val iconId: Int = 0,
        val name: String = "",
    )

    interface OnMenuClickListener {

        /**
         * onSelected is the only member callers must implement. onCancel has an empty default.
         */
        fun onSelected(dialog: BaseDialog?, name: String?)

        /**
         * 点击取消
         */
        fun onCancel(dialog: BaseDialog?) {}
    }
}
