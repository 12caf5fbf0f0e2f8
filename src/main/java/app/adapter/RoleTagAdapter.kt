/*
 * Keeps an editable row of role tags plus an add tile, a placeholder item whose id is "-1".
 * Tapping any row opens RoleTagsDialog with the current real tags preselected, and its confirm
 * rebuilds the list through replaceTags; the delete icon on a tag removes it through onChildClick.
 * Both paths restore the add tile when needed and then call onSelectionChange with true.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.resource.R
import app.adapter2.BaseListAdapter
import app.base.BaseDialog
import app.base.BaseRecyclerAdapter
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.http.api.UserGetRoleTagsApi
import com.peldavex.ai.ui.dialog.RoleTagsDialog
import com.hjq.shape.layout.ShapeFrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * type is only forwarded to the dialog; the adapter itself does not read it.
 */
class RoleTagAdapter(
    context: Context,
    private var type: String = "1",
    private val onSelectionChange: (isTags:Boolean) -> Unit
) : BaseListAdapter<UserGetRoleTagsApi.Data>(context), BaseRecyclerAdapter.OnItemClickListener, BaseRecyclerAdapter.OnChildClickListener {

    init {
        // 设置点击事件监听器
        setOnItemClickListener(this)
        setOnChildClickListener(R.id.ivBtnDel,this)
        // The list starts with only the add tile, so an empty adapter still offers a row that
        // opens the dialog.
        add(UserGetRoleTagsApi.Data(getString(R.string.adapter_add_tags),"-1",getString(R.string.adapter_add_tags)))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoleTagViewHolder {
        return RoleTagViewHolder()
    }

    inner class RoleTagViewHolder : BaseViewHolder(R.layout.role_tag_item) {
        val tagLayout: ShapeFrameLayout? by lazy { itemView.findViewById<ShapeFrameLayout>(R.id.sflTags) }
        private val tagText: TextView? by lazy { itemView.findViewById<TextView>(R.id.tvTags) }
        val deleteIcon: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.ivBtnDel) }
        val addIcon: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.ivAdd) }

        override fun bind(position: Int) {
            val tag = getItem(position) ?: return
            tagText?.text = tag.title

            // Real tags get a gradient fill and a delete icon; the placeholder gets a gray outline
            // and an add icon.
            if (tag.id != "-1"){
                tagLayout?.shapeDrawableBuilder?.setSolidGradientColors(
                    ColorUtils.getColor(context, R.color.cr_1a73e8),
                    ColorUtils.getColor(context, R.color.cr_673ab7))
                    ?.setStrokeColor(ColorUtils.getColor(context, R.color.transparent))
                    ?.intoBackground()
                addIcon?.visibility = View.GONE
                deleteIcon?.visibility = View.VISIBLE
            }else{
                tagLayout?.shapeDrawableBuilder?.setSolidGradientColors(
                    ColorUtils.getColor(context, R.color.transparent),
                    ColorUtils.getColor(context, R.color.transparent))
                    ?.setStrokeColor(ColorUtils.getColor(context,R.color.cr_6b7280))
                    ?.intoBackground()
                deleteIcon?.visibility = View.GONE
                addIcon?.visibility = View.VISIBLE
            }
        }
    }

    // 添加或替换标签的方法
    fun replaceTags(data: List<UserGetRoleTagsApi.Data>, position: Int = 0) {
        // 清除所有现有项目
        clear()
        // 添加新数据
        data.forEach {
            // Every tag is passed to insert with the same position argument, the tapped row or 0
            // by default.
            insert(position, it)
        }
        // 如果标签数量未达到5个，则添加一个"添加标签"按钮
        if (data.size < 5) {
            // The add tile is appended last only below five tags, so four tags give five rows and
            // five or more tags leave no add tile.
            add(UserGetRoleTagsApi.Data(getString(R.string.adapter_add_tags),"-1",getString(R.string.adapter_add_tags)))
        }
        // 通知选中项变化
        onSelectionChange(true)
    }

    override fun onChildClick(recyclerView: RecyclerView?, childView: View?, position: Int) {
        when (childView?.id){
            R.id.ivBtnDel -> {
                removeAt(position)
                // Deleting a tag from a full list leaves no add tile, so one is added back; when a
                // tile already exists nothing is added.
                if (getItems().filter { it?.id == "-1" }.isEmpty()){
                    add(UserGetRoleTagsApi.Data(getString(R.string.adapter_add_tags),"-1",getString(R.string.adapter_add_tags)))
                }
                onSelectionChange(true)
            }
        }
    }

    override fun onItemClick(recyclerView: RecyclerView?, masterView: View?, pos: Int) {
        // The placeholder is filtered out so the dialog is preselected only with real tags.
        val selectList = getItems().filter { it?.id != "-1" }
        RoleTagsDialog.Builder(context)
            .preselectTags(selectList.toMutableList())
            .setType(type)
            .setOnConfirmListener(object : RoleTagsDialog.OnConfirmListener {
                override fun onConfirm(dialog: BaseDialog?, tags: Set<UserGetRoleTagsApi.Data?>) {
                    // The confirmed set replaces every row, with nulls dropped and the tapped
                    // position used as the insert position.
                    replaceTags(tags.filterNotNull(), pos)
                }
            })
            .show()
    }
}
