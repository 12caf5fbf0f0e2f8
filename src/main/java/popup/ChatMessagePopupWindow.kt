/*
 * Builds and places the long-press action menu for one chat message, reusing a single PopupWindow
 * and a single inflated menu view across shows. show closes any open menu, rebuilds the rows for
 * the given message and measures them, then places the menu centred on the anchor. It goes above
 * the anchor when the space between the root's top and the anchor's top fits the menu, and below
 * it otherwise. It then passes MenuAnimator the anchor's centre and the menu edge nearest the
 * anchor. Each row's click closes the popup before telling the listener, so the listener can open
 * a dialog with no menu left showing.
 */
package popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import animation.MenuAnimator
import app.chat.message.ChatMessage
import app.resource.R

/**
 * The long-press menu of a chat message: a row of actions above (or, without room, below) the
 * message, kept inside the content area of contentWidth x contentHeight. The user's own text
 * messages offer copy, withdraw, backtrack, share and delete; the AI's replies offer copy, memory,
 * rewrite, regenerate, backtrack, share and delete. A tap tells the listener the action's index
 * and label, and closes the menu.
 */
class ChatMessagePopupWindow(
    private val context: Context,
    private val contentWidth: Int,
    private val contentHeight: Int,
    private val listener: OnMenuClickListener
) {

    interface OnMenuClickListener {
        /**
         * index is the position within whichever list fillMenu chose, so one index means different
         * actions for the two kinds of message: index 1 is memory for an AudioAndTextMessage but
         * withdraw for anything else. text is the shown label and message is whatever was passed
         * to show, possibly null.
         */
        fun onItemSelected(index: Int, text: String, message: ChatMessage?)
    }

    /**
     * Inflated without a parent; only its children change between shows.
     */
    private val menuView: LinearLayout =
        LayoutInflater.from(context).inflate(R.layout.chat_messages_popup, null) as LinearLayout
    /**
     * A focusable popup; together with the background and outside-touch flag below, a touch
     * outside it closes the menu.
     */
    private val window = PopupWindow(
        menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
    ).apply {
        // Transparent so only the menu layout draws. A non-null background is what lets outside
        // touches dismiss the window on older platform versions.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    /** Shows the menu of message for view (the message's row), pointing at anchor (its bubble). */
    fun show(view: View, anchor: View, message: ChatMessage?) {
        // With no window token the anchor is not attached, so its window location means nothing,
        // and the call returns without showing anything.
        if (anchor.windowToken == null) return
        dismiss()
        fillMenu(message)
        // UNSPECIFIED gives the menu its natural size, which placement needs before the window
        // exists.
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val menuWidth = menuView.measuredWidth
        val menuHeight = menuView.measuredHeight

        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val rootLocation = IntArray(2)
        view.rootView.getLocationInWindow(rootLocation)
        // Both locations are in window coordinates, so this is the anchor's distance below the
        // root's top. For example, with the root at 0, an anchor at 300 and a menu height of 120,
        // the menu goes above at y = 180; with the anchor at 80 it goes below.
        val anchorTop = location[1] - rootLocation[1]
        val above = anchorTop >= menuHeight
        // Centres the menu on the anchor, then clamps it into 0..contentWidth-menuWidth. For an
        // anchor at 20 that is 100 wide, a 300-wide menu and contentWidth 360: 20 + (100-300)/2 =
        // -80, which is clamped to 0. A menu wider than the content gets an upper bound of 0, so x
        // is 0.
        val x = (location[0] + (anchor.width - menuWidth) / 2)
            .coerceIn(0, (contentWidth - menuWidth).coerceAtLeast(0))
        val y = if (above) location[1] - menuHeight
        else (location[1] + anchor.height).coerceAtMost(rootLocation[1] + contentHeight - menuHeight)
        window.showAtLocation(view, android.view.Gravity.NO_GRAVITY, x, y)
        MenuAnimator.animateIn(
            menuView,
            (location[0] + anchor.width / 2 - x).toFloat(),
            if (above) menuHeight.toFloat() else 0f
        )
    }

    /**
     * Does nothing when the menu is not showing, so show and the row clicks can call it
     * unconditionally.
     */
    fun dismiss() {
        if (window.isShowing) window.dismiss()
    }

    private fun fillMenu(message: ChatMessage?) {
        // Clears the previous message's rows before the new list is added.
        menuView.removeAllViews()
        // Only an AudioAndTextMessage gets the seven-entry list; every other message, and null,
        // gets the five-entry list.
        val items = if (message is ChatMessage.AudioAndTextMessage) {
            listOf(
                R.string.chat_msg_copy to R.drawable.chat_pop_menu_copy,
                R.string.chat_msg_memory to R.drawable.chat_pop_menu_memory_icon,
                R.string.chat_msg_rewrite to R.drawable.chat_pop_menu_message_rewrite,
                R.string.chat_msg_regenerate to R.drawable.chat_pop_menu_message_rebuild,
                R.string.chat_msg_backtrack to R.drawable.chat_pop_menu_message_backtracking,
                R.string.chat_msg_share to R.drawable.chat_pop_menu_forward,
                R.string.dialog_delete to R.drawable.chat_pop_menu_text_delete_icon
            )
        } else {
            listOf(
                R.string.chat_msg_copy to R.drawable.chat_pop_menu_copy,
                R.string.chat_msg_withdraw to R.drawable.chat_pop_menu_text_withdraw_icon,
                R.string.chat_msg_backtrack to R.drawable.chat_pop_menu_message_backtracking,
                R.string.chat_msg_share to R.drawable.chat_pop_menu_forward,
                R.string.dialog_delete to R.drawable.chat_pop_menu_text_delete_icon
            )
        }
        val inflater = LayoutInflater.from(context)
        items.forEachIndexed { index, (textRes, iconRes) ->
            val label = context.getString(textRes)
            val item = inflater.inflate(R.layout.chat_messages_menu_popup_item, menuView, false)
            item.findViewById<ImageView>(R.id.ivIcon).setImageResource(iconRes)
            item.findViewById<TextView>(R.id.tvName).text = label
            item.setOnClickListener {
                // The menu closes before the listener runs, so a dialog the listener opens is not
                // stacked under a live menu.
                dismiss()
                listener.onItemSelected(index, label, message)
            }
            menuView.addView(item)
        }
    }
}
