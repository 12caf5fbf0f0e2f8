/*
 * Runs a full-height bottom dialog where the user picks up to five role tags, grouped by category,
 * and can create custom tags. The dialog loads the categories from the server when it is shown.
 * One SelectionManager is shared by the Builder and every adapter, so a chip in a category list
 * and a chip in the header row both read and change the same selected set. The header row is a
 * flexbox list. It holds the custom tags and a placeholder entry with id "-1" that opens an input
 * dialog. Confirm passes the shared set to OnConfirmListener. Call setType and preselectTags
 * before the dialog is shown, because the load on show reads both.
 */
package com.peldavex.ai.ui.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.peldavex.ai.app.AppApplication
import com.peldavex.ai.http.api.UserCreateRoleTagsApi
import com.peldavex.ai.http.api.UserGetRoleTagsApi
import com.peldavex.ai.http.model.HttpData
import com.peldavex.ai.util.ToastUtils
import com.peldavex.widget.layout.WrapRecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hjq.shape.layout.ShapeFrameLayout
import com.tencent.bugly.crashreport.CrashReport
import com.peldavex.ai.util.ColorUtils
import app.resource.R
import app.adapter2.BaseListAdapter
import com.peldavex.ai.util.MathUtils
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import app.base.BottomDialog

/**
 * 角色标签选取对话框
 */
class RoleTagsDialog {

    /**
     * 标签数据选择管理
     */
    class SelectionManager(val maxCount:Int,private val onSelectionChange:((Boolean)->Unit)) {
        /**
         * The one source of truth for what is selected. Membership uses the set's own equality on
         * Data, and a null entry counts as a value like any other.
         */
        val selectedTags: MutableSet<UserGetRoleTagsApi.Data?> = mutableSetOf()
        val selectedCount: Int get() = selectedTags.size

        fun isSelected(data: UserGetRoleTagsApi.Data?): Boolean = selectedTags.contains(data)

        /**
         * Removing always succeeds, returns true and fires the callback with false. Adding happens
         * only while currentCount is below maxCount. For example, with maxCount 5 and currentCount
         * 5, a new tag returns false and the callback is not fired. The callers pass selectedCount
         * as currentCount.
         */
        fun toggleSelection(data: UserGetRoleTagsApi.Data?, currentCount: Int): Boolean {
            if (selectedTags.contains(data)) {
                selectedTags.remove(data)
                onSelectionChange.invoke(false)
                return true
            }else{
                return if (currentCount < maxCount) {
                    selectedTags.add(data)
                    onSelectionChange.invoke(true)
                    true
                } else {
                    false
                }
            }
        }
    }

    /**
     * Builds the dialog, owns the shared selection and routes clicks from both adapters. It also
     * drives the server calls that load the tag categories and create custom tags.
     */
    class Builder(context: Context) : BaseDialog.Builder<Builder>(context),BaseRecyclerAdapter.OnItemClickListener,BaseRecyclerAdapter.OnChildClickListener{
        val recyclerView: WrapRecyclerView? by lazy {
            findViewById(R.id.rv_list)
        }
        private val titleView: TextView? by lazy {
            findViewById(R.id.tv_title)
        }
        /**
         * The limit used by the selection manager and shown in the title text.
         */
        private val maxCount = 5
        /**
         * Holds only the tags from the server's custom category. addTag searches it by name so
         * that it can reuse an existing tag instead of creating a new one.
         */
        private val allTags = ArrayList<UserGetRoleTagsApi.Data>()
        /**
         * Sent with the tag request when the dialog is shown, so it must be set before show().
         */
        private var type = "1"
        private var confirmListener: OnConfirmListener? = null
        /**
         * Every add or remove rewrites the title as a selected count out of maxCount.
         */
        private val selectionManager = SelectionManager(maxCount){updateTitleCount(it)}
        private val categoryAdapter = CategoryAdapter(context,selectionManager = selectionManager)
        /**
         * Starts with only the "-1" placeholder entry, which the adapter adds in its own init.
         */
        private val headerAdapter = HeaderTagAdapter(getContext(),selectionManager = selectionManager) {if (it) applyFullScreenWindow()}

        /**
         * The category list is the outer adapter. The header row is added to it as a header view,
         * so both scroll together as one list.
         */
        init {
            setContentView(R.layout.role_tags_dialog)
            setOnClickListener(R.id.iv_btn_close,R.id.tv_btn_confirm)
            categoryAdapter.setOnItemClickListener(this)
            recyclerView?.let {
                it.adapter = categoryAdapter
                it.isNestedScrollingEnabled = false
            }

            headerAdapter.setOnItemClickListener(this)
            headerAdapter.setOnChildClickListener(R.id.ivBtnDel,this)
            // The header row uses flexbox wrapping, so tag chips flow left to right and wrap onto
            // new lines.
            val headerRecyclerView:RecyclerView? = recyclerView?.addHeaderView(R.layout.role_tags_dialog_header_tag)
            headerRecyclerView?.let {
                val manager = FlexboxLayoutManager(context)
                manager.flexWrap = FlexWrap.WRAP
                manager.flexDirection = FlexDirection.ROW
                manager.justifyContent = JustifyContent.FLEX_START
                it.layoutManager = manager
                it.adapter = headerAdapter
                it.isNestedScrollingEnabled = false
                val a = AnimationUtils.loadLayoutAnimation(it.context, app.resource.R.anim.layout_from_bottom)
                it.layoutAnimation = a
            }
            // Data is loaded on each show, not at construction, so the type and preselected tags
            // set through the builder are already in place.
            this.addOnShowListener(object:BaseDialog.OnShowListener{
                override fun onShow(dialog: BaseDialog?) {
                    requestRoleTags()
                }
            })
        }
        /**
         * isAdd is not used. The text always comes from the current selectedCount, so one method
         * serves both adds and removes.
         */
        private fun updateTitleCount(isAdd:Boolean){
            titleView?.text = AppApplication.getInstance().getString(R.string.dialog_add_tags_string,selectionManager.selectedCount,maxCount)
        }
        /**
         * 获取预设的角色标签
         */
        private fun requestRoleTags(){
            // A successful response splits the categories into two parts. The category whose title
            // equals the custom label feeds allTags. All other categories fill the category list.
            // Any exception thrown while handling the response is reported rather than rethrown.
            val api = UserGetRoleTagsApi()
            api.setType(type)
            EasyHttp.post(dialog).api(api).request(object : OnHttpListener<HttpData<UserGetRoleTagsApi.Bean?>> {
                override fun onHttpSuccess(result: HttpData<UserGetRoleTagsApi.Bean?>) {
                    if (result.isSuccess()) {
                        try {
                            // Categories are split by comparing their title with the localized
                            // custom label, so this match depends on the server title equalling
                            // that string resource.
                            val list = result.data?.filter { it.title != getString(R.string.ai_bean_custom) }
                            val listCustom = result.data?.filter { it.title == getString(R.string.ai_bean_custom) }
                            listCustom?.forEach {item->
                                item.tags?.let { allTags.addAll(it) }
                            }

                            if(!list.isNullOrEmpty()){
                                categoryAdapter.setItems(list.toMutableList())
                                recyclerView?.layoutAnimation = AnimationUtils.loadLayoutAnimation(getContext(),app.resource.R.anim.layout_from_bottom)

                                //如果在open之前调用了preselectTags，且两个数据不是同类标签，就需要直接追加到列表中
                                if(selectionManager.selectedCount > 0 && list.isNotEmpty()){
                                    //筛选出已选中但不在分类列表中的数据
                                    val headerList = ArrayList<UserGetRoleTagsApi.Data>()
                                    // Gathers every tag shown in any category. Preselected tags
                                    // found there already appear as highlighted chips, so they are
                                    // not repeated in the header.
                                    for (l in list){
                                        headerList.addAll(l.tags!!)
                                    }
                                    val headerSet = headerList.toHashSet()
                                    // Keeps the preselected tags that are in no category and not
                                    // yet in the header.
                                    val headerSelectedList = selectionManager.selectedTags.filterNotNull().filter { !headerSet.contains(it) && !headerAdapter.getItems().contains(it) }

                                    // Each tag goes in at index 0, so the header shows them in
                                    // reverse order. For example, preselected A then B gives B, A,
                                    // then the placeholder.
                                    for (i in headerSelectedList){
                                        //从下标位置 0 插入
                                        headerAdapter.insert(0,i)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            CrashReport.postCatchedException(e)
                        }
                    }
                }

                // A failed load shows the message and closes the dialog after 400 ms, so the user
                // never sees an empty picker.
                override fun onHttpFail(throwable: Throwable) {
                    ToastUtils.toastWait(throwable.message)
                    postDelayed({this@Builder.dismiss()},400)
                }
            })
        }
        /**
         * Confirm closes the dialog first and then hands over the live selected set itself, not a
         * snapshot.
         */
        override fun onClick(view: View) {
            if(view.id == R.id.iv_btn_close){
                dismiss()
            }else if(view.id == R.id.tv_btn_confirm){
                dismiss()
                confirmListener?.onConfirm(dialog, selectionManager.selectedTags)
            }
        }
        /**
         * Only the delete icon on a header chip removes it. That icon is hidden on the
         * placeholder.
         */
        override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
            if (childView?.id == R.id.ivBtnDel) {
                removeTagAt(position)
            }
        }
        /**
         * Acts only when the tapped entry is the "-1" placeholder. A full selection is refused
         * with a toast before any input dialog opens. The typed name is capped at 5 characters.
         */
        override fun onItemClick(recyclerView: RecyclerView?, itemView: View?, position: Int) {
            try {
                if(headerAdapter.getItems().isEmpty()) return
                val item = headerAdapter.getItem(position)
                if (item?.id != "-1") return
                if (selectionManager.selectedCount >= selectionManager.maxCount) {
                    ToastUtils.toast(getString(R.string.toast_tag_select))
                    return
                }
                InputDialog.Builder(context)
                    .setTitle(getString(R.string.dialog_custom_tag))
                    .setPositiveText(getString(R.string.common_step_commit))
                    .setNegativeText(getString(R.string.common_cancel))
                    .setMaxLength(5)
                    .setOnCancelListener(object : BaseDialog.OnCancelListener {
                        // Cancelling the input dialog restores the immersive full-screen window
                        // flags.
                        override fun onCancel(dialog: BaseDialog?) {applyFullScreenWindow()}
                    })
                    .setOnInputListener(object : InputDialog.OnInputListener {
                        override fun onInput(dialog: BaseDialog?, content: String) {
                            // A blank or whitespace-only entry is ignored silently.
                            if (content.trim().isEmpty()) return

                            // A name that is already in the header is refused. The match is exact
                            // on the typed content, not trimmed.
                            if (headerAdapter.getItems().filter { it?.name == content }.isNotEmpty()) {
                                ToastUtils.toast(getString(R.string.toast_tag_error))
                                return
                            } else {
                                addTag(content, position)
                            }
                        }
                    })
                    .show()

            }catch (e:Exception){
                CrashReport.postCatchedException(e)
                ToastUtils.toast(getString(R.string.toast_unknown_error))
            }
        }

        /**
         * Sets the window height to the full screen height in pixels, which makes the bottom sheet
         * full height.
         */
        override fun createDialog(
            context: Context,
            themeResId: Int
        ): BaseDialog {
            val dialog = BottomDialog(context, themeResId)
            dialog.getWindowParams().height = resources.displayMetrics.heightPixels
            return dialog
        }

        /**
         * Clears translucent status, draws the system bar backgrounds, hides the navigation bar in
         * sticky immersive mode and stretches the window to match its parent. Does nothing when
         * there is no dialog or window.
         */
        fun applyFullScreenWindow(){
            dialog?.window?.let {window->
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT)
            }
        }

        fun setOnConfirmListener(listener: OnConfirmListener?): Builder {
            confirmListener = listener
            return this
        }
        /**
         * Each tag is toggled in turn, so list order matters. Tags past maxCount are dropped
         * quietly. A tag that appears twice ends up unselected, because the second toggle removes
         * it. For example, [A, B, A] leaves only B selected.
         */
        fun preselectTags(data:List<UserGetRoleTagsApi.Data>): Builder {
            for(t in data){
                selectionManager.toggleSelection(t, selectionManager.selectedCount)
            }
            return this
        }
        /**
         * Only read by the next requestRoleTags call, which runs when the dialog is shown.
         */
        fun setType(type:String): Builder {
            this.type = type
            return this
        }
        /**
         * Inserts the chip into the header only when toggleSelection reports success. When the
         * selection is full it shows the limit toast instead. The index is bounded by MathUtils
         * against the header's current item count before insertion.
         */
        fun selectTag(data: UserGetRoleTagsApi.Data, position: Int) {
            try {
                if (selectionManager.toggleSelection(data, selectionManager.selectedCount)) {
                    val newPosition = MathUtils.coerceInRange(position, IntRange(0, headerAdapter.itemCount))
                    headerAdapter.insert(newPosition,data)
                } else {
                    ToastUtils.toast(getString(R.string.toast_tag_select))
                }
            }catch (e: Exception) {
                CrashReport.postCatchedException(e)
                ToastUtils.toast(getString(R.string.toast_unknown_error))
            }
        }
        /**
         * The position is that of the tapped placeholder, so the new chip lands where the
         * placeholder was and the placeholder moves right. A name not in allTags is first created
         * on the server, and its returned id is used for the new Data.
         */
        fun addTag(content: String, position: Int) {
            try {
                // Only the first tag with a matching name is used.
                val existingTag = allTags.filter { it.name == content }
                if (existingTag.isEmpty()) {
                    val api = UserCreateRoleTagsApi()
                    api.setName(content)
                    EasyHttp.post(dialog).api(api).request(object : OnHttpListener<HttpData<UserCreateRoleTagsApi.Bean?>> {
                        override fun onHttpSuccess(result: HttpData<UserCreateRoleTagsApi.Bean?>) {
                            if (result.isSuccess()) {
                                // The name is used for both the first and third constructor
                                // arguments. This mirrors how the placeholder Data is built from
                                // one label.
                                val data = UserGetRoleTagsApi.Data(content, result.data?.id, content)
                                selectTag(data, MathUtils.coerceToCount(position, headerAdapter.itemCount))
                            }
                        }

                        override fun onHttpFail(throwable: Throwable) {
                            ToastUtils.toastWait(throwable.message)
                        }
                    })
                } else {
                    selectTag(existingTag[0], MathUtils.coerceToCount(position, headerAdapter.itemCount))
                }
            } catch (e: Exception) {
                ToastUtils.toast(getString(R.string.toast_unknown_error))
                CrashReport.postCatchedException(e)
            }
        }
        /**
         * Deselects the chip and then removes it from the header. If no "-1" placeholder remains
         * afterwards, a new one is added at the end, so the user can always add a custom tag.
         */
        fun removeTagAt(position: Int){
            try {
                val item = headerAdapter.getItem(position)
                selectionManager.toggleSelection(item, selectionManager.selectedCount)

                headerAdapter.removeAt(position)

                //如果已不在列表中，则添加一个“自建标签”的label
                val filterTags = headerAdapter.getItems().filter { it?.id == "-1" }
                if(filterTags.isEmpty()){
                    val data = UserGetRoleTagsApi.Data(getString(R.string.ai_bean_custom),"-1",getString(R.string.ai_bean_custom))
                    headerAdapter.add(data)
                }
            } catch (e: Exception) {
                ToastUtils.toast(getString(R.string.toast_unknown_error))
                CrashReport.postCatchedException(e)
            }
        }
    }

    /**
     * Draws one chip in a category list. The look reflects the shared selection state. The click
     * toggling is wired by CategoryAdapter, which refreshes the chip afterwards.
     */
    class TagAdapter(context: Context,private val selectionManager: SelectionManager?,private val onSelectionChange: (Boolean) -> Unit) : BaseListAdapter<UserGetRoleTagsApi.Data>(context){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
            return TagViewHolder()
        }
        inner class TagViewHolder : BaseViewHolder(R.layout.role_tags_dialog_tag_item){
            private val shapeLayout: ShapeFrameLayout? by lazy {
                findViewById(R.id.sflTags)
            }
            private val tagText: TextView? by lazy {
                findViewById(R.id.tvTags)
            }

            override fun bind(position: Int) {
                val item = getItem(position)
                if(item != null){
                    tagText?.text = item.name
                    // Selected chips get the two-color gradient used for header chips. Unselected
                    // chips get one flat color. Both have a transparent stroke.
                    if(selectionManager?.isSelected(item) == true){
                        shapeLayout?.shapeDrawableBuilder
                            ?.setSolidGradientColors(ColorUtils.getColor(this@TagAdapter.context, R.color.cr_1a73e8), ColorUtils.getColor(this@TagAdapter.context, R.color.cr_673ab7))
                            ?.setStrokeColor(ColorUtils.getColor(this@TagAdapter.context, R.color.transparent))
                            ?.intoBackground()
                    }else{
                        shapeLayout?.shapeDrawableBuilder
                            ?.setSolidGradientColors(ColorUtils.getColor(this@TagAdapter.context, R.color.cr_1f2937), ColorUtils.getColor(this@TagAdapter.context, R.color.cr_1f2937))
                            ?.setStrokeColor(ColorUtils.getColor(this@TagAdapter.context, R.color.transparent))
                            ?.intoBackground()
                    }
                }
            }
        }
    }
    /**
     * One row per category: a title and a nested flexbox list of its tags. Tag taps change the
     * shared selection, so they update the title count. They do not add chips to the header row.
     */
    class CategoryAdapter(context: Context,private val selectionManager: SelectionManager?) : BaseListAdapter<UserGetRoleTagsApi.BeanItem>(context){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            return CategoryViewHolder()
        }
        inner class CategoryViewHolder : BaseViewHolder(R.layout.role_tags_dialog_category_item){
            private val titleView: TextView? by lazy {
                findViewById(R.id.tvTitle)
            }
            private val tagsRecyclerView: RecyclerView? by lazy {
                findViewById(R.id.rvTags)
            }

            /**
             * Each bind builds a new TagAdapter and layout manager for the nested list. A recycled
             * row therefore never keeps the previous category's tags or click listener.
             */
            override fun bind(position: Int) {
                val item = getItem(position)
                titleView?.text = item.title
                val tagAdapter = TagAdapter(this@CategoryAdapter.context,selectionManager){
                    if(it) onSelectionChanged()
                }
                tagAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener{
                    override fun onItemClick(recycler: RecyclerView?, itemView: View?, position: Int) {
                        try {
                            val data = tagAdapter.getItem(position)
                            // A successful toggle redraws only the tapped chip. A refusal means
                            // the limit was reached, because removal always succeeds.
                            if (selectionManager?.toggleSelection(data, selectionManager.selectedCount) == true) {
                                tagAdapter.notifyItemChanged(position)
                            } else {
                                ToastUtils.toast(this@CategoryAdapter.getString(R.string.toast_tag_select))
                            }
                        } catch (e: Exception) {
                            CrashReport.postCatchedException(e)
                            ToastUtils.toast(this@CategoryAdapter.getString(R.string.toast_unknown_error))
                        }
                    }
                })
                tagsRecyclerView?.let {
                    val manager = FlexboxLayoutManager(it.context)
                    manager.flexWrap = FlexWrap.WRAP
                    manager.flexDirection = FlexDirection.ROW
                    manager.justifyContent = JustifyContent.FLEX_START
                    it.layoutManager = manager
                    it.adapter = tagAdapter
                    it.isNestedScrollingEnabled = false
                }
                // Items are set after the adapter is attached. A category with null tags shows an
                // empty list.
                tagAdapter.setItems(item.tags?.toMutableList())
                tagsRecyclerView?.layoutAnimation = AnimationUtils.loadLayoutAnimation(this@CategoryAdapter.context,app.resource.R.anim.layout_from_bottom)
            }
            /**
             * 选择条目
             */
            fun onSelectionChanged() {
            }
        }
    }
    /**
     * The chip row in the header. Real tags show a delete icon. The placeholder with id "-1" shows
     * an add icon and starts as the only entry.
     */
    class HeaderTagAdapter(context: Context,private val selectionManager: SelectionManager?,private val onInputDialogDismiss:((Boolean)->Unit)) : BaseListAdapter<UserGetRoleTagsApi.Data>(context){
        init {
            add(UserGetRoleTagsApi.Data(getString(R.string.ai_bean_custom),"-1",getString(R.string.ai_bean_custom)))
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderTagViewHolder {
            return HeaderTagViewHolder()
        }

        inner class HeaderTagViewHolder : BaseViewHolder(R.layout.role_tags_dialog_header_tag_item){
            private val shapeLayout:ShapeFrameLayout? by lazy {
                findViewById(R.id.sflTags)
            }
            private val tagText:TextView? by lazy {
                findViewById(R.id.tvTags)
            }
            private val deleteView: ImageView? by lazy {
                findViewById(R.id.ivBtnDel)
            }
            private val addView:ImageView? by lazy {
                findViewById(R.id.ivAdd)
            }

            /**
             * The id "-1" is the only thing that separates the placeholder from real tags. The
             * placeholder is drawn with a transparent fill and a gray stroke, and its add icon is
             * shown in place of the delete icon.
             */
            override fun bind(position: Int) {
                val item = getItem(position)
                if(item != null){
                    tagText?.text = item.name

                    if (item.id != "-1") {
                        shapeLayout?.shapeDrawableBuilder
                            ?.setSolidGradientColors(ColorUtils.getColor(this@HeaderTagAdapter.context, R.color.cr_1a73e8), ColorUtils.getColor(this@HeaderTagAdapter.context, R.color.cr_673ab7))
                            ?.setStrokeColor(ColorUtils.getColor(this@HeaderTagAdapter.context, R.color.transparent))
                            ?.intoBackground()
                        addView?.visibility = View.GONE
                        deleteView?.visibility = View.VISIBLE
                    }else {
                        shapeLayout?.shapeDrawableBuilder
                            ?.setSolidGradientColors(ColorUtils.getColor(this@HeaderTagAdapter.context, R.color.transparent), ColorUtils.getColor(this@HeaderTagAdapter.context, R.color.transparent))
                            ?.setStrokeColor(ColorUtils.getColor(this@HeaderTagAdapter.context, R.color.cr_6b7280))
                            ?.intoBackground()
                        deleteView?.visibility = View.GONE
                        addView?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
    /**
     * Receives the dialog and the selected set, which may include tags that were selected only in
     * the category lists.
     */
    interface OnConfirmListener {
        fun onConfirm(dialog: BaseDialog?, tags:Set<UserGetRoleTagsApi.Data?>)
    }

}
